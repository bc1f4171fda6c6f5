/*
 * Asks for storage read and write permission, then lists the device's images and audio from
 * MediaStore into a grid and a spinner. Tapping a grid cell toggles its image in selected. make
 * checks the choices and snapshots them, then on a worker thread writes numbered JPEGs and calls
 * FfmpegController. Ffmpeg's callbacks or an exception all end in done, which posts the result to
 * the UI thread and dismisses the progress dialog that make opened.
 */
package com.elnevo.videotoimageconverter;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Slideshow: the user ticks images (in order), may pick a music track and chooses the seconds per
 * image; "make" writes the images to ext/Media Editor/.temp/Image1.jpg... and FfmpegController
 * turns them into a video in ext/Video_to_Image_Converter_Videos.
 */
public class SelectImagesActivity extends AppCompatActivity {

    static final int PERMISSIONS = 1;
    /**
     * Filled once by load, newest first; grid positions index straight into it.
     */
    ArrayList<Image> imageList = new ArrayList<>();
    /** The ticked images, in the order they were ticked. */
    ArrayList<Image> selected = new ArrayList<>();
    /**
     * Track i sits at music spinner position i + 1, because position 0 is the "no music" entry.
     */
    ArrayList<Music> musicList = new ArrayList<>();
    GridView grid;
    /**
     * Position 0 of the seconds spinner counts as "not chosen"; the text of any other item is
     * passed on as the seconds per image.
     */
    Spinner seconds, music;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_images);
        grid = findViewById(R.id.select_images_grid);
        seconds = findViewById(R.id.select_images_seconds);
        music = findViewById(R.id.select_images_music);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Image image = imageList.get(position);
                // remove returns true when an equal image was ticked; otherwise the image goes on
                // the end, which keeps the tick order. For example, tick A, tick B, untick A, tick
                // A gives [B, A].
                if (!selected.remove(image)) {
                    selected.add(image);
                }
                ((BaseAdapter) grid.getAdapter()).notifyDataSetChanged();
            }
        });
        findViewById(R.id.select_images_make).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                make();
            }
        });
        // load runs only once both permissions are granted, either already here or later in
        // onRequestPermissionsResult.
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (ContextCompat.checkSelfPermission(this, permissions[0]) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, permissions[1]) == PackageManager.PERMISSION_GRANTED) {
            load();
        } else {
            ActivityCompat.requestPermissions(this, permissions, PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Anything but two grants, including the empty array of a cancelled request, closes the
        // activity.
        if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            load();
        } else {
            finish();
        }
    }

    /** Reads the device's images and music from MediaStore and shows them. */
    void load() {
        String[] imageColumns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.TITLE,
                MediaStore.Images.Media.DATA, MediaStore.Images.Media.MIME_TYPE};
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                imageColumns, null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                imageList.add(new Image(cursor, this));
            }
            cursor.close();
        }
        String[] musicColumns = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.MIME_TYPE,
                MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.SIZE};
        cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                musicColumns, null, null, MediaStore.Audio.Media.DISPLAY_NAME);
        ArrayList<String> titles = new ArrayList<>();
        // This entry takes spinner position 0 ahead of every track title, which is why make
        // subtracts one.
        titles.add(getString(R.string.slideshow_no_music));
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Music track = new Music(cursor, this);
                musicList.add(track);
                titles.add(track.getTitle());
            }
            cursor.close();
        }
        music.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, titles));
        ImageAdapter adapter = new ImageAdapter();
        // CommonAdapter stores this same list, so the grid reads imageList directly.
        adapter.setData(imageList);
        grid.setAdapter(adapter);
    }

    /**
     * Checks the choices, then writes the ticked images and runs ffmpeg on a background thread.
     */
    void make() {
        // Checks run in order, and the first unmet one shows its message and stops.
        if (selected.isEmpty()) {
            Toast.makeText(this, R.string.select_image, Toast.LENGTH_SHORT).show();
            return;
        }
        if (seconds.getSelectedItemPosition() == 0) {
            Toast.makeText(this, R.string.slideshow_choose_seconds, Toast.LENGTH_SHORT).show();
            return;
        }
        final String secondsPerImage = seconds.getSelectedItem().toString();
        // Position 0 means no music; position p maps to musicList index p - 1.
        final Music track = music.getSelectedItemPosition() == 0 ? null
                : musicList.get(music.getSelectedItemPosition() - 1);
        // A copy, so taps on the UI thread while the worker runs do not change the images it
        // writes.
        final ArrayList<Image> images = new ArrayList<>(selected);
        File folder = new File(Environment.getExternalStorageDirectory(), "Video_to_Image_Converter_Videos");
        folder.mkdirs();
        // slideshowFullAudio tags its mpeg4 video XVID, which current ffmpeg's mp4 muxer refuses;
        // Matroska takes it.
        final File out = new File(folder, "Slideshow_"
                + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date())
                + (track == null ? ".mp4" : ".mkv"));
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.slideshow_making));
        // Not cancelable; only done dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                ShellCallbacks.ShellCallback sc = new ShellCallbacks.ShellCallback() {
                    @Override
                    public void shellOut(String shellLine) {
                    }

                    @Override
                    public void processComplete(int exitValue) {
                        // Only exit value 0 counts as success.
                        done(exitValue == 0, out);
                    }

                    @Override
                    public void processNotStartedCheck(boolean started) {
                        if (!started) {
                            done(false, out);
                        }
                    }
                };
                // An exception from copying or from starting ffmpeg also ends in done with
                // failure, so the dialog is still dismissed.
                try {
                    // Must finish before the controller runs, since the video is built from the
                    // Image1.jpg, Image2.jpg files written here.
                    copyImages(images);
                    FfmpegController controller = new FfmpegController(SelectImagesActivity.this);
                    // With no track the silent variant is used and out ends in .mp4; otherwise the
                    // track's path is passed and out ends in .mkv.
                    if (track == null) {
                        controller.slideshowwithoutaudio(false, secondsPerImage, 0, out.getAbsolutePath(), sc);
                    } else {
                        controller.slideshowFullAudio(false, secondsPerImage, 0, track.getmusicPath(), out.getAbsolutePath(), sc);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    done(false, out);
                }
            }
        }).start();
    }

    /**
     * Writes the images as JPEG to ext/Media Editor/.temp/Image1.jpg, Image2.jpg, ... after
     * removing the earlier ones; the image reader stops at the first missing number.
     */
    void copyImages(ArrayList<Image> images) throws Exception {
        File temp = new File(Environment.getExternalStorageDirectory(), "Media Editor/.temp");
        temp.mkdirs();
        // Without this, a shorter run after a longer one would leave extra frames behind. For
        // example, an earlier run wrote Image1 to Image5 and this one writes three images, so
        // Image4 and Image5 would stay.
        for (File old : temp.listFiles()) {
            old.delete();
        }
        for (int i = 0; i < images.size(); i++) {
            // Decodes the full-size image from its path on the worker thread.
            Bitmap bitmap = BitmapFactory.decodeFile(images.get(i).getMoviePath());
            // Index 0 is written as Image1.jpg, so the numbers run from 1 with no gaps.
            FileOutputStream stream = new FileOutputStream(new File(temp, "Image" + (i + 1) + ".jpg"));
            // JPEG at quality 90.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
            stream.close();
            // Frees the pixel memory before the next image is decoded.
            bitmap.recycle();
        }
    }

    /** On the UI thread: closes the progress, scans a made video and tells the user. */
    void done(final boolean made, final File out) {
        // done is called from the worker thread or ffmpeg's callback thread, so dialog and toast
        // work is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.dismiss();
                if (made) {
                    // Scanning adds the new video to MediaStore.
                    MediaScannerConnection.scanFile(SelectImagesActivity.this,
                            new String[]{out.getAbsolutePath()}, null, null);
                    Toast.makeText(SelectImagesActivity.this,
                            getString(R.string.destinationss) + out.getAbsolutePath(), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(SelectImagesActivity.this, R.string.slideshow_failed, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    class ImageAdapter extends CommonAdapter<Image> {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycles convertView and inflates a cell only when none is given.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.select_images_item, parent, false);
            }
            Image image = getItem(position);
            // Glide loads a 200 by 200 centre-cropped thumbnail into the cell in the background.
            Glide.with(SelectImagesActivity.this).load(new File(image.getMoviePath())).override(200, 200)
                    .centerCrop().into((ImageView) convertView.findViewById(R.id.select_images_thumb));
            ((CheckBox) convertView.findViewById(R.id.select_images_check)).setChecked(selected.contains(image));
            return convertView;
        }
    }
}
