/*
 * Writes small JPEGs into folders on the emulated external storage and drives the image album
 * screens through Robolectric. The album list's RecyclerView is given a fixed size so its rows
 * exist, and each tap is followed through the intent it starts into the next screen. One test goes
 * from an album to its grid and then from a cell to the photo editor. The other checks the row
 * order, the per-folder counts, and that only image files are counted.
 */
package com.elnevo.videotoimageconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.ixmenia.sdk.activity.IxmeNiaActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

/** Image albums: folders holding images, that folder's grid, the editor on a tapped image. */
@RunWith(RobolectricTestRunner.class)
public class ImageAlbumsTest {

    /** A JPEG on the emulated external storage, taken at the given time. */
    private static File image(String folder, String name, long taken) throws Exception {
        // An 8x8 solid blue bitmap, which is enough for a decodable JPEG.
        Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLUE);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        File f = new File(Host.external(folder), name);
        Files.write(f.toPath(), jpeg.toByteArray());
        // The last-modified time stands for when the image was taken; the newest-folder-first
        // order relies on it.
        f.setLastModified(taken);
        return f;
    }

    /**
     * The adapter arrives in the background, so the method waits for it. The list is then measured
     * and laid out at 480x800, because without a layout the RecyclerView has no child rows for
     * getChildAt to return.
     */
    private static RecyclerView albums(ImageAlbumList list) throws InterruptedException {
        RecyclerView rv = list.findViewById(R.id.recyclerview);
        Host.await(() -> rv.getAdapter() != null);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        return rv;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void albumThenImageOpensTheEditorOnThatFile() throws Exception {
        Host.setUp();
        File picked = image("Holiday", "beach.jpg", 1_600_000_000_000L);

        ImageAlbumList list = Robolectric.buildActivity(ImageAlbumList.class).setup().get();
        RecyclerView rv = albums(list);
        // The only album here is Holiday, so row 0 is that album.
        rv.getChildAt(0).performClick();
        IntentForResult toGrid = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(AlbumWiseImages2.class.getName(), toGrid.intent.getComponent().getClassName());
        assertEquals("Holiday", toGrid.intent.getStringExtra("BucketName"));

        AlbumWiseImages2 grid = Robolectric.buildActivity(AlbumWiseImages2.class, toGrid.intent).setup().get();
        GridView cells = grid.findViewById(R.id.album_wise_images_gridview);
        // Waits for both the adapter and a laid-out cell, since the grid also fills in the
        // background.
        Host.await(() -> cells.getAdapter() != null && cells.getChildCount() > 0);
        ((android.view.ViewGroup) cells.getChildAt(0)).getChildAt(0).performClick();

        Intent editor = shadowOf(grid).getNextStartedActivity();
        assertEquals(IxmeNiaActivity.class.getName(), editor.getComponent().getClassName());
        // The editor receives the picked image as a file Uri and writes into FrameCaptured.
        assertEquals(Uri.fromFile(picked), editor.getData());
        assertEquals("FrameCaptured", editor.getStringExtra("ds_photo_editor_output_directory"));
    }

    @Test
    public void oneRowPerFolderWithItsCountNewestFolderFirst() throws Exception {
        Host.setUp();
        image("Old", "a.jpg", 1_500_000_000_000L);
        image("Old", "b.jpg", 1_500_000_100_000L);
        // A PNG counts as an image too, so Old holds 3.
        image("Old", "c.png", 1_500_000_200_000L);
        File newest = image("DCIM/New", "d.jpg", 1_600_000_000_000L);
        // A text file in New is not counted, so New still shows 1.
        Files.write(new File(Host.external("DCIM/New"), "notes.txt").toPath(), new byte[]{1});

        ImageAlbumList list = Robolectric.buildActivity(ImageAlbumList.class).setup().get();
        RecyclerView rv = albums(list);
        assertEquals(2, rv.getAdapter().getItemCount());
        // each folder's count cursor is closed once counted; the field keeps the last one
        assertTrue(((Cursor) ReflectionHelpers.getField(list, "mPhotoCursor")).isClosed());
        View first = rv.getChildAt(0);
        View second = rv.getChildAt(1);
        assertEquals("New", text(first, R.id.list_gallery_album_tv_albumname));
        // The count text ends with a space.
        assertEquals("1 ", text(first, R.id.list_gallery_album_tv_count));
        // The path field shows the folder's full path, that is, the image's parent.
        assertEquals(newest.getParent(), text(first, R.id.list_gallery_album_path));
        assertEquals("Old", text(second, R.id.list_gallery_album_tv_albumname));
        assertEquals("3 ", text(second, R.id.list_gallery_album_tv_count));
    }
}
