/*
 * Exercises the video screens under Robolectric with clips made by the host's ffmpeg: the album
 * list, an album's videos, the VideoViews player with frame capture and saving, the frame-format
 * setting, and the output list with play, share, details, rename and delete. Helpers chain the
 * screens by taking each activity's next started intent and building the target from it, and they
 * wait on adapters and background tasks through Host.await. Captured frames land in the GAGGU
 * folder and saved ones in FrameCaptured, while output videos live in
 * Video_to_Image_Converter_Videos.
 */
package com.elnevo.videotoimageconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class VideoScreensTest {

    @Before
    public void setUp() {
        Host.setUp();
    }

    /** A 2 s test-pattern video made by ffmpeg, modified at the given time, known to the decoder. */
    private static File video(String folder, String name, long modified) throws Exception {
        // Each clip is 2 s of test pattern at 160x120 and 5 frames per second; the time is in
        // milliseconds since the epoch and is set before Host.decoder, so each test decides which
        // video counts as newer.
        File f = new File(Host.external(folder), name);
        Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i",
                "testsrc=duration=2:size=160x120:rate=5", "-pix_fmt", "yuv420p", f.getPath()).inheritIO().start();
        assertEquals(0, p.waitFor());
        f.setLastModified(modified);
        Host.decoder(f);
        return f;
    }

    private static <T extends Activity> T follow(Activity from, Class<T> type) {
        // Consumes the next started intent, so a later call sees the one after it; a wrong target
        // class fails before any activity is built.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private static ListView loaded(Activity activity, int id) throws InterruptedException {
        ListView list = activity.findViewById(id);
        // Lists are filled after setup, so the adapter is awaited before rows are read.
        Host.await(() -> list.getAdapter() != null);
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static VideoAlbumList albums() {
        return Robolectric.buildActivity(VideoAlbumList.class).setup().get();
    }

    /** VideoAlbumList -> first album -> first video, the way the user gets to frame capture. */
    private static VideoViews player(VideoAlbumList albums) throws Exception {
        // Album row 0 and video row 0 are tapped, which in the tests using this path is the only
        // clip.
        ListView list = loaded(albums, R.id.listViewAlbum);
        list.performItemClick(null, 0, 0);
        AlbumWiseVideos videos = follow(albums, AlbumWiseVideos.class);
        ListView rows = loaded(videos, R.id.album_wise_images_gridview);
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.ll1).performClick();
        VideoViews views = follow(videos, VideoViews.class);
        // Host.surface is given the player's TextureView, and the wait ends when the static
        // VideoControllerView.mPlayer points at this activity.
        Host.surface((TextureView) views.findViewById(R.id.videoSurface));
        Host.await(() -> VideoControllerView.mPlayer == views);
        return views;
    }

    private static File[] capture(VideoViews views, int count) throws Exception {
        File gaggu = Host.external("GAGGU");
        for (int i = 0; i < count; i++) {
            // The file count taken before each click lets the wait tell when exactly one new frame
            // exists, and also waiting for the task to finish keeps captures from overlapping.
            int before = gaggu.list().length;
            shadowOf(views).clickMenuItem(R.id.action_user1);
            Host.await(() -> gaggu.list().length == before + 1 && views.task.getStatus() == AsyncTask.Status.FINISHED);
        }
        // listFiles gives no order, so callers that need one sort the result.
        return gaggu.listFiles();
    }

    @Test
    public void videoAlbumsListFoldersNewestFirstAndOpenTheTappedOne() throws Exception {
        // Times of 1.0e12, 1.5e12 and 1.6e12 ms give Camera the two newest clips, so it is row 0
        // with count "(2) " and Movies is row 1 with "(1) ".
        video("Movies", "old.mp4", 1_000_000_000_000L);
        video("Camera", "a.mp4", 1_500_000_000_000L);
        video("Camera", "b.mp4", 1_600_000_000_000L);
        VideoAlbumList albums = albums();
        ListView list = loaded(albums, R.id.listViewAlbum);
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Camera", text(first, R.id.list_gallery_album_tv_albumname));
        assertEquals("(2) ", text(first, R.id.list_gallery_album_tv_count));
        assertEquals("(1) ", text(list.getAdapter().getView(1, null, list), R.id.list_gallery_album_tv_count));

        list.performItemClick(first, 0, 0);
        Intent next = shadowOf(albums).getNextStartedActivity();
        assertEquals(AlbumWiseVideos.class.getName(), next.getComponent().getClassName());
        // The tapped album's name travels in the "Bucket name" extra.
        assertEquals("Camera", next.getStringExtra("Bucket name"));
    }

    @Test
    public void albumVideosShowTitleAndDurationAndOpenThePlayer() throws Exception {
        File clip = video("Camera", "clip.mp4", 1_500_000_000_000L);
        VideoAlbumList albums = albums();
        loaded(albums, R.id.listViewAlbum).performItemClick(null, 0, 0);
        AlbumWiseVideos videos = follow(albums, AlbumWiseVideos.class);
        ListView rows = loaded(videos, R.id.album_wise_images_gridview);
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("clip", text(row, R.id.title));
        // The title drops the .mp4 extension, and the two-second clip shows as 00:00:02.
        assertEquals("00:00:02", text(row, R.id.durations));

        row.findViewById(R.id.ll1).performClick();
        Intent next = shadowOf(videos).getNextStartedActivity();
        assertEquals(VideoViews.class.getName(), next.getComponent().getClassName());
        assertEquals(clip.getAbsolutePath(), next.getStringExtra("videopath"));
    }

    @Test
    public void frameCapturePlaysCapturesAndSavesTheTickedFrame() throws Exception {
        video("Camera", "clip.mp4", 1_500_000_000_000L);
        VideoViews views = player(albums());
        assertTrue(views.player.isPlaying());
        // A touch with a null event followed by idling brings up the controller whose total reads
        // 00:02.
        views.onTouchEvent(null);
        Host.idle();
        TextView total = views.findViewById(R.id.controller_total);
        assertEquals("00:02", total.getText().toString());

        File[] frames = capture(views, 1);
        assertEquals(1, frames.length);
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(frames[0].getPath(), size);
        // The captured frame keeps the clip's 160 by 120 size.
        assertEquals(160, size.outWidth);
        assertEquals(120, size.outHeight);
        // Each strip entry is a group whose child 0 opens the viewer and whose child 1 ticks the
        // frame.
        ViewGroup thumb = (ViewGroup) ((ViewGroup) views.findViewById(R.id.inhorizontalscrollview)).getChildAt(0);
        thumb.getChildAt(0).performClick();
        Intent shown = shadowOf(views).getNextStartedActivity();
        assertEquals(DisplayImages.class.getName(), shown.getComponent().getClassName());
        assertEquals(0, shown.getIntExtra("pos", -1));
        // Back from the viewer, the video plays again.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(views);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(views);
        Host.await(() -> views.player != null && views.player.isPlaying());

        thumb.getChildAt(1).performClick();
        // With the frame ticked, action_user moves it from GAGGU into FrameCaptured and opens
        // AlbumWiseImages.
        shadowOf(views).clickMenuItem(R.id.action_user);
        Host.await(() -> shadowOf(views).peekNextStartedActivity() != null);
        assertEquals(AlbumWiseImages.class.getName(), shadowOf(views).getNextStartedActivity().getComponent().getClassName());
        assertTrue(new File(Host.external("FrameCaptured"), frames[0].getName()).exists());
        assertFalse(frames[0].exists());
    }

    @Test
    public void onlyTheFramesTickedAtSaveTimeMove() throws Exception {
        video("Camera", "clip.mp4", 1_500_000_000_000L);
        VideoViews views = player(albums());
        File[] frames = capture(views, 3);
        // Sorting by name is taken to match the strip's order, so frames[i] belongs to strip entry
        // i.
        Arrays.sort(frames);
        ViewGroup strip = views.findViewById(R.id.inhorizontalscrollview);
        // Ticks toggle: entry 2 is ticked twice and ends unticked, so only entries 0 and 1 are
        // ticked at save time and exactly two files move, while frame 2 stays in GAGGU.
        for (int tick : new int[] {0, 2, 2, 1}) {
            ((ViewGroup) strip.getChildAt(tick)).getChildAt(1).performClick();
        }
        shadowOf(views).clickMenuItem(R.id.action_user);
        Host.await(() -> shadowOf(views).peekNextStartedActivity() != null);
        File saved = Host.external("FrameCaptured");
        assertEquals(2, saved.list().length);
        assertTrue(new File(saved, frames[0].getName()).exists());
        assertTrue(new File(saved, frames[1].getName()).exists());
        assertTrue(frames[2].exists());
    }

    @Test
    public void settingsForInstagramMakesTheNextCaptureSquare() throws Exception {
        video("Camera", "clip.mp4", 1_500_000_000_000L);
        VideoAlbumList albums = albums();
        shadowOf(albums).clickMenuItem(R.id.action_settings);
        Host.idle();
        Preferenceactivity settings = (Preferenceactivity) albums.getFragmentManager().findFragmentById(android.R.id.content);
        ListView prefs = settings.getView().findViewById(android.R.id.list);
        for (int i = 0; i < prefs.getAdapter().getCount(); i++) {
            // The Change_Frame row is found by comparing adapter items with the preference object
            // by identity; choice 1 of its list dialog is then picked.
            if (prefs.getAdapter().getItem(i) == settings.findPreference("Change_Frame")) {
                prefs.performItemClick(null, i, i);
            }
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        albums.onBackPressed();
        Host.idle();

        // After that choice the 160 by 120 source is captured as a 640 by 640 frame whose name
        // starts with Image-insta_.
        File[] frames = capture(player(albums), 1);
        Bitmap frame = BitmapFactory.decodeFile(frames[0].getPath());
        assertEquals(640, frame.getWidth());
        assertEquals(640, frame.getHeight());
        assertTrue(frames[0].getName().startsWith("Image-insta_"));
    }

    private static MyVideoList outputVideos() {
        // The output list is reached the way a user gets there, through the video button on
        // OutPutFiles.
        OutPutFiles output = Robolectric.buildActivity(OutPutFiles.class).setup().get();
        output.findViewById(R.id.video).performClick();
        return follow(output, MyVideoList.class);
    }

    /** Taps the row and picks the menu entry: 0 play, 1 rename, 2 delete, 3 share, 4 details. */
    private static void menu(ListView rows, int row, int entry) {
        rows.getAdapter().getView(row, null, rows).findViewById(R.id.ll1).performClick();
        ListView entries = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Checking the label guards the index, so a reordered menu fails here instead of running
        // the wrong action.
        assertEquals(new String[]{"Play", "Rename", "Delete", "Share", "Details"}[entry],
                entries.getAdapter().getItem(entry).toString());
        entries.performItemClick(null, entry, entry);
        Host.idle();
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Depth-first search returning the first view of the type, or null when there is none.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void outputVideosPlayShareAndShowDetails() throws Exception {
        File show = video("Video_to_Image_Converter_Videos", "show.mp4", 1_500_000_000_000L);
        MyVideoList screen = outputVideos();
        ListView rows = loaded(screen, R.id.album_wise_images_gridview);
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("show", text(row, R.id.title));
        assertEquals("00:00:02", text(row, R.id.durations));
        // The format column shows the extension after " || ".
        assertEquals(" || mp4", text(row, R.id.format));

        menu(rows, 0, 0);
        Intent play = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        // Play hands the video to a viewer through a content Uri rather than a file path.
        assertEquals("content", play.getData().getScheme());

        menu(rows, 0, 3);
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared stream's size equals the file's length, so the Uri resolves to the whole
        // video.
        assertEquals(show.length(), screen.getContentResolver().openFileDescriptor(stream, "r").getStatSize());

        menu(rows, 0, 4);
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals("show.mp4", ((TextView) details.findViewById(R.id.text1)).getText().toString());
        assertEquals(show.getAbsolutePath(), ((TextView) details.findViewById(R.id.text4)).getText().toString());
        details.findViewById(R.id.buttondialogok).performClick();
        assertFalse(details.isShowing());
    }

    @Test
    public void renameAndDeleteChangeTheFolderAndTheList() throws Exception {
        // The list shows newest first, so newer.mp4 is row 0 and older.mp4 row 1.
        File older = video("Video_to_Image_Converter_Videos", "older.mp4", 1_500_000_000_000L);
        File newer = video("Video_to_Image_Converter_Videos", "newer.mp4", 1_600_000_000_000L);
        MyVideoList screen = outputVideos();
        ListView rows = loaded(screen, R.id.album_wise_images_gridview);

        rename(rows, 0, "renamed.mp4");
        assertFalse(newer.exists());
        assertTrue(new File(newer.getParentFile(), "renamed.mp4").exists());
        ListView renamed = rows;
        // The renamed file keeps its time, so once the list refreshes it is still row 0, now
        // titled renamed.
        Host.await(() -> renamed.getAdapter().getCount() == 2
                && text(renamed.getAdapter().getView(0, null, renamed), R.id.title).equals("renamed"));

        // Delete is entry 2 and needs the positive button of its confirmation dialog; the file,
        // the shown row and a freshly loaded list all lose it.
        menu(renamed, 1, 2);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertFalse(older.exists());
        assertEquals(1, renamed.getAdapter().getCount());
        ListView again = loaded(outputVideos(), R.id.album_wise_images_gridview);
        assertEquals(1, again.getAdapter().getCount());
    }

    private static void rename(ListView rows, int row, String name) {
        menu(rows, row, 1);
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        find(rename.getWindow().getDecorView(), EditText.class).setText(name);
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
    }

    @Test
    public void renameToATakenOrTheSameNameKeepsEveryVideo() throws Exception {
        File older = video("Video_to_Image_Converter_Videos", "older.mp4", 1_500_000_000_000L);
        File newer = video("Video_to_Image_Converter_Videos", "newer.mp4", 1_600_000_000_000L);
        MyVideoList screen = outputVideos();
        ListView rows = loaded(screen, R.id.album_wise_images_gridview);
        // Renaming newer.mp4 to the name older.mp4 already has keeps both files and shows the
        // vid_rename_failed toast.
        rename(rows, 0, "older.mp4");
        assertTrue(newer.exists());
        assertTrue(older.exists());
        assertEquals(screen.getString(R.string.vid_rename_failed), ShadowToast.getTextOfLatestToast());

        ListView again = loaded(outputVideos(), R.id.album_wise_images_gridview);
        // On a fresh list row 1 is older.mp4, and renaming it to its own name must leave it in
        // place.
        rename(again, 1, "older.mp4");
        assertTrue(older.exists());
    }

    @Test
    public void aVideoWithNoExtensionListsAndDeletes() throws Exception {
        File clip = video("Video_to_Image_Converter_Videos", "clip.mp4", 1_500_000_000_000L);
        File bare = new File(clip.getParentFile(), "clip");
        assertTrue(clip.renameTo(bare));
        MyVideoList screen = outputVideos();
        ListView rows = loaded(screen, R.id.album_wise_images_gridview);
        // The row is built by hand with these columns; moveToFirst is needed so the cursor points
        // at that row when the Video constructor reads it.
        MatrixCursor row = new MatrixCursor(new String[]{"_id", "title", "_data", "mime_type", "duration", "_size"});
        row.addRow(new Object[]{7, "clip", bare.getAbsolutePath(), "video/mp4", 2000, bare.length()});
        row.moveToFirst();
        screen.videoList.add(new Video(row, null, screen));
        screen.videoListAdapter.notifyDataSetChanged();
        assertEquals("clip", text(rows.getAdapter().getView(0, null, rows), R.id.title));

        menu(rows, 0, 2);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertFalse(bare.exists());
        // The count drops to zero, so the added row was the only one the adapter held.
        assertEquals(0, rows.getAdapter().getCount());
    }
}
