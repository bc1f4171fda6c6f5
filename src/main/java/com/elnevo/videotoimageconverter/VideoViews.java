/*
 * Plays the video named by the "videopath" extra in a looping TextureView, lets the user grab
 * frames from it, and moves the checked frames to a FrameCaptured folder on external storage.
 * onCreate empties the GAGGU scratch folder and reads rotation and size from the video's metadata;
 * once the surface exists, a MediaPlayer and controller are built on it, and onPrepared starts
 * playback. Each capture reads the surface bitmap on the UI thread, adds a checkbox thumbnail to a
 * horizontal strip, and writes a JPEG into GAGGU in the background. Checked thumbnails record
 * their strip index in selectedFile; SaveImages maps those indices onto the sorted GAGGU listing
 * and moves each file, then shows an interstitial if one loaded before opening AlbumWiseImages. Ad
 * unit codes and banner settings come from shared preferences, and the banner is either an AdMob
 * view or an image downloaded from a URL.
 */
package com.elnevo.videotoimageconverter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class VideoViews extends AppCompatActivity implements MediaPlayer.OnPreparedListener, VideoControllerView.MediaPlayerControl, Animation.AnimationListener, TextureView.SurfaceTextureListener, TextureView.OnTouchListener
{

    /**
     * path is the video file taken from the intent; width and height are the metadata strings that
     * FrameCapture parses with Integer.valueOf.
     */
    String path, height, width;
    File file;
    /**
     * bmFrame carries the frame read in FrameCapture.onPreExecute to its doInBackground, which
     * saves it; bmFrame2 is the 200x200 thumbnail made from it.
     */
    Bitmap bmFrame, bmFrame2;
    Animation animFadein;
    Animation logoMoveAnimation;
    android.support.v7.widget.Toolbar toolbar;
    CheckBox checkBox;
    /**
     * vv holds this activity from onCreate on, in a static field.
     */
    public static Activity vv;
    File[] listFile;
    /**
     * selectedFile holds the strip indices of checked thumbnails, kept by checkBoxclicked and read
     * by renameFile as positions in framePaths.
     */
    ArrayList<Integer> selectedFile = new ArrayList<Integer>();
    MediaMetadataRetriever mediaMetadataRetriever;
    String ratios;
    /**
     * exitcount1 picks the capture size, 0 for the video's own size and 1 for 640x640; it is read
     * in onCreate from the ExitCounts preferences.
     */
    int exitcount1, millis;
    SharedPreferences sharedPref;
    private int ides = 1;
    File savedFile;
    AsyncTask task;
    HorizontalScrollView scrollView;
    public static final String Exitcount = "ExitCounts";
    public static InterstitialAd mInterstitialAd;
    /**
     * framePaths holds absolute paths of the GAGGU frames, indexed like the thumbnail strip.
     */
    ArrayList<String> framePaths = new ArrayList<String>();
    String angle = "";
    ImageView imageView;
    RelativeLayout relativeLayout;
    int id = 1;
    LinearLayout inHorizontalScrollView;
    boolean checked;
    /**
     * progress is the playback position saved before DisplayImages opens and restored in
     * onPrepared; playerReset tells onResume that the player was reset and must be set up again.
     */
    int progress;
    public MediaPlayer player;
    boolean playerReset;

    /**
     * These five strings are read from the "videotoimageconverter" preferences in onCreate;
     * loadBanner and the interstitial setup choose their ad source from them.
     */
    private String str_IAdmob ="";
    private String str_BAdmob ="";
    private String str_BimgUrl ="";
    private String str_BlinkUrl ="";
    private String str_BlinkType ="";
    private AdView bannerAdmob = null;
    private LinearLayout bannerLayout = null;
    private Bitmap bannerBitmap = null;
    private ImageView bannerImageView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_views);

		/* store Interstitial Code & Banner Code */
        sharedPref = getSharedPreferences("videotoimageconverter", MODE_PRIVATE);
        str_IAdmob = sharedPref.getString("interstitial_admob", "");
        str_BAdmob = sharedPref.getString("banner_admob", "");
        str_BimgUrl = sharedPref.getString("banner_img_url", "");
        str_BlinkUrl = sharedPref.getString("banner_link_url", "");
        str_BlinkType = sharedPref.getString("banner_link_type", "");
        // loadBanner runs only after the five strings are read, because it picks the banner kind
        // from them.
        loadBanner();

		/* Interstitial Code */
        String iAdmob_code = "";
        // The preference may list several ad unit codes separated by commas; each is trimmed, the
        // list shuffled and the first used, so "a, b" yields "a" or "b" at random.
        String[] iAdmob_spl = str_IAdmob.split(",");
        List<String> iAdmob_arr = new ArrayList<String>();
        for(int i = 0;i<iAdmob_spl.length;i++){iAdmob_arr.add(iAdmob_spl[i].trim());}
        Collections.shuffle(iAdmob_arr);
        if(iAdmob_arr.size()>0){iAdmob_code = iAdmob_arr.get(0);}
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(iAdmob_code);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("")
                .build();
        // Loading starts now so the ad may be ready when SaveImages finishes; if it is not loaded
        // by then, onPostExecute navigates without it.
        mInterstitialAd.loadAd(adRequest);

        vv = this;
        inHorizontalScrollView = findViewById(R.id.inhorizontalscrollview);
        scrollView = findViewById(R.id.hsv);
        toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(R.string.app_name);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            // Setting toolbar properties
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }


        // The stored idName value selects the capture size through exitcount1 and defaults to 0,
        // the video's own size.
        SharedPreferences idName = getSharedPreferences(Exitcount, MODE_PRIVATE);
        exitcount1 = idName.getInt("idName", 0);

        // Any frames left in GAGGU from an earlier session are deleted first, so that thumbnail
        // indices line up with the files this session writes. file.list() returns null if the
        // directory is unreadable, and then nothing is deleted.
        file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/GAGGU/");
        if(file.isDirectory())
        {
            String[] children = file.list();
            for (int i = 0; children != null && i < children.length; i++)
            {
                new File(file, children[i]).delete();
            }
        }

        path = getIntent().getStringExtra("videopath");

        animFadein = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.move);
        animFadein.setAnimationListener(this);
        logoMoveAnimation = AnimationUtils.loadAnimation(this, R.anim.move);

        mediaMetadataRetriever = new MediaMetadataRetriever();
        // Rotation, width and height are read once as strings and the retriever is released right
        // away, since nothing else is taken from it; angle is null when the file has no rotation
        // entry, and FrameCapture then uses a fixed size.
        mediaMetadataRetriever.setDataSource(path);
        angle = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        width = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        height = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        try {
            mediaMetadataRetriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Only listeners are registered here; the player is built later in
        // onSurfaceTextureAvailable, because it needs a Surface made from the SurfaceTexture.
        initView();

        // Closing the interstitial ends the save flow the same way onPostExecute does when no ad
        // is loaded: both list activities are finished, AlbumWiseImages opens, this activity
        // finishes and the last saved path is toasted.
        mInterstitialAd.setAdListener(new AdListener()
        {
            @Override
            public void onAdClosed()
            {

                Intent intent = new Intent(VideoViews.this, AlbumWiseImages.class);
                VideoAlbumList.val.finish();
                AlbumWiseVideos.awv.finish();
                startActivity(intent);
                finish();
                Toast.makeText(VideoViews.this, getResources().getString(R.string.destinationss)+ savedFile.toString(), Toast.LENGTH_LONG).show();

            }
        });
    }

    @Override
    public void onResume(){
        super.onResume();
        // Back from the viewer, which reset the player: set it up again on the same surface.
        if (playerReset && videoSurface.isAvailable()) {
            playerReset = false;
            // The reset player is released here because onSurfaceTextureAvailable assigns a new
            // MediaPlayer to the player field, and the old instance would otherwise stay
            // unreleased.
            player.release();
            onSurfaceTextureAvailable(videoSurface.getSurfaceTexture(), videoSurface.getWidth(), videoSurface.getHeight());
        }
        // Resumes the banner paused in onPause.
        if(bannerAdmob!=null){
            bannerAdmob.resume();
        }
    }

    private TextureView videoSurface;
    private VideoControllerView controller;

    /**
     * Touches on the video go to onTouch, and surface lifecycle events go to the
     * SurfaceTextureListener methods below.
     */
    private void initView() {
        videoSurface = findViewById(R.id.videoSurface);
        videoSurface.setOnTouchListener(this);
        videoSurface.setSurfaceTextureListener(this);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // controller is only created in onSurfaceTextureAvailable, so a touch before the surface
        // exists throws NullPointerException.
        controller.show();
        return true;
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        if(controller != null && controller.isShowing()){
            controller.hide();
        }
        // Pausing keeps the player and its position; the player is released only in onBackPressed,
        // onDestroy and the reset path of onResume.
        if (player != null){
            player.pause();
        }
        if(bannerAdmob!=null){
            bannerAdmob.pause();
        }
    }

    public void onBackPressed()
    {
        super.onBackPressed();
        if(controller != null && controller.isShowing()){
            controller.hide();
        }
        // The player is nulled after release so onDestroy's null check skips a second release.
        if(player!=null){
            player.stop();
            player.release();
            player = null;
        }
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_album_wise_videos, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if (id == R.id.action_user)
        {
            // A save needs at least one checked thumbnail; otherwise only a toast is shown.
            if(selectedFile.size()>0)
            {
                Comparator comparator = Collections.reverseOrder();
                // Sorting descending means renameFile walks the highest index first. Each index is
                // read from framePaths, which is not changed by the renames, so the order matters only for
                // which file is moved first.
                Collections.sort(selectedFile, comparator);
                // The running task is kept in task so the progress dialog's cancel listener can
                // cancel it.
                task = new SaveImages(this).execute();

            }else{
                Toast.makeText(this, getResources().getString(R.string.select_image), Toast.LENGTH_SHORT).show();
            }
        }
        else if (id == android.R.id.home)
        {
            onBackPressed();
        }
        else if (id == R.id.action_user1)
        {
            // Playback is paused before the capture so the surface holds a still frame when
            // FrameCapture.onPreExecute reads its bitmap.
            player.pause();
            controller.updatePausePlay();
            task = new FrameCapture().execute();
        }
        else
        {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }


    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // Every time the surface becomes available a new player and controller are built on it;
        // prepareAsync returns at once, and onPrepared carries on once the video is ready.
        Surface s = new Surface(surfaceTexture);
        try {
            player = new MediaPlayer();
            controller = new VideoControllerView(this);
            player.setDataSource(this, Uri.fromFile(new File(path)));
            player.setSurface(s);
            player.setLooping(true);
            player.setOnPreparedListener(this);
            player.prepareAsync();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // Returning false tells the TextureView not to release the SurfaceTexture itself when the
        // surface is destroyed.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Each touch on the video calls the controller's doPauseResume; returning false leaves the
        // event unconsumed, so later touch handling still runs.
        controller.doPauseResume();
        return false;
    }


    /**
     * Moves the checked frames from GAGGU to FrameCaptured on a worker thread behind a horizontal
     * progress dialog, then hands off to the interstitial or to AlbumWiseImages.
     */
    public class SaveImages extends AsyncTask<String, Integer, String> implements DialogInterface.OnDismissListener, DialogInterface.OnCancelListener
    {

        ProgressDialog progressDialog;

        public SaveImages(Context ctx)
        {
            // The dialog is created here; onPreExecute sets its style, message and final listeners
            // before showing it.
            progressDialog = new ProgressDialog(VideoViews.this);
            progressDialog.setCancelable(true);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    task.cancel(true);
                }
            });
        }


        @Override
        protected String doInBackground(String... params)
        {
            int i;
            file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/GAGGU/");

            if (file.isDirectory())
            {
                listFile = file.listFiles();
                // Frame names carry their capture time, so name order is the strip's order.
                Arrays.sort(listFile);
                // framePaths is rebuilt on each save, so its indices are the strip's.
                framePaths.clear();
                for (i = 0; i < listFile.length; i++)
                {
                    framePaths.add(listFile[i].getAbsolutePath());
                }

            }


            // Selected indices are moved one by one; renameFile sleeps 500 ms after each, so three
            // selections take at least 1.5 s.
            for (int ii = 0; ii <= selectedFile.size() - 1; ii++)
            {
                renameFile(ii);
            }
            return null;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            progressDialog.setOnDismissListener(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMessage(getResources().getString(R.string.save_file));
            // With setCancelable(false) the back key does not cancel the dialog; the second
            // setOnCancelListener replaces the first, so a cancel calls task.cancel(true) rather
            // than this class's empty onCancel.
            progressDialog.setCancelable(false);
            progressDialog.setOnCancelListener(this);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    task.cancel(true);
                }
            });
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(String s)
        {
            super.onPostExecute(s);
            progressDialog.dismiss();
            // The selection is emptied here, once the renames have run.
            selectedFile.clear();
            // If the interstitial loaded, navigation waits for its onAdClosed callback; otherwise
            // it happens at once in the else branch.
            if (mInterstitialAd.isLoaded())
            {
                mInterstitialAd.show();
            }
            else
            {
                Intent intent = new Intent(VideoViews.this, AlbumWiseImages.class);
                VideoAlbumList.val.finish();
                AlbumWiseVideos.awv.finish();
                startActivity(intent);
                finish();
                Toast.makeText(VideoViews.this, getResources().getString(R.string.destinationss) + savedFile.toString(), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onCancelled()
        {

            super.onCancelled();
            // cancel(true) interrupts the worker thread, which can end renameFile's sleep early;
            // files already moved stay in FrameCaptured.
            progressDialog.dismiss();
            selectedFile.clear();
            Toast.makeText(VideoViews.this, getResources().getString(R.string.destinationss) + savedFile.toString(), Toast.LENGTH_LONG).show();
        }

        @Override
        protected void onProgressUpdate(Integer... values)
        {
            super.onProgressUpdate(values);
        }

        @Override
        public void onDismiss(DialogInterface dialogInterface)
        {
            // Dismissing the dialog requests cancellation; when the dismiss comes from
            // onPostExecute the task has already finished, and cancel then changes nothing.
            this.cancel(true);
        }

        @Override
        public void onCancel(DialogInterface dialogInterface)
        {

        }
    }


    /**
     * Moves one selected frame from GAGGU to FrameCaptured under the same file name and asks the
     * media scanner to index the moved file.
     */
    private void renameFile(int i)
    {


        // Positions in selectedFile are child indices of the thumbnail strip, used here as indices
        // into framePaths, the GAGGU listing built in SaveImages.doInBackground in capture order.
        int realpos = selectedFile.get(i);
        File fromfile = new File(framePaths.get(realpos)); // from file name

        String newpath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/FrameCaptured/"; //new path
        File tofile = new File(newpath); //filename new

        // Example: ".../GAGGU/Image-insta_T.jpg" gives filename1 "Image-insta_T.jpg", filename
        // "Image-insta_T" (46 is the char code of '.') and extn "jpg", so the target becomes
        // ".../FrameCaptured/Image-insta_T.jpg".
        String filename1 = framePaths.get(realpos).substring(framePaths.get(realpos).lastIndexOf("/") + 1); //take filename without path with extension
        String filename = filename1.substring(0, filename1.lastIndexOf(46)); //take filename without path and extension
        String extn = framePaths.get(realpos).substring(framePaths.get(realpos).lastIndexOf(".") + 1); //take only extension

        // savedFile is also read by the toasts after saving, so it ends up holding the last renamed file.
        // If no rename ran, savedFile is still null and the toast throws NullPointerException.
        savedFile = new File(tofile + "/" + filename + "." + extn);//filename.jpg format

        // FrameCaptured is created on first use, before the rename that needs it.
        if (!(tofile.exists()))
        {
            tofile.mkdirs();
        }

        fromfile.renameTo(savedFile);
        // The scan indexes the moved file at its new path; the callback only logs the path and
        // URI.
        MediaScannerConnection.scanFile(this, new String[]{savedFile.toString()}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                        Log.i("ExternalStorage", "Scanned " + path + ":");
                        Log.i("ExternalStorage", "-> uri=" + uri);
                    }
                });

        try {
            // This 500 ms pause runs on SaveImages' worker thread, once per moved file, not on the
            // UI thread.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }


    /**
     * Captures one frame: onPreExecute reads the TextureView bitmap and adds the thumbnail on the
     * UI thread, where view work must happen; doInBackground writes the JPEG, and onPostExecute
     * closes the spinner.
     */
    public class FrameCapture extends AsyncTask<Void, Void, Void>
    {
        ProgressDialog myPd_ring = null;
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            myPd_ring = new ProgressDialog(VideoViews.this);
            myPd_ring.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            myPd_ring.setCancelable(false);
            myPd_ring.setMessage(getResources().getString(R.string.waitnew));
            myPd_ring.show();

            // Rotation decides the bitmap size: angle "90" with width "1920" and height "1080"
            // reads a 1080x1920 bitmap and sets ratios to "1920_1080", while 0 and 180 keep the
            // order; exitcount1 of 1 gives 640x640 with ratios "insta". Any other exitcount1 or
            // angle adds no thumbnail and leaves bmFrame as it was.
            if (angle != null)
            {
                if (angle.equalsIgnoreCase("0") || angle.equalsIgnoreCase("180"))
                {
                    if (exitcount1 == 0)
                    {
                        bmFrame = videoSurface.getBitmap(Integer.valueOf(width), Integer.valueOf(height));
                        addImageView(inHorizontalScrollView);
                        ratios = width + "_" + height;

                    }
                    else if (exitcount1 == 1)
                    {
                        bmFrame = videoSurface.getBitmap(640, 640);
                        addImageView(inHorizontalScrollView);
                        ratios = "insta";
                    }
                }

                else if (angle.equalsIgnoreCase("90") || angle.equalsIgnoreCase("270"))
                {
                    if (exitcount1 == 0)
                    {
                        bmFrame = videoSurface.getBitmap(Integer.valueOf(height), Integer.valueOf(width));
                        addImageView(inHorizontalScrollView);
                        ratios = width + "_" + height;
                    }
                    else if (exitcount1 == 1)
                    {
                        bmFrame = videoSurface.getBitmap(640, 640);
                        addImageView(inHorizontalScrollView);
                        ratios = "insta";
                    }
                }
            }

            else
            {
                // Without rotation metadata a fixed 1024x720 bitmap is read and labelled
                // "1024x720".
                bmFrame = videoSurface.getBitmap(1024, 720);
                addImageView(inHorizontalScrollView);
                ratios = "1024x720";
            }
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            super.onPostExecute(aVoid);
            myPd_ring.dismiss();

        }

        @Override
        protected void onProgressUpdate(Void... values)
        {
            super.onProgressUpdate(values);
        }

        @Override
        protected Void doInBackground(Void... params) {
            millis = VideoControllerView.mPlayer.getCurrentPosition();
            // bmFrame is already set here, because AsyncTask runs onPreExecute to completion
            // before doInBackground starts; the 500 ms sleep keeps the spinner up at least that
            // long.
            saveBitmap1(bmFrame);
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Runs once per new player after prepareAsync: the controller gets this activity as its
     * MediaPlayerControl and is anchored on the video container, then playback starts and seeks to
     * progress, which is 0 at first and the saved position after returning from DisplayImages.
     */
    public void onPrepared(MediaPlayer mp) {
        controller.setMediaPlayer(this);
        controller.setAnchorView((FrameLayout) findViewById(R.id.videoSurfaceContainer));
        player.start();
        player.seekTo(progress);

    }



    /**
     * The MediaPlayerControl methods below answer the controller: pausing and seeking are always
     * allowed, buffering is reported as 0, and the rest delegate to player.
     */
    @Override
    public boolean canPause() {

        return true;
    }
    @Override
    public boolean canSeekBackward() {

        return true;
    }

    @Override
    public boolean canSeekForward() {

        return true;
    }


    @Override
    public int getBufferPercentage() {

        return 0;
    }

    /**
     * These calls go straight to player, so they expect a non-null player, which onBackPressed and
     * onDestroy set to null.
     */
    @Override
    public int getCurrentPosition() {

        return player.getCurrentPosition();
    }

    @Override
    public int getDuration() {

        return player.getDuration();
    }


    @Override
    public boolean isPlaying() {

        return player.isPlaying();
    }

    @Override
    public void pause() {
        // pause acts only while playing and does nothing otherwise.
        if (player.isPlaying()) {
            player.pause();
        }
    }
    @Override
    public void seekTo(int i) {
        player.seekTo(i);

    }


    @Override
    public void start() {
        player.start();

    }

    /**
     * Full screen is never reported, and toggleFullScreen reads the display metrics but changes no
     * layout.
     */
    @Override
    public boolean isFullScreen() {

        return false;
    }

    @Override
    public void toggleFullScreen() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
    }





    /**
     * Each thumbnail is a RelativeLayout holding an image and a checkbox, appended to the strip;
     * its index is read after addView, so it is the last position, and the third capture gets 2.
     * That index is tagged as an Integer on the checkbox, for selectedFile, and as a String on the
     * image, for imageClicked, and it matches the frame's position in the sorted framePaths.
     */
    private void addImageView(LinearLayout inHorizontalScrollView)
    {
        imageView = new ImageView(this);
        checkBox = new CheckBox(this);
        relativeLayout = new RelativeLayout(this);
        relativeLayout.addView(imageView);
        relativeLayout.addView(checkBox);
        inHorizontalScrollView.addView(relativeLayout);
        imageView.startAnimation(logoMoveAnimation);
        int idx = inHorizontalScrollView.indexOfChild(relativeLayout);
        imageView.setOnClickListener(imageClicked);
        checkBox.setPadding(5, 0, 0, 0);
        checkBox.setBackground(getResources().getDrawable(R.drawable.check_back));

        checkBox.setOnClickListener(checkBoxclicked);
        checkBox.setTag(idx);
        imageView.setTag(Integer.toString(idx));
        imageView.setPadding(5, 5, 0, 0);
        // The thumbnail is always 200x200 whatever the frame's shape, so a 1920x1080 frame is
        // squeezed to a square.
        bmFrame2 = Bitmap.createScaledBitmap(bmFrame, 200, 200, true);
        imageView.setImageBitmap(bmFrame2);
        // The scroll is posted 100 ms later so the strip has laid out the new child before
        // scrolling to its right end, where the newest thumbnail sits.
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
            }
        }, 100L);
    }

    // opens the tapped frame in DisplayImages
    View.OnClickListener imageClicked = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            // The String tag is parsed back to the strip index and passed to DisplayImages as the
            // "pos" extra.
            String indexs = (String) v.getTag();
            // The position is stored in progress, and onPrepared seeks back to it once onResume
            // has set up a new player.
            progress = player.getCurrentPosition();
            // reset drops the prepared video; onResume sees playerReset and builds a new player on
            // the same surface.
            player.reset();
            playerReset = true;
            Intent intent = new Intent(VideoViews.this, DisplayImages.class);
            Bundle bundle = new Bundle();
            bundle.putInt("pos", Integer.parseInt(indexs));
            intent.putExtras(bundle);
            startActivity(intent);
        }
    };
    View.OnClickListener checkBoxclicked = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            // The tag is the Integer index set in addImageView.
            int indexs = (int) v.getTag();
            checked = ((CheckBox) v).isChecked();
            if (checked)
                selectedFile.add(indexs);
            else
            {
                // The position is looked up by value first, because selectedFile.remove with an
                // int argument removes by position; with [3, 1], unchecking 1 finds position 1 and
                // removes that entry.
                int i = selectedFile.indexOf(indexs);
                if (i >= 0)
                {
                    selectedFile.remove(i);
                }
            }
        }
    };

    /**
     * Scrolls the strip to an offset that fits whole thumbnails: a 1080 px screen with 270 px
     * children fits 4, and a 1500 px container gives (1500 - 4*270) / 2 = 210. It needs a laid-out
     * first child with non-zero width, or the division fails.
     */
    private void autoScroll() {
        DisplayMetrics displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
        int widthScreen = displayMetrics.widthPixels; // Get devize width
        int widthContainer = inHorizontalScrollView.getWidth(); // get width of parent layout
        int widthChild = inHorizontalScrollView.getChildAt(0).getWidth(); // get width of first child view
        int nbChildInScreen = widthScreen / widthChild; // get number of child displays on screen
        int positionLeftWidth = (widthContainer - widthChild * nbChildInScreen) / 2; // get left offset
        scrollView.smoothScrollTo(positionLeftWidth, 0); // do on HorizontalScrollView

    }


    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (animation == animFadein) {
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }


    /**
     * Writes the bitmap as a quality-100 JPEG into GAGGU named "Image-<ratios>_<timestamp>.jpg";
     * mkdirs changes nothing when the folder exists.
     */
    private void saveBitmap1(Bitmap finalBitmap) {

        String root = Environment.getExternalStorageDirectory().toString()+"/GAGGU/";
        File myDir = new File(root);

        myDir.mkdirs();
        // The timestamp goes down to the millisecond, so each capture gets its own name.
        SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMdd'T'HHmmssSSS");
        String timeStamp = timeStampFormat.format(new Date());

        String fname = "Image-"+ratios+"_"+timeStamp+ ".jpg";
        File file = new File (myDir, fname);
        FileOutputStream out = null;
        // Write failures are only logged, and the finally block closes the stream even when
        // compress throws.
        try {
            out = new FileOutputStream(file);
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // The player and the banner view are released, then nulled so no later callback reuses
        // them.
        if (player != null){
            player.stop(); player.release(); player = null;
        }
        if(bannerAdmob!=null){
            bannerAdmob.destroy(); bannerAdmob = null;
        }
    }

    /* Banner Ads */
    private void loadBanner(){

        // The banner source is chosen in order: an image URL wins, otherwise an AdMob code,
        // otherwise the layout is hidden; it gets 24 px padding above and below.
        bannerLayout = findViewById(R.id.adView);
        bannerLayout.setBackgroundColor(Color.WHITE);
        bannerLayout.setPadding(0,24,0,24);


        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);



        if(str_BimgUrl.equals("")){
            if(str_BAdmob.equals("")){
                bannerLayout.setVisibility(View.INVISIBLE);
            }else{  // Google Admob Banner
                loadBannerAdmob();
            }
        }else{ // Image Banner
            bannerImageView = new ImageView(this);
            // The download runs on a worker thread, because network access on the main thread
            // throws NetworkOnMainThreadException; it sets the image on the view, which is added
            // at once.
            Thread mThread = new Thread(){
                @Override
                public void run() {
                    try {
                        URL url = new URL(str_BimgUrl);
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.setDoInput(true);
                        conn.connect();
                        InputStream is = conn.getInputStream();
                        bannerBitmap = BitmapFactory.decodeStream(is);
                        is.close();
                        conn.disconnect();
                        // decodeStream returns null for content that is not an image: nothing to show then.
                        if (bannerBitmap == null) return;

                        // The bitmap's pixel size is treated as dp and scaled by display density,
                        // so a 320x50 image at density 3.0 becomes 960x150.
                        int widthA = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,bannerBitmap.getWidth(), getResources().getDisplayMetrics());
                        int heightA = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,bannerBitmap.getHeight(), getResources().getDisplayMetrics());
                        bannerBitmap = Bitmap.createScaledBitmap(bannerBitmap,widthA,heightA, true);
                        // setImageBitmap must run on the UI thread, so the scaled bitmap is posted
                        // there from the download thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                bannerImageView.setImageBitmap(bannerBitmap);
                            }
                        });


                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            };
            mThread.start();
            // The ImageView is added before its image arrives and stays empty if the download
            // fails.
            bannerLayout.addView(bannerImageView);

            // App Smart Open Type check
            PackageManager packageManager = getPackageManager();
            Intent launchIntent = null;
            if(!str_BlinkType.equals("")){
                // getLaunchIntentForPackage returns null when that package is not installed.
                // launchIntent is null in that case, which drops the click target to the plain
                // ACTION_VIEW branch.
                launchIntent = packageManager.getLaunchIntentForPackage(str_BlinkType);
            }

            try {
                String smartlinkPackage = "";
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                // A link type that is set, not "default", installed, but none of the four switch
                // cases leaves smartlinkPackage empty, and then no click listener is attached.
                if(str_BlinkType != null && !str_BlinkType.equals("") && !str_BlinkType.equals("default") && launchIntent != null){
                    switch (str_BlinkType) {
                        case "net.daum.android.daum":
                            smartlinkPackage = "net.daum.android.daum";
                            break;
                        case "com.nhn.android.search":
                            smartlinkPackage = "com.nhn.android.search";
                            break;
                        case "com.sec.android.app.sbrowser":
                            smartlinkPackage = "com.sec.android.app.sbrowser";
                            break;
                        case "com.android.chrome":
                            smartlinkPackage = "com.android.chrome";
                            break;
                    }
                    // In the naverUrl branch the link is URL-encoded into a custom scheme URI and
                    // no package is set; the other three branches set the link as data and pin the
                    // intent to their package with setPackage.
                    if(smartlinkPackage.equals("com.nhn.android.search")){
                        final String naverUrl = "naversearchapp://inappbrowser?url=" + URLEncoder.encode(str_BlinkUrl, "UTF-8") + "&target=new&version=6";
                        bannerImageView.setOnClickListener(new View.OnClickListener() { // 클릭시 이동
                            @Override
                            public void onClick(View v) {
                                intent.setData(Uri.parse(naverUrl));
                                // FLAG_ACTIVITY_NEW_TASK is required because the activity is
                                // started from the application context, not from an Activity.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                getApplicationContext().startActivity(intent);
                            }
                        });
                    }else if(smartlinkPackage.equals("net.daum.android.daum")){
                        bannerImageView.setOnClickListener(new View.OnClickListener() { // 클릭시 이동
                            @Override
                            public void onClick(View v) {
                                intent.setData(Uri.parse(str_BlinkUrl));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setPackage("net.daum.android.daum");
                                getApplicationContext().startActivity(intent);
                            }
                        });
                    }else if(smartlinkPackage.equals("com.sec.android.app.sbrowser")){
                        bannerImageView.setOnClickListener(new View.OnClickListener() { // 클릭시 이동
                            @Override
                            public void onClick(View v) {
                                intent.setData(Uri.parse(str_BlinkUrl));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setPackage("com.sec.android.app.sbrowser");
                                getApplicationContext().startActivity(intent);
                            }
                        });
                    }else if(smartlinkPackage.equals("com.android.chrome")){
                        bannerImageView.setOnClickListener(new View.OnClickListener() { // 클릭시 이동
                            @Override
                            public void onClick(View v) {
                                intent.setData(Uri.parse(str_BlinkUrl));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setPackage("com.android.chrome");
                                getApplicationContext().startActivity(intent);
                            }
                        });
                    }
                }else{
                    // Fallback for an empty, "default" or uninstalled link type: a plain
                    // ACTION_VIEW of the link, which the system routes to any matching handler.
                    bannerImageView.setOnClickListener(new View.OnClickListener() { // 클릭시 이동
                        @Override
                        public void onClick(View v) {
                            intent.setData(Uri.parse(str_BlinkUrl));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getApplicationContext().startActivity(intent);
                        }
                    });
                }
            }catch (Exception e){
                // URLEncoder.encode declares UnsupportedEncodingException; that and anything else
                // thrown while attaching listeners are only logged.
                e.printStackTrace();
            }
        }
    }


    /**
     * Picks one AdMob banner code at random from the comma-separated list, the same way onCreate
     * does for the interstitial, and requests a smart banner.
     */
    private void loadBannerAdmob(){
        String admob_code = "";
        String[] admob_spl = str_BAdmob.split(",");
        List<String> admob_arr = new ArrayList<String>();
        for(int i = 0;i<admob_spl.length;i++){admob_arr.add(admob_spl[i].trim());}
        Collections.shuffle(admob_arr);
        if(admob_arr.size()>0){admob_code = admob_arr.get(0);}
        bannerAdmob = new AdView(this);
        bannerAdmob.setAdSize(AdSize.SMART_BANNER);
        bannerAdmob.setAdUnitId(admob_code);
        bannerAdmob.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // onAdLoaded can fire again on later refreshes; the parent check adds the view
                // only once, since adding a view that already has a parent throws
                // IllegalStateException.
                if (bannerAdmob.getParent() == null) bannerLayout.addView(bannerAdmob);
            }
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // A failed load hides the whole banner layout.
                bannerLayout.setVisibility(View.INVISIBLE);
            }
        });

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("")
                .build();
        bannerAdmob.loadAd(adRequest);
    }
    /* Banner Ads */
}
