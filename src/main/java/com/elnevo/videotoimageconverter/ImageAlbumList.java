/*
 * Lists every image folder on shared storage as a scrollable list, shows how many images each
 * holds, and fills a bottom banner from stored settings. onCreate reads the banner settings,
 * builds the banner, then starts LoadAlbum once read permission is held, either at once or from
 * onRequestPermissionsResult. LoadAlbum queries MediaStore off the main thread, fills
 * arrayListAlbums and calls photoCountByAlbum once per folder; onPostExecute then attaches the
 * adapter. Tapping a row opens AlbumWiseImages2 for that folder name, and a 555 result from it is
 * passed back to this activity's own caller as 666.
 */
package com.elnevo.videotoimageconverter;

import android.Manifest;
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
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class ImageAlbumList extends AppCompatActivity {

    RecyclerView rv;
    ProgressDialog mDialog;
    /**
     * Shared by every photoCountByAlbum call; each call points it at a new query, so it only ever
     * holds the cursor of the last album counted.
     */
    private Cursor mPhotoCursor = null;
    /**
     * Filled on the background thread by LoadAlbum and handed by reference to the adapter in
     * onPostExecute, so it must be fully built before setupRecyclerView runs.
     */
    ArrayList<GalleryPhotoAlbum> arrayListAlbums;
    /**
     * Exposes the running instance through a static field; it is set in onCreate and cleared in
     * onDestroy once that instance is finished.
     */
    public static AppCompatActivity imageAlbumList;
    /**
     * Holds the last folder name passed to photoCountByAlbum, used as the query argument there.
     */
    String bucket;
    View view;
    Toolbar toolbar;
    /**
     * Request code sent by call_permissions and matched in onRequestPermissionsResult; both must
     * use the same value.
     */
    public static final int MULTIPLE_PERMISSIONS = 10;
    String[] permissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private LinearLayout bannerLayout;
    private String str_BAdmob = "";
    private String str_BimgUrl = "";
    private String str_BlinkUrl = "";
    private String str_BlinkType = "";
    private AdView bannerAdmob = null;
    private ImageView bannerImageView = null;
    /**
     * Written by the download thread in loadBanner; the view gets it on the
     * main thread through runOnUiThread once it has been scaled.
     */
    private Bitmap bannerBitmap;
    SharedPreferences sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_album_list);

        rv = findViewById(R.id.recyclerview);
        imageAlbumList = ImageAlbumList.this;

        toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(R.string.selectimagetoedit);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }
        sharedPref = getSharedPreferences("videotoimageconverter", MODE_PRIVATE);

        // The four banner settings must be read before loadBanner, which chooses its path from
        // them; a missing key reads as an empty string.
        this.str_BAdmob = sharedPref.getString("banner_admob", "");
        this.str_BimgUrl = sharedPref.getString("banner_img_url", "");
        this.str_BlinkUrl = sharedPref.getString("banner_link_url", "");
        this.str_BlinkType = sharedPref.getString("banner_link_type", "");

        loadBanner();

        arrayListAlbums = new ArrayList<>();

        // Runtime permissions apply from API 23; below that the album load starts at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkPermission()) {
                new LoadAlbum().execute();
            } else {
                call_permissions();
            }

        } else {
            new LoadAlbum().execute();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (bannerAdmob != null) {
            bannerAdmob.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (bannerAdmob != null) {
            bannerAdmob.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (imageAlbumList == this && isFinishing()) {
            imageAlbumList = null;
        }
        if (bannerAdmob != null) {
            bannerAdmob.destroy();
            bannerAdmob = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case MULTIPLE_PERMISSIONS: {
                // checkPermission returns false only when read access is missing, so read is
                // always the first permission requested and grantResults[0] holds its answer. If
                // it is refused, the activity closes.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    new LoadAlbum().execute();

                } else {
                    finish();
                }
                return;
            }
        }
    }

    private boolean checkPermission() {
        // Only read access is checked here, although call_permissions asks for write access too.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    private void call_permissions() {
        // Collects only the permissions not yet granted, so the system dialog never asks again for
        // one already held.
        List<String> listPermissionsNeeded = new ArrayList<>();
        for (String p : permissions) {
            int result = ContextCompat.checkSelfPermission(getApplicationContext(), p);
            if (result != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(p);
            }
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), MULTIPLE_PERMISSIONS);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow just closes this screen.
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public class LoadAlbum extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... voids) {
            String absoluteFolder = null;
            String[] projection = {MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.DATA};
            // Selection that closes the WHERE clause and groups the rows to one per bucket
            final String BUCKET_GROUP_BY = "1) GROUP BY 1,(2";
            // Orders the grouped rows so the folder whose newest photo is most recent comes first.
            final String BUCKET_ORDER_BY = "MAX(datetaken) DESC";
            Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            Cursor cur = getContentResolver().query(images, projection, BUCKET_GROUP_BY, null, BUCKET_ORDER_BY);
            // When the query returns no rows, the list stays empty and the adapter is still
            // attached, showing nothing.
            if (cur != null && cur.moveToFirst()) {
                int bucketColumn = cur.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                int columnDate = cur.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
                int columnData = cur.getColumnIndex(MediaStore.Images.Media.DATA);
                int columnBucketId = cur.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);

                int columnPath = cur.getColumnIndex(MediaStore.Images.Media.DATA);

                do {
                    // Get the field values
                    String bucket = cur.getString(bucketColumn);
                    String date = cur.getString(columnDate);
                    String data = cur.getString(columnData);
                    String imagePath = cur.getString(columnPath);
                    long bucketId = cur.getInt(columnBucketId);
                    // Rows with a null or empty folder name are skipped, so they never appear in
                    // the list.
                    if (bucket != null && bucket.length() > 0) {
                        GalleryPhotoAlbum objAlbum = new GalleryPhotoAlbum();
                        objAlbum.setBucketId(bucketId);
                        objAlbum.setBucketName(bucket);
                        objAlbum.setDateTaken(date);
                        objAlbum.setData(data);
                        objAlbum.setBucketPath(imagePath);
                        // Runs one extra MediaStore query per folder, which is why the whole load
                        // stays inside doInBackground.
                        objAlbum.setTotalCount(photoCountByAlbum(bucket));
                        arrayListAlbums.add(objAlbum);
                    }
                } while (cur.moveToNext());
            }
            cur.close();
            // Always returns null; onPostExecute ignores its argument.
            return absoluteFolder;
        }

        @Override
        protected void onPreExecute() {
            // The dialog cannot be cancelled, so the screen is blocked until onPostExecute
            // dismisses it.
            mDialog = new ProgressDialog(ImageAlbumList.this);
            mDialog.setMessage(getResources().getString(R.string.loading));
            mDialog.setCancelable(false);
            mDialog.show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            //Set the RecyclerView
            setupRecyclerView(rv);

            try {
                if (mDialog != null) {
                    if (mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
                }

            } catch (final IllegalArgumentException e) {
            } catch (final Exception e) {
            } finally {
                // Cleared whether or not dismissal threw, so a later load builds a fresh dialog.
                mDialog = null;
            }
            super.onPostExecute(result);
        }

    }


    public class SimpleStringRecyclerViewAdapter extends RecyclerView.Adapter<SimpleStringRecyclerViewAdapter.ViewHolder> {

        /**
         * Reused for each resolveAttribute call; only its resourceId is kept afterwards.
         */
        private final TypedValue mTypedValue = new TypedValue();
        private int mBackground;
        private ArrayList<GalleryPhotoAlbum> mValues;

        public class ViewHolder extends RecyclerView.ViewHolder {
            public String mBoundString;
            public final View mView;
            public final ImageView mImageView;
            public final TextView mTextView;

            public final TextView mTextView2;
            public final TextView mTextView3;


            public ViewHolder(View view) {
                super(view);
                mView = view;
                mImageView = view.findViewById(R.id.list_gallery_album_ib_right_arrow);
                mTextView = view.findViewById(R.id.list_gallery_album_tv_albumname);
                mTextView2 = view.findViewById(R.id.list_gallery_album_tv_count);
                mTextView3 = view.findViewById(R.id.list_gallery_album_path);
            }

            @Override
            public String toString() {
                return super.toString() + " '" + mTextView.getText();
            }
        }

        /**
         * Returns the sample image path of the row, not the folder name shown on screen.
         */
        public String getValueAt(int position) {
            return mValues.get(position).getData();
        }

        public SimpleStringRecyclerViewAdapter(Context context, ArrayList<GalleryPhotoAlbum> items) {
            // Resolves the theme's selectable background once, so every row inflated later gets
            // the same press feedback.
            context.getTheme().resolveAttribute(
                    R.attr.selectableItemBackground, mTypedValue, true);
            mBackground = mTypedValue.resourceId;
            mValues = items;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_gallery_album2, parent, false);
            view.setBackgroundResource(mBackground);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            holder.mTextView.setText(mValues.get(position).getBucketName());
            // getBucketPath holds an image file path, so its parent is the folder shown in the
            // third text view; for /a/b/c.jpg that is /a/b.
            File pathFolder = new File(mValues.get(position).getBucketPath());
            // The trailing space is part of the shown text; for 12 images the count reads "12 ".
            holder.mTextView2.setText(String.valueOf(mValues.get(position).getTotalCount()) + " ");
            holder.mTextView3.setText(pathFolder.getParent());

            // The listener captures the position at bind time and looks the album up again on
            // click, passing only its name to the next screen.
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent in1 = new Intent(ImageAlbumList.this, AlbumWiseImages2.class);
                    in1.putExtra("BucketName", mValues.get(position).getBucketName());
                    // Request code 777 is matched in onActivityResult to detect that the next
                    // screen wants the chain closed.
                    startActivityForResult(in1, 777);

                }
            });

            // Loads the row's sample image as the thumbnail and shows the folder placeholder until
            // it is ready.
            Glide.with(holder.mImageView.getContext())
                    .load(mValues.get(position).getData())
                    .fitCenter()
                    .placeholder(getResources().getDrawable(R.drawable.folderplaceholder))
                    .into(holder.mImageView);

        }

        @Override
        public int getItemCount() {
            return mValues.size();
        }
    }

    private void setupRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        recyclerView.setAdapter(new SimpleStringRecyclerViewAdapter(this, arrayListAlbums));
    }

    /**
     * Counts images by folder display name, not by folder id, so two folders that share a name
     * both report the combined total; folders named Camera holding 3 and 5 images each show 8.
     */
    public int photoCountByAlbum(String album) {
        try {
            bucket = album;
            String searchParams = MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " = ?";

            // Passing null as the projection asks for all columns; only the row count is used
            // afterwards.
            mPhotoCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, searchParams, new String[]{bucket}, MediaStore.Images.Media.DATE_TAKEN + " DESC");
            // The cursor is closed on every path; a non-zero count is read before closing.
            if (mPhotoCursor.getCount() > 0) {
                int count = mPhotoCursor.getCount();
                mPhotoCursor.close();
                return count;
            } else {
                mPhotoCursor.close();
            }

        } catch (Exception e) {
            e.printStackTrace();

        }
        mPhotoCursor.close();
        return 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes a 555 result from AlbumWiseImages2 up as 666 and closes, so a whole stack of
        // these screens can unwind together.
        if (requestCode == 777 && resultCode == 555) {
            Intent dataIntent = new Intent();
            setResult(666, dataIntent);
            finish();
        }
    }

    /**
     * Picks the banner source in a fixed order: a stored image URL wins, otherwise a stored ad
     * unit list, otherwise the banner area is hidden.
     */
    private void loadBanner() {
        bannerLayout = findViewById(R.id.adView);
        bannerLayout.setBackgroundColor(Color.WHITE);
        // Padding is in pixels, 24 above and below the banner content.
        bannerLayout.setPadding(0, 24, 0, 24);
        // These layout params are built but never applied to any view here.
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        if (this.str_BimgUrl.equals("")) {
            if (this.str_BAdmob.equals("")) {
                bannerLayout.setVisibility(View.INVISIBLE);
            } else {
                loadBannerAdmob();
            }
        } else {
            bannerImageView = new ImageView(this);

            // The image is downloaded on its own thread because network access is not allowed on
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

                        bannerBitmap = BitmapFactory.decodeStream(is);
                        is.close();
                        conn.disconnect();
                        // decodeStream returns null for content that is not an image: nothing to show then.
                        if (bannerBitmap == null) return;

                        // Treats the bitmap's pixel size as dp and converts it, so on a screen of
                        // density 2.0 a 320 by 50 image becomes 640 by 100 pixels.
                        int widthA = (int) TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP, bannerBitmap.getWidth(), getResources().getDisplayMetrics());
                        int heightA = (int) TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP, bannerBitmap.getHeight(), getResources().getDisplayMetrics());

                        bannerBitmap = Bitmap.createScaledBitmap(bannerBitmap, widthA, heightA, true);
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
            bannerLayout.addView(bannerImageView);

            Intent launchIntent = null;

            PackageManager packageManager = this.getPackageManager();

            // A launch intent is found only when the package named by the link type is installed;
            // otherwise launchIntent stays null and the plain link branch is used.
            if (!this.str_BlinkType.equals("")) {
                launchIntent = packageManager.getLaunchIntentForPackage(this.str_BlinkType);

            }

            try {
                String smartlinkPackage = "";

                final Intent intent = new Intent(Intent.ACTION_VIEW);
                // Only the four listed package names get a click action in this branch; any other
                // installed package leaves smartlinkPackage empty, so no branch below matches and
                // the banner gets no click listener.
                if (this.str_BlinkType != null && ! this.str_BlinkType.equals("") && ! this.str_BlinkType.equals("default") && launchIntent != null) {
                    switch (this.str_BlinkType) {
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
                        // For this package the target link is URL-encoded and carried as a
                        // parameter of a custom-scheme URI instead of being opened directly.
                        final String naverUrl = "naversearchapp://inappbrowser?url=" + URLEncoder.encode(this.str_BlinkUrl, "UTF-8") + "&target=new&version=6";

                        bannerImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                intent.setData(Uri.parse(naverUrl));
                                // The flag is needed because the intent is started from the
                                // application context, not from an activity.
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
                    // Opens the link with whatever app handles a plain view intent, without naming
                    // a package.
                    bannerImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            intent.setData(Uri.parse(str_BlinkUrl));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getApplicationContext().startActivity(intent);
                        }
                    });
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

    /**
     * The stored value is a comma-separated list of ad unit ids; one is chosen at random per
     * screen, for example "a, b" trims to a and b and either may be used.
     */
    private void loadBannerAdmob() {
        String admob_code = "";

        String[] admob_spl = this.str_BAdmob.split(",");

        List<String> admob_arr = new ArrayList<>();

        for (int i = 0; i < admob_spl.length; i++) {
            admob_arr.add(admob_spl[i].trim());
        }

        // Shuffling and then taking the first entry gives every listed id an equal chance.
        Collections.shuffle(admob_arr);

        if (admob_arr.size() > 0) {
            admob_code = admob_arr.get(0);
        }

        bannerAdmob = new AdView(this);

        bannerAdmob.setAdSize(AdSize.SMART_BANNER);
        bannerAdmob.setAdUnitId(admob_code);
        bannerAdmob.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The ad view joins the layout once an ad has loaded (a refresh reloads it in
                // place), so a failed request leaves no empty ad view behind.
                if (bannerAdmob.getParent() == null) bannerLayout.addView(bannerAdmob);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // On failure the banner area is hidden but keeps its space, because INVISIBLE does
                // not remove it from layout.
                bannerLayout.setVisibility(View.INVISIBLE);
            }
        });

        AdRequest adRequest = new AdRequest.Builder().addTestDevice("").build();
        bannerAdmob.loadAd(adRequest);
    }
}
