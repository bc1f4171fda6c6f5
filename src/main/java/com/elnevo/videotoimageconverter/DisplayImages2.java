/*
 * Shows one image at a time from a folder's images in the MediaStore, and lets the user step
 * through them, share or delete the shown one, or send it to an external editor. onCreate reads
 * the start index and folder from the intent extras, disables the controls and starts SlideShow.
 * SlideShow's background query collects the images, and its onPostExecute publishes them as
 * imageList, draws the image at checkpos and enables the controls. Each later action reads
 * imageList.get(checkpos), so checkpos must stay inside the list; the step handlers keep it within
 * 0..size-1. Confirming a delete, or an edit that returns RESULT_OK, ends the activity.
 */
package com.elnevo.videotoimageconverter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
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

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DisplayImages2 extends AppCompatActivity {

    Button edit;
    Button delete;
    Button details;
    Button share;
    Toolbar toolbar;

    ImageView myImage;

    ImageButton next;

    ImageButton previous;

    /**
     * Static, so the list SlideShow publishes outlives this instance; it stays null until the
     * first query finishes, and an empty folder leaves it empty. Only the main thread touches it,
     * and this viewer's buttons and swipes act on it only once its own SlideShow has published it.
     */
    static ArrayList<Image> imageList;
    /**
     * Index into imageList of the shown image. It starts from the "pos" extra and is moved only by
     * the step buttons and swipes, which keep it between 0 and size-1.
     */
    int checkpos;

    /**
     * Set to the expected copy name before the editor starts, then replaced by the path the editor
     * returns; it is only shown in the toast after an edit.
     */
    File outputFile;
    String varfinal;

    /**
     * Horizontal touch positions in pixels at finger down (x1) and finger up (x2), compared in
     * onTouchEvent to detect a swipe.
     */
    private float x1;
    private float x2;
    /**
     * Smallest horizontal travel, in pixels, that counts as a swipe; shorter moves are ignored.
     */
    static final int MIN_DISTANCE = 150;

    static String path = null;

    /**
     * Bucket display name the query matches, taken from the "pathoffolder" extra; file wraps it
     * and stays null when the extra is absent.
     */
    String pathoffolder;

    File file;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_images2);

        myImage = findViewById(R.id.imageView3);

        // next is bound to the imageButtonPrevious view and previous to imageButtonNext; their
        // handlers below step back and forward respectively.
        next = findViewById(R.id.imageButtonPrevious);

        previous = findViewById(R.id.imageButtonNext);

        edit = findViewById(R.id.imageButton1);

        share = findViewById(R.id.imageButton2);

        delete = findViewById(R.id.imageButton3);

        toolbar = findViewById(R.id.tool_bar);

        // The toolbar becomes the action bar, which supplies the Up arrow handled in
        // onOptionsItemSelected.
        setSupportActionBar(toolbar);

        toolbar.setTitle(R.string.app_name);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        Bundle bundle = getIntent().getExtras();
        // checkpos indexes the query's result, which is ordered by DATE_TAKEN with the newest
        // first, so the position passed in must refer to that same ordering.
        checkpos = bundle.getInt("pos");
        pathoffolder = bundle.getString("pathoffolder");
        if (pathoffolder != null) {
            file = new File(pathoffolder);
        }

        // The image on screen is drawn, and the buttons enabled, only once the query in SlideShow
        // has filled imageList.
        for (View button : new View[]{edit, share, delete, next, previous}) button.setEnabled(false);
        new SlideShow().execute();

        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The timestamp makes the expected copy name unique to the second, e.g. "frame" +
                // timestamp + ".jpg" for a shown ".../frame.jpg".
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
                String timeStamp = dateFormat.format(new Date());
                // All actions act on imageList.get(checkpos); SlideShow replaces the list whole, on
                // the main thread, once its query is done, and only then enables the buttons.
                File fileIn = new File(imageList.get(checkpos).getMoviePath());
                String newpath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/FrameCaptured/";
                File tofile = new File(newpath);

                // Splits the shown file's name: for ".../clip.png", filename1 is "clip.png",
                // filename is "clip" and extn is "png".
                String filename1 = imageList.get(checkpos).getMoviePath().substring(imageList.get(checkpos).getMoviePath().lastIndexOf("/") + 1);
                String filename = filename1.substring(0,filename1.lastIndexOf('.'));
                String extn = imageList.get(checkpos).getMoviePath().substring(imageList.get(checkpos).getMoviePath().lastIndexOf(".") + 1);

                // Name the editor's copy is expected to get; onActivityResult takes the saved one
                // from the editor's result.
                outputFile = new File(tofile + "/" + filename +timeStamp+"."+extn);
                // FileProvider gives the editor a content URI instead of a file path. The
                // authority must match the provider declared for this package, and the file must
                // lie under a path that provider exposes, or getUriForFile throws
                // IllegalArgumentException.
                Uri photoURI = FileProvider.getUriForFile(DisplayImages2.this,
                        getApplicationContext().getPackageName() + ".fileprovider",
                        new File(imageList.get(checkpos).getMoviePath())
                );

                Intent ixmeNiaIntent = new Intent(DisplayImages2.this, IxmeNiaActivity.class);
                ixmeNiaIntent.setData(photoURI);
                ixmeNiaIntent.putExtra("ds_photo_editor_api_key", "YOUR_DS_PHOTO_EDITOR_API_KEY");
                // The editor is told to save into a folder named FrameCaptured, the same folder
                // name used for newpath.
                ixmeNiaIntent.putExtra("ds_photo_editor_output_directory", "FrameCaptured");

                // Request code 1; onActivityResult acts on RESULT_OK without checking this code.
                startActivityForResult(ixmeNiaIntent, 1);
            }
        });

        // Steps back one image and stops at index 0, so on the first image the click does nothing.
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkpos > 0) {
                    if (checkpos >0) {
                            checkpos--;
                            Uri uri = Uri.fromFile(new File(imageList.get(checkpos).getMoviePath()));
                            Glide.with(DisplayImages2.this).load(uri).centerCrop().fitCenter().crossFade().into(myImage);
                        }

                    }


            }
        });

        // Steps forward one image and stops at the last index; with 5 images and checkpos 4, the
        // click does nothing.
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkpos < imageList.size() - 1){
                    if (checkpos < imageList.size() - 1){
                       checkpos++;
                                Uri uri = Uri.fromFile(new File(imageList.get(checkpos).getMoviePath()));
                                Glide.with(DisplayImages2.this).load(uri).centerCrop().fitCenter().crossFade().into(myImage);
                            }
                }

            }
        });

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Shares a content URI from this app's provider, not a raw file path.
                Uri photoURI = FileProvider.getUriForFile(DisplayImages2.this,
                        getApplicationContext().getPackageName() + ".fileprovider",
                        new File(imageList.get(checkpos).getMoviePath()));

                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, photoURI);

                // createChooser shows the app picker on every share, titled with the sharevia
                // string.
                startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.sharevia)));
            }
        });

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Nothing is deleted until the user confirms in the dialog that AskOption3 builds.
                AskOption3().show();

            }
        });
    }

    /**
     * Runs the MediaStore query off the main thread and hands the result back on it. onPostExecute
     * is the only place that publishes imageList and enables the controls.
     */
    public class SlideShow extends AsyncTask<Void, Void, Void> {

        /** Filled by doInBackground; onPostExecute publishes it as imageList. */
        private final ArrayList<Image> found = new ArrayList<Image>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs even when the query failed or found nothing; with no image at checkpos there is
            // nothing to show, and the viewer closes.
            imageList = found;
            // E.g. with 3 images found and checkpos 3, or with none found, the viewer finishes
            // before any button is enabled.
            if (checkpos >= imageList.size()) {
                finish();
                return;
            }
            for (View button : new View[]{edit, share, delete, next, previous}) button.setEnabled(true);
            Uri uri = Uri.fromFile(new File(imageList.get(checkpos).getMoviePath()));
            // The placeholder drawable is shown while Glide loads the file.
            Glide.with(DisplayImages2.this).load(uri).centerCrop().fitCenter()
                    .placeholder(getResources().getDrawable(R.drawable.ic_placeholder))
                    .into(myImage);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);


        }

        @Override
        protected Void doInBackground(Void... params) {
            try {

                // Matches rows whose bucket display name equals pathoffolder, which is bound as a
                // parameter rather than spliced into the SQL.
                String selection = MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " = ?";
                String[] selectionArgs = new String[]{
                        pathoffolder
                };

                // If the pathoffolder extra was absent, file is null and this line throws; the
                // catch below then leaves found empty, and onPostExecute closes the viewer.
                Uri fileUri = Uri.parse(file.getAbsolutePath());
                final Context con = DisplayImages2.this;

                String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.TITLE, MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.DATA};

                // Newest first, which fixes what each checkpos index refers to.
                String orderBy = MediaStore.Images.Media.DATE_TAKEN + " DESC";
                String[] PROJECTION = new String[]{MediaStore.Images.Media.DATA};

                Cursor mediaCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, selection, selectionArgs, orderBy);
                // A null cursor or a query with zero rows leaves found empty.
                if (mediaCursor != null && mediaCursor.moveToFirst()) {
                    do {

                        // Image reads its fields from the cursor's current row, so it must be
                        // built before moveToNext.
                        Image img = new Image(mediaCursor, con);
                        found.add(img);
                    } while (mediaCursor.moveToNext());
                }
                if (mediaCursor != null) {
                    mediaCursor.close();
                }
            } catch (Exception e) {

                // Any failure is only logged; rows added before it stay in found and are still
                // published.
                e.printStackTrace();
            }
            return null;


        }
    }

    /**
     * Builds the delete confirmation but does not show it; the caller calls show().
     */
    private AlertDialog AskOption3() {
        return new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.delete))
                .setMessage(getResources().getString(R.string.delete_msg))
                .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // Deletes the file, drops it from the shared list and returns the removed
                        // index as a string in the "result" extra to the activity that started
                        // this one.
                        File fromfile =new File(imageList.get(checkpos).getMoviePath());
                        fromfile.delete();
                        imageList.remove(checkpos);

                        String send=String.valueOf(checkpos);

                        Intent returnIntent = new Intent();

                        returnIntent.putExtra("result",send);

                        setResult(RESULT_OK,returnIntent);
                        // finish() only schedules the close; the scan, dismiss and toast below
                        // still run in this call.
                        finish();
                        // Asks the media scanner to recheck the deleted path so the media store
                        // can update its record for it; the callback only logs.
                        MediaScannerConnection.scanFile(DisplayImages2.this, new String[]{fromfile.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String scannedPath, Uri scannedUri) {
                                Log.i("ExternalStorage", "Scanned " + scannedPath + ":");
                                Log.i("ExternalStorage", "-> uri=" + scannedUri);
                            }
                        });
                        dialog.dismiss();
                        Toast.makeText(DisplayImages2.this, getResources().getString(R.string.images_del), Toast.LENGTH_SHORT).show();

                    }
                })

                .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any RESULT_OK result, whatever the request code, calls finish() on AlbumWiseImages.awi,
        // starts a new AlbumWiseImages and then finishes this viewer.
        if (resultCode == RESULT_OK) {
            AlbumWiseImages.awi.finish();
            // Names the file the editor saved, taken from its result, so a recreated instance
            // has it too.
            outputFile = new File(data.getData().getPath());
            Toast.makeText(this,getResources().getString(R.string.destinationss)+ outputFile.toString(), Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(DisplayImages2.this, AlbumWiseImages.class);
            startActivity(intent);
            finish();

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onTouchEvent(MotionEvent touchEvent) {
        switch (touchEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                x1 = touchEvent.getX();
                break;
            case MotionEvent.ACTION_UP:
                x2 = touchEvent.getX();
                // Example: finger down at x 400 and up at x 200 gives deltaX -200; its size is
                // over 150 and x2 < x1, so checkpos moves forward. A move of 100 pixels either way
                // is ignored.
                float deltaX = x2 - x1;

                // Like the buttons, a swipe waits until this viewer's list is published.
                if (Math.abs(deltaX) > MIN_DISTANCE && edit.isEnabled()) {
                    // A swipe right (finger ending at a larger x) steps back and a swipe left
                    // steps forward, each kept within the list like the buttons.
                    if (x2 > x1) {
                        if (checkpos > 0) {
                            if (checkpos > 0) {
                                checkpos--;
                                Uri uri = Uri.fromFile(new File(imageList.get(checkpos).getMoviePath()));
                                Glide.with(DisplayImages2.this).load(uri).centerCrop().fitCenter().crossFade().into(myImage);
                            }
                        }

                    } else {
                        if (checkpos < imageList.size() - 1) {
                            if (checkpos < imageList.size() - 1) {
                                checkpos++;
                                Uri uri = Uri.fromFile(new File(imageList.get(checkpos).getMoviePath()));
                                Glide.with(DisplayImages2.this).load(uri).centerCrop().fitCenter().crossFade().into(myImage);
                            }
                        }

                    }
                }
                break;
        }
        // The event goes on to the default handling whether or not it made a swipe.
        return super.onTouchEvent(touchEvent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating a menu, so the options menu has no items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // action_settings and action_user are consumed with no action; the Up arrow
        // (android.R.id.home) goes through onBackPressed, which closes this viewer; other items go
        // to the default handling.
        int id = item.getItemId();


        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {

            return true;
        }
        switch (item.getItemId()) {
            case R.id.action_user: {
                return true;
            }
            case android.R.id.home: {
                onBackPressed();

                return true;
            }


            default: {

                return super.onOptionsItemSelected(item);
            }
        }
    }

}
