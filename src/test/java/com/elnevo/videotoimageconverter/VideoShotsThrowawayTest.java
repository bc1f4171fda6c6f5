package com.elnevo.videotoimageconverter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.TextureView;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class VideoShotsThrowawayTest {
    static void shoot(View root, String name) throws Exception {
        int w = 480, h = 800;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, name.startsWith("6") ? View.MeasureSpec.AT_MOST : View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, root.getMeasuredHeight());
        Bitmap b = Bitmap.createBitmap(w, Math.max(1, root.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        new File("/tmp/vshots").mkdirs();
        try (FileOutputStream o = new FileOutputStream("/tmp/vshots/" + name + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
    }
    static void vid(String folder, String name) throws Exception {
        File f = new File(Host.external(folder), name);
        new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=duration=2:size=160x120:rate=5", "-pix_fmt", "yuv420p", f.getPath()).inheritIO().start().waitFor();
        Host.decoder(f);
    }
    static void settle() throws Exception { for (int i = 0; i < 60; i++) { Host.idle(); Thread.sleep(30); } }
    @Test
    public void shots() throws Exception {
        Host.setUp();
        vid("Camera", "clip.mp4"); vid("Video_to_Image_Converter_Videos", "show.mp4");
        VideoAlbumList albums = Robolectric.buildActivity(VideoAlbumList.class).setup().get();
        settle();
        shoot(albums.getWindow().getDecorView(), "1-albums");
        shadowOf(albums).clickMenuItem(R.id.action_settings); settle();
        shoot(albums.getWindow().getDecorView(), "2-settings");
        albums.onBackPressed(); settle();
        ((ListView) albums.findViewById(R.id.listViewAlbum)).performItemClick(null, 0, 0);
        Intent n = shadowOf(albums).getNextStartedActivity();
        AlbumWiseVideos v = Robolectric.buildActivity(AlbumWiseVideos.class, n).setup().get(); settle();
        shoot(v.getWindow().getDecorView(), "3-videos");
        ListView rows = v.findViewById(R.id.album_wise_images_gridview);
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.ll1).performClick();
        VideoViews vv = Robolectric.buildActivity(VideoViews.class, shadowOf(v).getNextStartedActivity()).setup().get();
        Host.surface((TextureView) vv.findViewById(R.id.videoSurface)); settle();
        shadowOf(vv).clickMenuItem(R.id.action_user1); settle();
        vv.onTouchEvent(null); Host.idle();
        shoot(vv.getWindow().getDecorView(), "4-player");
        for (int id : new int[]{R.id.videoSurfaceContainer, R.id.videoSurface, R.id.hsv, R.id.adView, R.id.tool_bar}) { View x = vv.findViewById(id); int[] l = new int[2]; x.getLocationInWindow(l); System.out.println("BOUNDS " + x + " " + l[1] + " h=" + x.getHeight() + " vis=" + x.getVisibility() + " bg=" + x.getBackground()); }
        OutPutFiles out = Robolectric.buildActivity(OutPutFiles.class).setup().get();
        out.findViewById(R.id.video).performClick();
        MyVideoList my = Robolectric.buildActivity(MyVideoList.class, shadowOf(out).getNextStartedActivity()).setup().get(); settle();
        shoot(my.getWindow().getDecorView(), "5-myvideos");
        ListView r2 = my.findViewById(R.id.album_wise_images_gridview);
        r2.getAdapter().getView(0, null, r2).findViewById(R.id.ll1).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 4, 4);
        Host.idle();
        shoot(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "6-details");
    }
}
