/*
 * Lists the device's video albums (MediaStore buckets) and opens the chosen album in
 * AlbumWiseVideos. onCreate first builds a banner from shared preferences: either a downloaded
 * image with a click link, or an AdMob view, or a hidden area. It then makes sure read-storage
 * permission is granted and starts LoadAlbum. That background task queries one row per bucket,
 * counts each bucket's videos and appends the albums to arrayListAlbums. setData then binds the
 * list on the UI thread. The field bucket is shared state, written both by photoCountByAlbum and
 * by onItemClick.
 */
package com.elnevo.videotoimageconverter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VideoAlbumList extends AppCompatActivity  implements AdapterView.OnItemClickListener{

    public static final String FAKE_PIN = "MyPreferenceFileFakePin";
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    public static final int MULTIPLE_PERMISSIONS = 10;
    public static final String PREFS_NAME = "MyPreferenceFile";
    String varfinal;
    /**
     * Static reference to the most recently created instance of this activity; it is assigned in
     * onCreate.
     */
    public static Activity val;
    String pathtosend,fakepass,pass;
    /**
     * call_permissions checks each entry in this order and requests only the ones not yet granted.
     */
    String[] permissions= new String[]{
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE};

    SharedPreferences sharedPref;

    private Toolbar toolbar;
    private ListView lvPhotoAlbum;
    private VideoAlbumAdapter adapterPhotoAlbum;
    /**
     * Filled by LoadAlbum on the background thread and read on the UI thread only after
     * doInBackground has finished. It is only ever appended to.
     */
    private ArrayList<GalleryPhotoAlbum> arrayListAlbums;
    private List<Video> cursorData;
    String sceen="off";
    boolean onback=true;
    private Cursor mPhotoCursor = null;
    boolean checkuu=true;
    /**
     * Last bucket name written, either during counting in photoCountByAlbum or when an album is
     * clicked.
     */
    String bucket;
    final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 100;
    ProgressDialog mDialog;
    private LinearLayout bannerLayout;
    /**
     * Banner settings from shared preferences. An empty string means the setting is absent;
     * loadBanner picks its mode from these values.
     */
    private String str_BAdmob = "", str_BimgUrl = "", str_BlinkUrl =  "", str_BlinkType =  "";
    private AdView bannerAdmob = null;
    private ImageView bannerImageView = null;
    private Bitmap bannerBitmap;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_album_list);

        sharedPref = this.getSharedPreferences("videotoimageconverter", Context.MODE_PRIVATE);
        str_BAdmob = sharedPref.getString("banner_admob", "");
        str_BimgUrl = sharedPref.getString("banner_img_url", "");
        str_BlinkUrl = sharedPref.getString("banner_link_url", "");
        str_BlinkType = sharedPref.getString("banner_link_type", "");
        // Must run after setContentView, because loadBanner looks up the adView layout in the
        // inflated content.
        loadBanner();

        val=this;

        lvPhotoAlbum = findViewById(R.id.listViewAlbum);


        toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(R.string.video_list);

        ActionBar actionBar = getSupportActionBar();
        if(actionBar!=null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        arrayListAlbums = new ArrayList<>();

        lvPhotoAlbum.setOnItemClickListener(this);

        // From API 23 read access is a runtime permission, so loading waits for it. Below that it
        // is granted at install time and loading starts at once.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if(checkPermission()) {

                new LoadAlbum().execute();
            } else {

                // Loading then starts from onRequestPermissionsResult once the user answers.
                call_permissions();
            }
        }else {

            new LoadAlbum().execute();
        }
    }

    /**
     * Only READ_EXTERNAL_STORAGE is checked here, even though call_permissions requests both
     * entries. LOLLIPOP_MR1 is API 22, so the check applies from API 23.
     */
    private boolean checkPermission() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            int result2 = ContextCompat.checkSelfPermission(VideoAlbumList.this, android.Manifest.permission.READ_EXTERNAL_STORAGE);
            return result2 == PackageManager.PERMISSION_GRANTED;
        } else {
            return true;
        }
    }

    @Override
    public void onResume() {

        super.onResume();
        // The AdView is null in image or hidden banner mode, so the lifecycle calls are forwarded
        // only when the AdMob mode created it.
        if (bannerAdmob != null) { bannerAdmob.resume(); }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (bannerAdmob != null) { bannerAdmob.pause(); }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The field is cleared after destroy so that later lifecycle calls skip the destroyed
        // view.
        if (bannerAdmob != null) { bannerAdmob.destroy(); bannerAdmob = null; }
    }

    /**
     * This is only reached when read access is not granted, so the list always holds
     * READ_EXTERNAL_STORAGE first. Example: read denied and write granted gives the request
     * [READ_EXTERNAL_STORAGE].
     */
    private void call_permissions() {

        List<String> listPermissionsNeeded = new ArrayList<>();

        for (String p:permissions)
        {
            int result = ContextCompat.checkSelfPermission(getApplicationContext(), p);
            if (result != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(p);
            }
        }

        if (!listPermissionsNeeded.isEmpty())
        {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),MULTIPLE_PERMISSIONS );
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,String permissions[], int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode)
        {
            case MULTIPLE_PERMISSIONS:

                // grantResults[0] matches the first requested permission, which is the read
                // permission. An empty result (interrupted request) or a denial closes the
                // activity.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    new LoadAlbum().execute();
                } else {
                    finish();
                }
                break;

        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_video_album_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()){

            case android.R.id.home:
                onBackPressed();
                return true;

            case R.id.action_settings:
                // The settings fragment replaces the whole content area and goes on the back
                // stack, so Back returns to the album list.
                getFragmentManager().beginTransaction().replace(android.R.id.content, new Preferenceactivity()).addToBackStack(null).commit();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }


    /**
     * Runs the album query off the UI thread. onPreExecute and onPostExecute bracket it on the UI
     * thread with a progress dialog.
     */
    public class LoadAlbum extends AsyncTask<String,Void,String>{


        @Override
        protected String doInBackground(String... strings) {

            final String[] PROJECTION_BUCKET = {
                    MediaStore.Video.Media.BUCKET_ID,
                    MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                    MediaStore.Video.Media.DATE_TAKEN,
                    MediaStore.Video.Media.DATA
            };

            // Closes the selection and appends a GROUP BY so each bucket is returned once
            final String BUCKET_GROUP_BY = "1) GROUP BY 1,(2";
            // Orders the groups by each bucket's newest video, so the album with the most recent
            // video comes first.
            final String BUCKET_ORDER_BY = "MAX(datetaken) DESC";

            Uri videosUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            Cursor cur = getContentResolver().query(videosUri, PROJECTION_BUCKET, BUCKET_GROUP_BY, null, BUCKET_ORDER_BY);
            if (cur.moveToFirst()) {
                String bucket;
                String date;
                String data;
                long bucketId;
                // These Images constants name the same columns as the Video constants in the
                // projection.
                int bucketColumn = cur.getColumnIndex(Images.Media.BUCKET_DISPLAY_NAME);
                int dateColumn = cur.getColumnIndex(Images.Media.DATE_TAKEN);
                int dataColumn = cur.getColumnIndex(Images.Media.DATA);
                int idColumn = cur.getColumnIndex(Images.ImageColumns._ID);
                int bucketIdColumn = cur.getColumnIndex(Images.ImageColumns.BUCKET_ID);
                do {
                    bucket = cur.getString(bucketColumn);
                    date = cur.getString(dateColumn);
                    data = cur.getString(dataColumn);
                    // The bucket id is read as an int and widened to long for the album object.
                    bucketId = cur.getInt(bucketIdColumn);

                    // Rows without a bucket display name are skipped and never become albums.
                    if (bucket != null && bucket.length() > 0) {

                        GalleryPhotoAlbum objAlbum = new GalleryPhotoAlbum();
                        objAlbum.setBucketId(bucketId);
                        objAlbum.setBucketName(bucket);
                        objAlbum.setDateTaken(date);
                        objAlbum.setData(data);
                        // Runs one more query per album on this background thread, and it also
                        // overwrites the field bucket.
                        int videoCount = photoCountByAlbum(bucket);
                        objAlbum.setTotalCount(videoCount);
                        arrayListAlbums.add(objAlbum);


                    }
                } while (cur.moveToNext());
            }
            cur.close();
            // The result is unused; onPostExecute receives null.
            return null;
        }

        @Override
        protected void onPreExecute() {
            // The dialog cannot be cancelled, so the screen stays blocked until onPostExecute
            // dismisses it.
            mDialog = new ProgressDialog(VideoAlbumList.this);
            mDialog.setMessage(getResources().getString(R.string.loading_vid_album));
            mDialog.setCancelable(false);
            mDialog.show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String s) {

            setData();

            // dismiss can throw IllegalArgumentException when the dialog's window is no longer
            // attached, for example after the activity has gone away. Every exception is
            // swallowed, and the field is cleared in all cases.
            try{
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            }catch (IllegalArgumentException ignored) {}
            catch (Exception ignored) {}
            finally { mDialog = null; }

            super.onPostExecute(s);

        }

    }

    /**
     * Counts the videos whose bucket display name equals bucketName. The match is by name, not
     * bucket id, so buckets sharing a name report the same combined count. Returns 0 when there
     * are no rows or when the query throws.
     */
    public int photoCountByAlbum(String bucketName) {
        Cursor mPhotoCursor = null;
        try {

            bucket = bucketName;
            String searchParams = "bucket_display_name = ?";


            // This local cursor shadows the field of the same name.
            mPhotoCursor = getContentResolver().query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, searchParams, new String[]{bucket}, "datetaken DESC");


            // Example: three matching videos give a count of 3, which is returned after the cursor
            // is closed.
            if (mPhotoCursor.getCount() > 0) {

                int count = mPhotoCursor.getCount();
                mPhotoCursor.close();
                return count;

            }

            mPhotoCursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Covers the path where an exception skipped the close calls above.
        if (mPhotoCursor != null) {
            mPhotoCursor.close();
        }
        return 0;
    }

    /**
     * Binds only when at least one album was found; an empty result leaves the list without an
     * adapter. The first call creates the adapter, and later calls reuse it with the same list.
     */
    private void setData(){
        if (arrayListAlbums.size() > 0) {
            if(adapterPhotoAlbum == null){
                adapterPhotoAlbum = new VideoAlbumAdapter(this);
            }else {
                adapterPhotoAlbum.notifyDataSetChanged();
            }
            adapterPhotoAlbum.setData(arrayListAlbums);

            lvPhotoAlbum.setAdapter(adapterPhotoAlbum);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // position indexes arrayListAlbums directly, the same list that setData handed to the
        // adapter.
        bucket=arrayListAlbums.get(position).getBucketName();

        onback=false;
        sceen="on";

        Intent in=new Intent(VideoAlbumList.this,AlbumWiseVideos.class);
        // The key contains a space, and the receiving activity has to read it with exactly this
        // key.
        in.putExtra("Bucket name",bucket);

        Bundle extras = new Bundle();
        extras.putString("passingvariable2", varfinal);
        in.putExtras(extras);
        System.out.println(bucket);
        startActivity(in);
        System.out.println(bucket);


    }


    /**
     * The image URL takes priority, then the AdMob unit list. With neither set the area is hidden;
     * INVISIBLE keeps its space in the layout. The padding values are in pixels.
     */
    private void loadBanner() {
        bannerLayout = findViewById(R.id.adView);
        bannerLayout.setBackgroundColor(Color.WHITE);
        bannerLayout.setPadding(0, 24, 0, 24);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);


        if (str_BimgUrl.equals("")) {
            if (str_BAdmob.equals("")) {
                bannerLayout.setVisibility(View.INVISIBLE);
            } else {
                loadBannerAdmob();
            }
        } else {

            bannerImageView = new ImageView(this);
            // The download runs on its own thread because network access on the main thread
            // throws; the thread sets the image on the view, which is added at once.
            Thread mThread = new Thread() {
                @Override
                public void run() {
                    try {
                        URL newurl = new URL(str_BimgUrl);
                        HttpURLConnection connection = (HttpURLConnection) newurl.openConnection();
                        connection.setDoInput(true);
                        connection.connect();
                        InputStream mInputStream = connection.getInputStream();
                        bannerBitmap = BitmapFactory.decodeStream(mInputStream);
                        mInputStream.close();
                        connection.disconnect();
                        // decodeStream returns null for content that is not an image: nothing to show then.
                        if (bannerBitmap == null) return;
                        // The bitmap's pixel size is treated as dp, so it grows with screen
                        // density. Example: 320x50 at density 2.0 becomes 640x100.
                        int widthA = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, bannerBitmap.getWidth(), getResources().getDisplayMetrics());
                        int heightA = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, bannerBitmap.getHeight(), getResources().getDisplayMetrics());
                        bannerBitmap = Bitmap.createScaledBitmap(bannerBitmap, widthA, heightA, true);
                        // Views may only be changed on the main thread, so the decoded bitmap is
                        // posted back to it.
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
            // The view is attached right away and stays empty until the download thread sets its
            // bitmap.
            bannerLayout.addView(bannerImageView);

            // launchIntent is non-null only when the link type names an installed package that has
            // a launcher entry.
            final PackageManager packageManager = getPackageManager();
            Intent launchIntent = null;
            if (!str_BlinkType.equals("")) {
                launchIntent = packageManager.getLaunchIntentForPackage(str_BlinkType);
            }
            try {
                String smartlinkPackage = "";
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                // This branch runs when the link type is an installed package other than
                // "default". Only the four listed packages get a click listener; for any other
                // installed package smartlinkPackage stays empty and the banner gets no listener.
                if(str_BlinkType != null && !str_BlinkType.equals("") && !str_BlinkType.equals("default") && launchIntent != null) {
                    switch (str_BlinkType) {
                        case "com.nhn.android.search":
                            smartlinkPackage = "com.nhn.android.search";
                            break;
                        case "net.daum.android.daum":
                            smartlinkPackage = "net.daum.android.daum";
                            break;
                        case "com.sec.android.app.sbrowser":
                            smartlinkPackage = "com.sec.android.app.sbrowser";
                            break;
                        case "com.android.chrome":
                            smartlinkPackage = "com.android.chrome";
                            break;
                    }
                    if (smartlinkPackage.equals("com.nhn.android.search")) {
                        // For this package the link is URL-encoded into that app's own scheme URI
                        // instead of being opened directly. encode with a charset name declares
                        // UnsupportedEncodingException, which the surrounding try handles.
                        final String naverUrl = "naversearchapp://inappbrowser?url=" + (URLEncoder.encode(str_BlinkUrl, "UTF-8")) + "&target=new&version=6";
                        bannerImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                intent.setData(Uri.parse(naverUrl));
                                // Starting an activity from the application context rather than
                                // from an activity requires FLAG_ACTIVITY_NEW_TASK.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                getApplicationContext().startActivity(intent);
                            }
                        });
                    } else if (smartlinkPackage.equals("net.daum.android.daum")) {
                        bannerImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                intent.setData(Uri.parse(str_BlinkUrl));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // setPackage pins the view intent to that app, so the chooser does
                                // not appear.
                                intent.setPackage("net.daum.android.daum");
                                getApplicationContext().startActivity(intent);
                            }
                        });
                    } else if (smartlinkPackage.equals("com.sec.android.app.sbrowser")) {
                        bannerImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                intent.setData(Uri.parse(str_BlinkUrl));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setPackage("com.sec.android.app.sbrowser");
                                getApplicationContext().startActivity(intent);
                            }
                        });
                    } else if (smartlinkPackage.equals("com.android.chrome")) {
                        bannerImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                intent.setData(Uri.parse(str_BlinkUrl));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setPackage("com.android.chrome");
                                getApplicationContext().startActivity(intent);
                            }
                        });
                    }
                } else {
                    // Without a pinned package the system picks the handler for the link. This
                    // also covers a named package that is not installed.
                    bannerImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            intent.setData(Uri.parse(str_BlinkUrl));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getApplicationContext().startActivity(intent);
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Takes the comma-separated unit ids, trims them and shuffles them, then uses the first one.
     * Example: "a, b" yields either "a" or "b" at random on each creation.
     */
    private void loadBannerAdmob() {
        String admob_code = "";
        String[] admob_spl = str_BAdmob.split(",");
        List<String> admob_arr = new ArrayList<>();
        for(int i = 0; i < admob_spl.length; i++) { admob_arr.add(admob_spl[i].trim()); }
        Collections.shuffle(admob_arr);
        if(admob_arr.size() > 0) { admob_code = admob_arr.get(0); }

        // The AdView is not attached until onAdLoaded runs. onResume, onPause and onDestroy
        // forward the lifecycle to it.
        bannerAdmob = new AdView(this);
        bannerAdmob.setAdSize(AdSize.SMART_BANNER);
        bannerAdmob.setAdUnitId(admob_code);
        bannerAdmob.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The view is added once the first ad arrives (a refresh reloads it in place), so
                // a failed load leaves the banner area without an ad view.
                if (bannerAdmob.getParent() == null) bannerLayout.addView(bannerAdmob);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // A failed load hides the banner area but keeps its space, since the visibility is
                // INVISIBLE.
                bannerLayout.setVisibility(View.INVISIBLE);
            }
        });
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("").build();
        bannerAdmob.loadAd(adRequest);
    }

}
