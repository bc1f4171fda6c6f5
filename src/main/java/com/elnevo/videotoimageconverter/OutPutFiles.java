/*
 * Shows a screen with two buttons that open an image album list and a video list, and fills a
 * bottom banner slot from values saved in the "videotoimageconverter" shared preferences file.
 * onCreate reads four banner strings and then calls loadBanner before it sets up the toolbar and
 * buttons. loadBanner either downloads an image banner and gives it a click-through link, or hands
 * off to loadBannerAdmob for an ad banner, or hides the slot. The bannerAdmob field is shared with
 * the lifecycle methods, which pause, resume and destroy the ad view only if one was created.
 */
package com.elnevo.videotoimageconverter;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class OutPutFiles extends AppCompatActivity {

    /**
     * Each button starts its own activity; neither click handler passes data or reads a result
     * back into this screen.
     */
    Button image, video;

    //Banner
    private LinearLayout bannerLayout;
    /**
     * Written on the worker thread inside loadBanner; the view gets it on the
     * main thread through runOnUiThread once it has been scaled.
     */
    private Bitmap bannerBitmap;
    SharedPreferences sharedPref;
    /**
     * Each value defaults to the empty string when its key is absent, and loadBanner treats the
     * empty string as "not configured".
     */
    private String str_BAdmob = "", str_BimgUrl = "", str_BlinkUrl = "", str_BlinkType = "";
    /**
     * Stays null unless the ad path is chosen, so the lifecycle overrides do nothing for image
     * banners or a hidden slot.
     */
    private AdView bannerAdmob = null;
    /**
     * Created only on the image banner path; all of the link click listeners are attached to this
     * view.
     */
    private ImageView bannerImageView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_out_put_files);

        // The splash screen writes this same file name and these same keys after it fetches its
        // remote configuration, so these values come from the last successful fetch.
        sharedPref = getSharedPreferences("videotoimageconverter",
                MODE_PRIVATE);

        str_BAdmob = sharedPref.getString("banner_admob", "");
        str_BimgUrl = sharedPref.getString("banner_img_url", "");
        str_BlinkUrl = sharedPref.getString("banner_link_url", "");
        str_BlinkType = sharedPref.getString("banner_link_type", "");
        // Load Banner
        loadBanner();

        // Installing the toolbar as the support action bar routes taps on the up arrow to
        // onOptionsItemSelected as android.R.id.home.
        Toolbar toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle("Output Files");
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();

        // getSupportActionBar may return null, so the up arrow is enabled only when an action bar
        // exists.
        if (ab != null) {
            ab.setHomeButtonEnabled(true);
            ab.setDisplayHomeAsUpEnabled(true);
        }

        image = findViewById(R.id.image);
        video = findViewById(R.id.video);

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OutPutFiles.this, AlbumWiseImages.class);
                startActivity(intent);
            }
        });

        video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OutPutFiles.this, MyVideoList.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passes the activity lifecycle on to the ad view so that its ad refresh stops and starts
        // with the screen.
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

        if (bannerAdmob != null) {
            bannerAdmob.destroy();
            // Clearing the field after destroy means a later callback never touches a destroyed
            // view.
            bannerAdmob = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow closes this screen; the call still falls through to the superclass, and
            // its result is returned.
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Chooses the banner source by precedence. A non-empty image URL wins over ad unit IDs, and
     * with neither set the slot is made invisible but keeps its space. Example: an empty image URL
     * with admob "a, b" goes to loadBannerAdmob; any non-empty image URL takes the image path
     * whatever the admob value.
     */
    private void loadBanner() {

        bannerLayout = findViewById(R.id.ads_banner);

        bannerLayout.setBackgroundColor(Color.WHITE);

        // These padding values are raw pixels, not dp.
        bannerLayout.setPadding(0, 24, 0, 24);

        RelativeLayout.LayoutParams adsParams = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        adsParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);


        if (str_BimgUrl.equals("")) {

            // Admob banner loading...
            if (str_BAdmob.equals("")) {
                bannerLayout.setVisibility(View.INVISIBLE);
            } else {
                loadBannerAdmob();
            }
        } else {
            // Local banner loading...

            bannerImageView = new ImageView(this);

            // The download runs on its own thread and sets the image on the view when it has been
            // fetched and scaled; the view is added at once.
            Thread mThread = new Thread() {

                @Override
                public void run() {
                    try {

                        URL url = new URL(str_BimgUrl);

                        final HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                        conn.setDoInput(true);

                        conn.connect();

                        InputStream is = conn.getInputStream();

                        bannerBitmap = BitmapFactory.decodeStream(is);
                        is.close();
                        conn.disconnect();
                        // decodeStream returns null for content that is not an image: nothing to show then.
                        if (bannerBitmap == null) return;

                        // Treats the bitmap's pixel size as dp and converts it to pixels, so the
                        // banner grows with screen density. Example: a 320×50 image at density 2.0
                        // becomes 640×100.
                        int widthA = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, bannerBitmap.getWidth(), getResources().getDisplayMetrics());

                        int heightA = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, bannerBitmap.getHeight(), getResources().getDisplayMetrics());

                        bannerBitmap = Bitmap.createScaledBitmap(bannerBitmap, widthA, heightA, true);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                bannerImageView.setImageBitmap(bannerBitmap);
                            }
                        });

                    } catch (MalformedURLException e) {
                        // A failed download leaves bannerBitmap holding whatever value it had
                        // before.
                        e.printStackTrace();

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            };
            mThread.start();
            bannerLayout.addView(bannerImageView);

            // Link click listener...

            PackageManager packageManager = getPackageManager();

            // Non-null only when the package named by str_BlinkType is installed and has a launch
            // entry; this gates the package-specific branches below.
            Intent launchIntent = null;

            if (!str_BlinkType.equals("")) {

                launchIntent = packageManager.getLaunchIntentForPackage(str_BlinkType);
            }

            try {
                String smartlinkPackage = "";
                // A single ACTION_VIEW intent is shared by whichever listener is installed, and
                // each click sets its data and flags again.
                final Intent intent = new Intent(android.content.Intent.ACTION_VIEW);

                // Package-specific handling applies only to a non-empty, non-"default" link type
                // whose package is installed; every other case uses the plain view intent in the
                // else branch. The switch sets smartlinkPackage only for four listed packages, so
                // an installed package outside that list gets no click listener at all.
                if (str_BlinkType != null && !str_BlinkType.equals("") && !str_BlinkType.equals("default") && launchIntent != null) {

                    // check application's package....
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
                        // Percent-encodes the link URL as UTF-8 into a query parameter of a
                        // custom-scheme URI. URLEncoder.encode declares an exception, which the
                        // outer catch absorbs.
                        final String naverUrl = "naversearchapp://inappbrowser?url=" + URLEncoder.encode(str_BlinkUrl, "UTF-8") + "&target=new&version=6";

                        bannerImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                intent.setData(Uri.parse(naverUrl));
                                // FLAG_ACTIVITY_NEW_TASK is required because the activity is
                                // started from the application context instead of this activity.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                getApplicationContext().startActivity(intent);

                            }
                        });

                    } else if (smartlinkPackage.equals("net.daum.android.daum")) {
                        bannerImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                intent.setData(Uri.parse(str_BlinkUrl));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // setPackage limits intent resolution to that one package, so no
                                // other handler or chooser is used.
                                intent.setPackage("net.daum.android.daum");
                                getApplicationContext().startActivity(intent);
                            }
                        });
                    } else if (smartlinkPackage.equals("com.sec.android.app.sbrowser")) {
                        bannerImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                intent.setData(Uri.parse(str_BlinkUrl));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setPackage("com.sec.android.app.sbrowser");
                                getApplicationContext().startActivity(intent);
                            }
                        });
                    } else if (smartlinkPackage.equals("com.android.chrome")) {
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
                } else {
                    // With no package set, the system resolves the URL to any app that handles
                    // ACTION_VIEW for it.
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
                // Any exception thrown while the listeners are being built leaves the banner image
                // with no click handler.
                e.printStackTrace();
            }

        }
    }

    /**
     * Chooses one ad unit ID at random from the comma-separated configuration value and requests a
     * banner with it.
     */
    private void loadBannerAdmob() {

        // Pick one ad unit ID at random...

        String admob_code = "";

        // Splitting "a, b" gives "a" and " b", and the trim below removes the space. A value made
        // only of commas splits to an empty array, which leaves admob_code empty.
        String[] admob_spl = str_BAdmob.split(",");

        List<String> admob_arr = new ArrayList<String>();

        for (int i = 0; i < admob_spl.length; i++) {

            admob_arr.add(admob_spl[i].trim());
        }

        Collections.shuffle(admob_arr);

        if (admob_arr.size() > 0) {

            admob_code = admob_arr.get(0);
        }


        bannerAdmob = new AdView(this);

        // SMART_BANNER sizes the banner to the screen width.
        bannerAdmob.setAdSize(AdSize.SMART_BANNER);

        bannerAdmob.setAdUnitId(admob_code);

        // The ad view joins the layout once an ad has loaded (a refresh reloads it in place), so a
        // failed request leaves the container empty and then hides it.
        bannerAdmob.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

                if (bannerAdmob.getParent() == null) bannerLayout.addView(bannerAdmob);

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {

                bannerLayout.setVisibility(View.INVISIBLE);
            }
        });

        AdRequest adRequest = new AdRequest.Builder().addTestDevice("").build();

        // Start loading the ad.
        bannerAdmob.loadAd(adRequest);
    }

}
