/*
 * Lists the videos of one media-store bucket, named by the "Bucket name" intent extra, and opens a
 * tapped video in VideoViews. onCreate reads banner settings from shared preferences and builds
 * the banner, then starts LoadData. LoadData queries the video rows on a background thread behind
 * a progress dialog, builds Video objects into the static videoList, and then binds a
 * VideoListAdapter to the list view. Each row shows a title, a duration formatted by timeconvert
 * and a Glide-loaded frame. The banner is a downloaded image that opens a link, an AdMob banner
 * picked at random from a comma-separated list of ad unit ids, or hidden when neither is
 * configured.
 */
package com.elnevo.videotoimageconverter;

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
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AlbumWiseVideos extends AppCompatActivity {
    ListView album_wise_gridview;
    /**
     * Set to the instance being created in onCreate; nothing in this class clears it.
     */
    public static Activity awv;
    String selectedBucket;
    Toolbar toolbar;

    /**
     * Static and replaced twice per launch, in onCreate and again in LoadData.doInBackground; the
     * adapter gets whichever list exists when onPostExecute runs.
     */
    static ArrayList<Video> videoList;
    /**
     * Set on each row tap to the tapped video's file path, then passed to VideoViews as the
     * "videopath" extra.
     */
    static String path = null;
    /**
     * Position of the most recently tapped row.
     */
    int ps;
    Thumbloader thumbload;
    VideoListAdapter videoListAdapter;

    // for banner ad
    private String str_BAdmob = "";
    /**
     * Stays null unless loadBannerAdmob runs, and is reset to null in onDestroy; the lifecycle
     * methods check for null before forwarding to it.
     */
    private AdView bannerAdmob=null;
    /**
     * A non-empty value selects the image banner, which takes precedence over AdMob even when both
     * are set.
     */
    private String str_BimgUrl = "";
    private String str_BlinkUrl = "";
    /**
     * Holds a package name, "default" or empty, and chooses which app opens the banner link.
     */
    private String str_BlinkType = "";
    private Bitmap bannerBitmap;
    private LinearLayout bannerLayout;
    private ImageView bannerImageView=null;
    SharedPreferences sharedPref;
    // end banner ad

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_wise_videos);
        // for banner ad
        sharedPref = getSharedPreferences("videotoimageconverter", Context.MODE_PRIVATE);
        // Each key defaults to the empty string, which loadBanner treats as not configured.
        str_BAdmob = sharedPref.getString("banner_admob", "");
        str_BimgUrl = sharedPref.getString("banner_img_url", "");
        str_BlinkUrl = sharedPref.getString("banner_link_url", "");
        str_BlinkType = sharedPref.getString("banner_link_type", "");
        // Must come after setContentView, because loadBanner looks up the adView layout.
        loadBanner();
        // end banner ad
        awv = this;
        album_wise_gridview = findViewById(R.id.album_wise_images_gridview);
        toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(R.string.video_list);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        album_wise_gridview.setItemsCanFocus(true);
        thumbload = new Thumbloader();
        Bundle extras = getIntent().getExtras();
        // The activity must be started with this extra; getExtras returns null otherwise and this
        // line throws.
        selectedBucket = extras.getString("Bucket name");
        videoList = new ArrayList<Video>();
        // The query runs off the main thread; the adapter is only attached once it finishes.
        new LoadData().execute();
    }

    @Override
    public void onResume() {
        super.onResume();

        // for banner ad
        if (bannerAdmob != null) {
            // Forwarded only when an AdMob banner exists; with the image banner or no banner there
            // is nothing to resume.
            bannerAdmob.resume();
        }
        // end banner ad

    }
    @Override
    public void onPause() {

        super.onPause();

        // for banner ad
        if (bannerAdmob != null) {
            bannerAdmob.pause();
        }
        // end banner ad

    }
    @Override
    public void onDestroy() {

        super.onDestroy();
        // for banner ad
        if (bannerAdmob != null) {
            bannerAdmob.destroy();
            // Cleared so any later lifecycle call skips the destroyed view.
            bannerAdmob=null;
        }
        // end banner ad


    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // No menu is inflated here.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        switch (item.getItemId()) {
            // These two ids are consumed with no action.
            case R.id.action_settings:
                return true;
            case R.id.action_user:
                return true;
            case android.R.id.home:
                // app icon in action bar clicked
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Each unit is taken modulo the next larger one, e.g. 3,723,000 ms is 1 h 2 min 3 s and gives
     * "01:02:03"; hours are taken modulo 24, so 90,000,000 ms (25 h) shows "01:00:00".
     */
    public String timeconvert(long value) {
        int hrs = (int) (TimeUnit.MILLISECONDS.toHours(value)) % 24;
        int min = (int) (TimeUnit.MILLISECONDS.toMinutes(value)) % 60;
        int sec = (int) (TimeUnit.MILLISECONDS.toSeconds(value)) % 60;
        return String.format("%02d:%02d:%02d", hrs, min, sec);
    }

    /**
     * onPreExecute shows the dialog on the UI thread, doInBackground fills videoList, and
     * onPostExecute dismisses the dialog and binds the adapter; the String result is always null.
     */
    public class LoadData extends AsyncTask<String, Void, String> {
        private ProgressDialog mDialog;

        @Override
        protected String doInBackground(String... params) {
            try {

                String bucketName = selectedBucket;
                String bucket = bucketName;
                // Matches the bucket display name exactly; the name is bound as a selection
                // argument, so quotes in it need no escaping.
                String searchParams = MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " = ?";
                String[] searchArgs = {String.valueOf(bucket)};
                Uri url = Uri.parse(new File(bucket).getAbsolutePath());
                // A fresh list replaces the one made in onCreate, so the adapter sees only this
                // query's rows.
                videoList = new ArrayList<Video>();
                Context con =AlbumWiseVideos.this;
                // Video reads these columns from the cursor's current row.
                String[] mediaColumns = {MediaStore.Video.Media._ID, MediaStore.Video.Media.TITLE, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DATA, MediaStore.Video.Media.MIME_TYPE, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.DATA};
                // Newest first by DATE_TAKEN, which is also the order of rows in the list.
                String orderBy = MediaStore.Video.Media.DATE_TAKEN + " DESC";
                String[] thumbColumns = {MediaStore.Video.Thumbnails.DATA};
                Cursor mediaCursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mediaColumns, searchParams, searchArgs, orderBy);
                // A null cursor leaves the list empty, so the adapter shows no rows.
                if (mediaCursor != null) {
                    // moveToFirst returns false for an empty result, which skips the loop.
                    if (mediaCursor.moveToFirst()) {
                        do {
                            int id = mediaCursor.getInt(mediaCursor.getColumnIndex(MediaStore.Video.Media._ID));
                            // The selection picks this video's thumbnail rows; the cursor is
                            // handed to Video and closed right after, so Video must read what it
                            // needs inside its constructor.
                            Cursor thumbCursor = getContentResolver().query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, thumbColumns, MediaStore.Video.Thumbnails.VIDEO_ID + " = ?", new String[]{String.valueOf(id)}, null);
                            Video video = new Video(mediaCursor, thumbCursor, con);
                            // Videos are appended in cursor order.
                            videoList.add(video);
                            thumbCursor.close();

                        } while (mediaCursor.moveToNext());
                    }
                    // Closed only after the last row has been read.
                    mediaCursor.close();

                }
            } catch (Exception e) {
                // Any exception stops the loop; videos added before it stay in the list and are
                // still shown.
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            try {

                // Built on the UI thread before doInBackground starts; setCancelable(false) keeps
                // the back key from dismissing it during the query.
                mDialog = new ProgressDialog(AlbumWiseVideos.this);
                mDialog.setMessage(getResources().getString(R.string.loading_videos));
                mDialog.setCancelable(false);
                mDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }


        @Override
        protected void onPostExecute(String result) {
            try {

                // The adapter wraps the same list object that doInBackground filled.
                mDialog.cancel();
                videoListAdapter = new VideoListAdapter(AlbumWiseVideos.this, videoList);
                album_wise_gridview.setAdapter(videoListAdapter);
                // Forces rows already on screen to be redrawn with the new adapter.
                album_wise_gridview.invalidateViews();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }


    /**
     * Fills in a thumbnail for each video in order and refreshes the list after each one; it reads
     * videoList and videoListAdapter, so it must only run after LoadData has set the adapter.
     */
    class Thumbloader extends AsyncTask<Void, Void, Void> {
        /**
         * Holds the most recent thumbnail and is overwritten on each pass of the loop.
         */
        Bitmap cover;

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
            // Runs on the UI thread after each publishProgress, so the list refreshes once per
            // video.
            videoListAdapter.notifyDataSetChanged();

        }

        @Override
        protected Void doInBackground(Void... params) {
            for (int i = 0; i < videoList.size(); i++) {
                int videoId = videoList.get(i).getid();
                // Fetches the media store's small thumbnail for the video id and stores it on the
                // Video.
                cover = MediaStore.Video.Thumbnails.getThumbnail(getContentResolver(), videoId, MediaStore.Video.Thumbnails.MINI_KIND, null);
                videoList.get(i).setThumb(cover);
                publishProgress();
            }

            return null;
        }

    }

    /**
     * getItemId returns the position, so ids shift whenever the list order changes.
     */
    public class VideoListAdapter extends BaseAdapter {
        private final Context context;
        private final ArrayList<Video> videoList;
        RelativeLayout rl;

        public VideoListAdapter(Context context, ArrayList<Video> videoList) {

            this.context = context;
            // Keeps a reference to the caller's list, so later changes to it appear after
            // notifyDataSetChanged.
            this.videoList = videoList;

        }

        @Override
        public int getCount() {
            return videoList.size();
        }

        @Override
        public Object getItem(int position) {
            return videoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            {
                ViewHolder viewHolder;
                // A row view is inflated only when there is no recycled one; its holder is stored
                // as the view's tag.
                if (convertView == null) {
                    viewHolder = new ViewHolder();
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // Inflated with a null parent, so the root layout params of the row layout are
                    // not applied.
                    convertView = inflater.inflate(R.layout.album_wise_video_single, null);
                    viewHolder.title = convertView.findViewById(R.id.title);
                    viewHolder.durations = convertView.findViewById(R.id.durations);
                    viewHolder.thumbnail = convertView.findViewById(R.id.thumbimage);
                    viewHolder.relativeLayout = convertView.findViewById(R.id.ll1);
                    convertView.setTag(viewHolder);

                } else {
                    // A recycled row reuses the holder found when it was first inflated.
                    viewHolder = (ViewHolder) convertView.getTag();
                }
                final Video video = (Video) getItem(position);
                // The listener is set on every bind because a recycled row may now stand for a
                // different position; it captures this call's final position.
                viewHolder.relativeLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        rl = (RelativeLayout) v;

                        // Reads the path from the adapter's own list at the captured position.
                        path = videoList.get(position).getMoviePath();
                        ps=position;
                        Intent i = new Intent(AlbumWiseVideos.this, VideoViews.class);
                        i.putExtra("videopath", path);
                        startActivity(i);
                    }
                });

                // With a null path the thumbnail is not touched, so a recycled row keeps the image
                // it showed before.
                if (video.getMoviePath() != null) {
                    // The stored Bitmap is set first; Glide then loads a 200x200 centre-cropped
                    // image from the file into the same view, with folderplaceholder shown while
                    // it loads.
                    viewHolder.thumbnail.setImageBitmap(video.getThumb());
                    Uri videoUri = Uri.fromFile(new File(video.getMoviePath()));
                    Glide.with(AlbumWiseVideos.this).load(videoUri).override(200, 200).centerCrop().placeholder(getResources().getDrawable(R.drawable.folderplaceholder)).into(viewHolder.thumbnail);
                }
                viewHolder.title.setText(video.getTitle());
                // Duration in milliseconds, shown as hh:mm:ss through timeconvert.
                String times = timeconvert(video.getDuration());
                viewHolder.durations.setText(times);

            }


            return convertView;
        }


        /**
         * Caches the row's looked-up views so findViewById runs once per inflated row.
         */
        class ViewHolder {
            int id;
            TextView title, durations;
            ImageView thumbnail, chotatick, selectimage;
            RelativeLayout relativeLayout;
        }
    }

// for banner ad
    private void loadBanner() {
        // Chooses one banner: image URL set gives the image banner, else an AdMob list gives an
        // AdMob banner, else the area is hidden.
        bannerLayout = findViewById(R.id.adView);
        bannerLayout.setBackgroundColor(Color.WHITE);
        // Padding values are raw pixels, not dp.
        bannerLayout.setPadding(0, 24, 0, 24);
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        if(str_BimgUrl.equals("")) {
            if(str_BAdmob.equals("")) {
                // INVISIBLE keeps the banner's space in the layout, unlike GONE.
                bannerLayout.setVisibility(LinearLayout.INVISIBLE);
            }
            else {
                loadBannerAdmob();
            }
        }
        else {
            // Created on the UI thread so it can be added to the layout right away.
            bannerImageView = new ImageView(AlbumWiseVideos.this);


            // The image is fetched on a separate thread because network calls are not allowed on
            // the main thread; the thread sets it on the view, which is added at once.
            Thread mThread = new Thread() {
                @Override
                public void run() {
                    try {
                        URL url = new URL(str_BimgUrl);
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.setDoInput(true);
                        conn.connect();

                        InputStream is = conn.getInputStream();
                        // bannerBitmap is written on the worker thread and read only inside the
                        // runOnUiThread callback below.
                        bannerBitmap = BitmapFactory.decodeStream(is);
                        is.close();
                        conn.disconnect();
                        // decodeStream returns null for content that is not an image: nothing to show then.
                        if (bannerBitmap == null) return;
                        // Pixel sizes are treated as dp and scaled by screen density, e.g. a
                        // 320x50 image on a density-2.0 screen becomes 640x100 pixels.
                        int widthA = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, bannerBitmap.getWidth(), AlbumWiseVideos.this.getResources().getDisplayMetrics());
                        int heightA = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, bannerBitmap.getHeight(), AlbumWiseVideos.this.getResources().getDisplayMetrics());
                        bannerBitmap = Bitmap.createScaledBitmap(bannerBitmap, widthA, heightA, true);
                        // View changes must happen on the UI thread, so the bitmap is posted
                        // there.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                bannerImageView.setImageBitmap(bannerBitmap);
                            }
                        });
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        // On a network failure the empty image view stays in the layout with no
                        // picture.
                        e.printStackTrace();
                    }
                }
            };
            mThread.start();
            // Added before the download finishes; the picture appears when the thread posts it.
            bannerLayout.addView(bannerImageView);

            PackageManager pm = getPackageManager();

            Intent launchIntent=null;
            // A launch intent is looked up to check whether the named package is installed; if it
            // is missing, launchIntent stays null and the click falls through to the plain view
            // intent.
            if(!str_BlinkType.equals("")){
                launchIntent=pm.getLaunchIntentForPackage(str_BlinkType);

            }
            try {
                String smartlinkPackage="";
                 // Final so the click listeners below can capture it; only its data, flags and
                 // package change per click.
                 final Intent intent = new Intent(Intent.ACTION_VIEW);

                // Taken only when the link type names an installed package and is not "default";
                // anything else uses the plain view intent in the else branch.
                if(str_BlinkType!=null && !str_BlinkType.equals("") && !str_BlinkType.equals("default") && launchIntent!=null){
                    // Only the four listed package names are mapped; any other installed package
                    // leaves smartlinkPackage empty, so none of the branches below sets a click
                    // listener.
                    switch (str_BlinkType) {
                        case "com.nhn.android.search":
                            smartlinkPackage="com.nhn.android.search";
                            break;
                        case "net.daum.android.daum":
                            smartlinkPackage="net.daum.android.daum";
                            break;

                        case "com.sec.android.app.sbrowser":
                            smartlinkPackage="com.sec.android.app.sbrowser";
                            break;

                        case "com.android.chrome":
                            smartlinkPackage="com.android.chrome";
                            break;
                    }

                    if(smartlinkPackage.equals("com.nhn.android.search")){
                        // The link is URL-encoded as UTF-8 so it fits as a query parameter of the
                        // app's own scheme; encode can throw a checked exception, which is caught
                        // below.
                        final String naverUrl="naversearchapp://inappbrowser?url="+ URLEncoder.encode(str_BlinkUrl, "UTF-8")+"&target=new&version=6";
                        bannerImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                intent.setData(Uri.parse(naverUrl));
                                // FLAG_ACTIVITY_NEW_TASK is required because the activity is
                                // started from the application context, not from an activity.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                getApplicationContext().startActivity(intent);
                            }
                        });

                    }

                    else if(smartlinkPackage.equals("net.daum.android.daum")) {
                        bannerImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                intent.setData(Uri.parse(str_BlinkUrl));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // setPackage limits resolution to that one app, so no chooser is
                                // shown.
                                intent.setPackage("net.daum.android.daum");
                                getApplicationContext().startActivity(intent);
                            }
                        });

                    }
                    else if(smartlinkPackage.equals("com.sec.android.app.sbrowser")) {
                        bannerImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                intent.setData(Uri.parse(str_BlinkUrl));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setPackage("com.sec.android.app.sbrowser");
                                getApplicationContext().startActivity(intent);
                            }
                        });

                    }
                    else if(smartlinkPackage.equals("com.android.chrome")) {
                        bannerImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                intent.setData(Uri.parse(str_BlinkUrl));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setPackage("com.android.chrome");
                                getApplicationContext().startActivity(intent);
                            }
                        });

                    }
                }
                else{
                    // No package is set, so the system picks a handler for the URL.
                    bannerImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            intent.setData(Uri.parse(str_BlinkUrl));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getApplicationContext().startActivity(intent);
                        }
                    });

                }
            } catch (Exception e) {
                // Any failure here leaves the image without a click listener.
                e.printStackTrace();
            }
        }
    }

    /**
     * str_BAdmob is a comma-separated list of ad unit ids; one is picked at random, e.g. "a, b"
     * gives ["a", "b"], which is shuffled, and the first entry is used.
     */
    private void loadBannerAdmob() {
        String admob_code="";
        // Each entry is trimmed, so spaces after the commas do not end up in the id.
        String[] admob_spl = str_BAdmob.split(",");
        List<String> admob_arr = new ArrayList<String>();
        for (int i = 0; i < admob_spl.length; i++) {
            admob_arr.add(admob_spl[i].trim());
        }
        Collections.shuffle(admob_arr);
        // A string holding only commas splits into an empty array, which leaves admob_code empty.
        if (admob_arr.size() > 0) {
            admob_code= admob_arr.get(0);
        }
        bannerAdmob = new AdView(this);
        // SMART_BANNER sizes the ad to the screen width.
        bannerAdmob.setAdSize(AdSize.SMART_BANNER);
        bannerAdmob.setAdUnitId(admob_code);
        bannerAdmob.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The ad view is added to the layout after the first ad loads (a refresh reloads
                // it in place), so a failed request leaves nothing in the layout and the area is hidden.
                if (bannerAdmob.getParent() == null) bannerLayout.addView(bannerAdmob);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // A failed load hides the whole banner area; no retry is made here.
                bannerLayout.setVisibility(LinearLayout.INVISIBLE);
            }
        });
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("").build();
        // Loading is asynchronous; the listener above decides whether the view is ever added.
        bannerAdmob.loadAd(adRequest);
    }

    // end banner ad

}
