/*
 * Full-screen viewer for captured frame images. onCreate reads the start index "pos" and starts
 * SlideShow, which lists a fixed external-storage folder off the UI thread, then fills imagePaths,
 * shows the image at checkpos and enables the controls. Every handler reads and moves the one
 * cursor checkpos: buttons and swipes step it, share sends the file through FileProvider, save
 * moves it into FrameCaptured, and edit hands it to an external editor. After a save or accepted
 * edit, the activities held in static fields are finished and AlbumWiseImages opens.
 */
package com.elnevo.videotoimageconverter;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ixmenia.sdk.activity.IxmeNiaActivity;
import com.google.android.gms.ads.AdListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class DisplayImages extends AppCompatActivity {

    /**
     * Folder listed by SlideShow.doInBackground; it is set on the worker thread.
     */
    File file;
    /**
     * Written once, in SlideShow.onPostExecute, and read by every handler through checkpos; it is
     * empty until then.
     */
    ArrayList<String> imagePaths = new ArrayList<String>();
    /**
     * Target of the latest save or edit, shown in the toasts; edit, save and onActivityResult each
     * overwrite it.
     */
    File destinationFile;
    ImageView myImage;
    ImageButton previous, next;
    File listFile[];
    /**
     * Zero-based index into imagePaths; the step handlers keep it between 0 and size - 1 by
     * refusing to move past either end.
     */
    int checkpos;
    boolean fisshu = false;

    Button edit, share, save;
    File savefile;
    /**
     * x positions, in pixels, of the last touch down and touch up; onTouchEvent compares them.
     */
    private float x1, x2;
    /**
     * Minimum horizontal travel, in pixels, for a touch to count as a swipe.
     */
    static final int MIN_DISTANCE = 150;
    android.support.v7.widget.Toolbar toolbar;
    Button slideshow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_images);

        myImage = findViewById(R.id.imageView3);
        next = findViewById(R.id.imageButtonPrevious);
        previous = findViewById(R.id.imageButtonNext);
        edit = findViewById(R.id.imageButton1);

        share = findViewById(R.id.imageButton2);
        save = findViewById(R.id.imageButton3);

        toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(R.string.app_name);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // getExtras returns null when the intent carries no extras, so the caller must supply
        // them; getInt gives 0 when "pos" is missing.
        Bundle bundle = getIntent().getExtras();
        // pos is an index into the list SlideShow builds; onPostExecute closes the viewer when
        // that list holds no image at pos.
        checkpos = bundle.getInt("pos");

        // Every action reads imagePaths, so the buttons stay disabled until SlideShow publishes it.
        for (View button : new View[]{edit, share, save, next, previous}) button.setEnabled(false);
        new SlideShow().execute();

        edit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
                String timeStamp = dateFormat.format(new Date());
                File fromfile = new File(imagePaths.get(checkpos));
                String newpath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/FrameCaptured/";
                File tofile = new File(newpath);
                // These substring calls need a dot after the last slash; with none, lastIndexOf
                // gives -1 and substring(0, -1) throws. For example, "/x/GAGGU/f12.jpg" gives
                // filename1 "f12.jpg", filename "f12" and extn "jpg".
                String filename1 = imagePaths.get(checkpos).substring(imagePaths.get(checkpos).lastIndexOf("/") + 1);
                String filename = filename1.substring(0, filename1.lastIndexOf('.'));
                String extn = imagePaths.get(checkpos).substring(imagePaths.get(checkpos).lastIndexOf(".") + 1);
                // The timestamp keeps repeated edits distinct. For example, frame_7.jpg becomes
                // frame_7 + yyyyMMddTHHmmss + .jpg in FrameCaptured. onActivityResult takes the
                // saved file's path from the editor's result for its toast.
                destinationFile = new File(tofile + "/" + filename + timeStamp + "." + extn);

                Uri uri = Uri.fromFile(new File(imagePaths.get(checkpos)));
                Intent ixmeNiaIntent = new Intent(DisplayImages.this, IxmeNiaActivity.class);
                ixmeNiaIntent.setData(uri);
                ixmeNiaIntent.putExtra("ds_photo_editor_api_key", "YOUR_DS_PHOTO_EDITOR_API_KEY");
                // The output folder name matches the FrameCaptured folder that save uses.
                ixmeNiaIntent.putExtra("ds_photo_editor_output_directory", "FrameCaptured");
                startActivityForResult(ixmeNiaIntent,1);
            }
        });
        // Bound to the view with id imageButtonPrevious, this handler steps backwards: with
        // checkpos 3 it shows index 2, and at 0 it hides itself instead of moving. Each step
        // re-shows the other button, which the far end may have hidden.
        next.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (checkpos <= 0) {
                    next.setVisibility(View.GONE);
                } else if (checkpos > 0) {
                    previous.setVisibility(View.VISIBLE);
                    checkpos--;
                    Uri uri = Uri.fromFile(new File(imagePaths.get(checkpos)));
                    Glide.with(DisplayImages.this)
                            .load(uri)
                            .centerCrop()
                            .fitCenter()
                            .crossFade()
                            .into(myImage);

                }
            }
        });
        // Steps forward, mirroring the handler above: with 5 paths and checkpos 4 it hides itself
        // and checkpos stays 4; with checkpos 2 it shows index 3.
        previous.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (checkpos >= imagePaths.size() - 1) {
                    previous.setVisibility(View.GONE);
                } else if (checkpos < imagePaths.size() - 1) {
                    next.setVisibility(View.VISIBLE);
                    checkpos++;
                    Uri uri = Uri.fromFile(new File(imagePaths.get(checkpos)));
                    Glide.with(DisplayImages.this)
                            .load(uri)
                            .centerCrop()
                            .crossFade()
                            .fitCenter()
                            .into(myImage);

                }
            }
        });

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The authority must match a FileProvider declared for this package, and the file
                // must lie under one of its configured paths; otherwise getUriForFile throws
                // IllegalArgumentException.
                Uri uri = FileProvider.getUriForFile(DisplayImages.this, getApplicationContext().getPackageName() + ".fileprovider", new File(imagePaths.get(checkpos)));
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.sharevia)));

            }

        });

        // setAdListener replaces any earlier listener, so the navigation on close belongs to the
        // latest DisplayImages created. It finishes three activities through static fields, which
        // must be non-null when it runs, then opens AlbumWiseImages and closes this viewer.
        VideoViews.mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                VideoAlbumList.val.finish();
                AlbumWiseVideos.awv.finish();
                VideoViews.vv.finish();
                Intent intent = new Intent(DisplayImages.this, AlbumWiseImages.class);
                startActivity(intent);
                finish();
            }
        });

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                File fromfile = new File(imagePaths.get(checkpos));
                String newpath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/FrameCaptured/";
                File tofile = new File(newpath);
                String filename1 = imagePaths.get(checkpos).substring(imagePaths.get(checkpos).lastIndexOf("/") + 1);
                String filename = filename1.substring(0, filename1.lastIndexOf('.'));
                String extn = imagePaths.get(checkpos).substring(imagePaths.get(checkpos).lastIndexOf(".") + 1);
                destinationFile = new File(tofile + "/" + filename + "." + extn);
                // The folder is created first because renameTo does not create missing parent
                // folders.
                if (!tofile.exists()) {
                    tofile.mkdirs();
                }
                // renameTo moves rather than copies, so on success the frame leaves the folder
                // that SlideShow lists; when it cannot move the file, it returns false instead of
                // throwing.
                fromfile.renameTo(destinationFile);
                // The scan makes the moved file visible to media queries; the callback only logs
                // the result.
                MediaScannerConnection.scanFile(DisplayImages.this, new String[]{destinationFile.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                        Log.i("ExternalStorage", "Scanned " + path + ":");
                        Log.i("ExternalStorage", "-> uri=" + uri);
                    }
                });

                Toast.makeText(DisplayImages.this, getResources().getString(R.string.destinationss) + destinationFile.toString(), Toast.LENGTH_LONG).show();

                Log.i("abcd", "display images ads show");
                // With a loaded ad, navigation waits for onAdClosed in the listener set above.
                // Otherwise this handler, running on the UI thread, sleeps 500 ms and then runs
                // the same navigation directly.
                if (VideoViews.mInterstitialAd.isLoaded()) {
                    VideoViews.mInterstitialAd.show();
                } else {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    VideoAlbumList.val.finish();
                    AlbumWiseVideos.awv.finish();
                    VideoViews.vv.finish();
                    Intent intent = new Intent(DisplayImages.this, AlbumWiseImages.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any request code is accepted. destinationFile is taken from the editor's result, so a
        // recreated instance has it too.
        if(resultCode == RESULT_OK){
            // The editor's result Uri supplies the saved file's path, so data must be non-null
            // whenever resultCode is RESULT_OK.
            destinationFile = new File(data.getData().getPath());
            Toast.makeText(DisplayImages.this, getResources().getString(R.string.destinationss) + destinationFile.toString(), Toast.LENGTH_LONG).show();
            Intent intent = new Intent(DisplayImages.this, AlbumWiseImages.class);
            // A null VideoAlbumList.val is skipped here, whereas AlbumWiseVideos.awv and
            // VideoViews.vv must be set.
            if(VideoAlbumList.val != null){
                VideoAlbumList.val.finish();
            }
            AlbumWiseVideos.awv.finish();
            VideoViews.vv.finish();
            startActivity(intent);
            finish();
        }
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Receives the touches that no child view consumed. A press stores x1 and a release compares
     * it with x2: down at 100 and up at 400 gives deltaX 300, over 150, and steps back; down at
     * 400 and up at 300 gives 100 and is ignored.
     */
    @Override
    public boolean onTouchEvent(MotionEvent touchevent) {
        switch (touchevent.getAction()) {

            case MotionEvent.ACTION_DOWN: {
                x1 = touchevent.getX();
                break;

            }
            case MotionEvent.ACTION_UP: {
                x2 = touchevent.getX();
                float deltaX = x2 - x1;

                // Getting a swipe gesture

                // Sliding from LHS to RHS of the screen
                // Like the buttons, a swipe waits until the list is published.
                if (Math.abs(deltaX) > MIN_DISTANCE && edit.isEnabled()) {
                    // A rightward swipe steps back like the button named next; a leftward one
                    // steps forward like the button named previous, with the same end checks.
                    if (x2 > x1) {
                        if (checkpos <= 0) {
                            next.setVisibility(View.GONE);
                        } else if (checkpos > 0) {
                            checkpos--;
                            previous.setVisibility(View.VISIBLE);
                            overridePendingTransition(R.anim.lefttoright,
                                    R.anim.righttoleft);
                            Uri uri = Uri.fromFile(new File(imagePaths.get(checkpos)));
                            Glide.with(DisplayImages.this)
                                    .load(uri)
                                    .centerCrop()
                                    .fitCenter()
                                    .crossFade()
                                    .into(myImage);

                        }
                    } else {

                        if (checkpos >= imagePaths.size() - 1) {
                            previous.setVisibility(View.GONE);
                        } else if (checkpos < imagePaths.size() - 1) {
                            checkpos++;
                            next.setVisibility(View.VISIBLE);
                            overridePendingTransition(R.anim.lefttoright,
                                    R.anim.righttoleft);
                            Uri uri = Uri.fromFile(new File(imagePaths.get(checkpos)));
                            Glide.with(DisplayImages.this)
                                    .load(uri)
                                    .centerCrop()
                                    .fitCenter()
                                    .crossFade()
                                    .into(myImage);

                        }
                    }

                }
                break;
            }
        }
        // The superclass result is returned for every event, including the swipes handled above.
        return super.onTouchEvent(touchevent);
    }

    /**
     * Returning true without inflating anything leaves the options menu empty; the Up button is
     * still handled below.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.

        boolean flag = true;
        // The settings and user ids are consumed without action, home goes to onBackPressed, which
        // finishes through super, and any other id goes to the superclass.
        switch (item.getItemId()) {
            case R.id.action_settings:
                break;
            case R.id.action_user:
                break;
            case android.R.id.home:
                onBackPressed();
                break;

            default:
                flag = super.onOptionsItemSelected(item);
        }
        return flag;
    }

    /**
     * doInBackground runs on a worker thread and fills only its own list; onPostExecute runs on
     * the UI thread, so imagePaths is changed only there. onCreate executes one instance.
     */
    public class SlideShow extends AsyncTask<Void, Void, Void> {
        /** Filled by doInBackground; onPostExecute publishes it into imagePaths. */
        private final ArrayList<String> found = new ArrayList<String>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the UI thread after the list is built: publishes it as imagePaths, then draws
            // the image at checkpos, or closes the viewer when there is none.
            imagePaths.addAll(found);
            // This check also covers an empty folder, where any checkpos of 0 or more closes the
            // viewer; no lower bound is checked.
            if (checkpos >= imagePaths.size()) {
                finish();
                return;
            }
            // The controls are enabled only here, once imagePaths holds an image at checkpos.
            for (View button : new View[]{edit, share, save, next, previous}) button.setEnabled(true);
            Uri uri = Uri.fromFile(new File(imagePaths.get(checkpos)));
            Glide.with(DisplayImages.this)
                    .load(uri)
                    .centerCrop()
                    .fitCenter()
                    .placeholder(getResources().getDrawable(R.drawable.ic_placeholder))
                    .into(myImage);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Frames are named by capture time, so sorting by name puts them in the thumbnail
            // strip's order, which pos refers to. If the path is not a directory, the list stays
            // empty.
            file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/GAGGU");

            if (file.isDirectory()) {
                // listFiles returns every entry, so subfolders and non-image files also enter the
                // list.
                listFile = file.listFiles();
                // File ordering compares path strings character by character, so names of equal
                // length sort as their digits do.
                Arrays.sort(listFile);

                for (int i = 0; i < listFile.length; i++) {

                    found.add(listFile[i].getAbsolutePath());

                }
            }
            int checksize = found.size();
            return null;
        }
    }
}
