/*
 * Main screen activity: it wires four buttons to other screens of the app, and it fills a bottom
 * banner and an exit popup from promotion settings kept in shared preferences. onCreate reads
 * those settings, starts DialogUpdate for a result when a play URL is set, then calls loadBanner
 * and loadDialog. Each of those two methods picks either a downloaded image with a click-through
 * link or a Mobile Ads AdView. The popup prepared by loadDialog is revealed by onBackPressed and
 * closed by the popup's cancel or confirm button. The backPressBtn flag is shared between
 * onBackPressed and those buttons, and the ad views follow the activity's resume, pause and
 * destroy calls.
 */
package com.elnevo.videotoimageconverter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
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

public class MainActivity extends AppCompatActivity {

    /**
     * Home screen buttons; onCreate gives each one a listener that opens another screen.
     */
    ImageButton gallerybutton, capturedbutton, editimagedirect;
    ImageButton slide_show;
    Toolbar toolbar;
    /**
     * Name of the preference file from which onCreate reads key idName into exitcount1, defaulting
     * to 0.
     */
    public static final String Exitcounti = "ExitCounti";
    int exitcount1;
    /**
     * Name of the preference file from which onCreate reads key checks into check, defaulting to
     * false.
     */
    public static final String checkboxtick = "checkboxticks";
    SharedPreferences sharedPref;
    ProgressDialog progressDialog;
    boolean chkd = false;
    CheckBox checkBox;
    View checkBoxView;
    boolean check = false;

    private String str_IAdmob = "";
    /**
     * Comma-separated banner ad unit ids; loadBanner uses them only when no banner image URL is
     * set, and hides the banner when both are empty.
     */
    private String str_BAdmob = "";
    /**
     * Comma-separated popup ad unit ids; loadDialog requests a popup ad only when no popup image
     * URL is set and this list is not empty.
     */
    private String str_PAdmob = "";
    /**
     * Banner image URL; when non-empty it takes precedence over the banner ad ids.
     */
    private String str_BimgUrl = "";
    private String str_BlinkUrl = "";
    /**
     * Package name that decides which app opens the banner link; empty, default or an uninstalled
     * package means a plain view intent chosen by the system.
     */
    private String str_BlinkType = "";
    private String str_PimgUrl = "";
    private String str_PlinkUrl = "";
    private String str_PlinkType = "";
    /**
     * Values passed unchanged to DialogUpdate; a non-empty play URL is what makes onCreate call
     * verChk.
     */
    private String str_playImg = "";
    private String str_playUrl = "";
    private String str_playType = "";
    private AdView bannerAdmob = null;
    private AdView popupAdmob = null;
    private LinearLayout bannerLayout;
    private LinearLayout popupMediumLayout;
    private ImageView bannerImageView = null;
    private ImageView popupImageView = null;
    private RelativeLayout popupLayout;
    /**
     * Written by the download threads and read on the UI thread; they stay null until a download
     * decodes successfully.
     */
    private Bitmap bannerBitmap;
    private Bitmap popupBitmap;
    private Handler mHandler;
    /**
     * True from the first back press until a popup button, or a wait that ended without showing
     * the popup, clears it; while true, back presses are ignored.
     */
    private boolean backPressBtn = false;
    private Button popup_cancel;
    private Button popup_confirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Each missing key reads as an empty string, which the rest of the class treats as not
        // configured.
        sharedPref = getSharedPreferences("videotoimageconverter", Context.MODE_PRIVATE);
            str_BAdmob = sharedPref.getString("banner_admob", "");
            str_PAdmob = sharedPref.getString("popup_admob", "");
        str_BimgUrl = sharedPref.getString("banner_img_url", "");
        str_BlinkUrl = sharedPref.getString("banner_link_url", "");
        str_BlinkType = sharedPref.getString("banner_link_type", "");
            str_PimgUrl = sharedPref.getString("popup_img_url", "");
            str_PlinkUrl = sharedPref.getString("popup_link_url", "");
            str_PlinkType = sharedPref.getString("popup_link_type", "");
        str_playImg = sharedPref.getString("play_img", "");
        str_playUrl = sharedPref.getString("play_url", "");
        str_playType = sharedPref.getString("play_type", "");

        // Brought to the front so that, once visible, the overlay covers the buttons underneath.
        popupLayout = findViewById(R.id.full);
        popupLayout.bringToFront();
        popupMediumLayout = findViewById(R.id.popup_ads);
        popupImageView = findViewById(R.id.popup_image);

        popup_cancel = findViewById(R.id.popup_cancel);
        popup_confirm = findViewById(R.id.popup_confirm);

        // Cancel hides the overlay; if an ad was showing, it is destroyed and a new popup ad is
        // requested at once, so the next back press has one ready.
        popup_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupLayout.setVisibility(View.GONE);
                if(popupAdmob!=null) {
                    popupMediumLayout.removeAllViews();
                    popupAdmob.destroy();
                    popupAdmob = null;
                    closeDialogAdmob();
                }
                backPressBtn = false;
            }
        });
        // Confirm clears the flag, finishes this activity and moves the whole task to the
        // background.
        popup_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backPressBtn = false;
                MainActivity.this.finish();
                moveTaskToBack(true);
            }
        });

        SharedPreferences settings2 = getSharedPreferences(Exitcounti, Context.MODE_PRIVATE);
        exitcount1 = settings2.getInt("idName", 0);
        SharedPreferences pref = getSharedPreferences(checkboxtick, Context.MODE_PRIVATE);
        check = pref.getBoolean("checks", false);

        // One progress dialog is created here and reused by onBackPressed while the popup image is
        // still downloading.
        progressDialog = new ProgressDialog(this);
        gallerybutton = findViewById(R.id.video_gallery_button);
        capturedbutton = findViewById(R.id.capture_images);
        editimagedirect = findViewById(R.id.video_gallery_button2);
        slide_show = findViewById(R.id.slide_show);

        toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(R.string.app_name);
        // The home button is enabled, but the up arrow stays hidden.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(false);
        }

        gallerybutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, VideoAlbumList.class);
                startActivity(intent);
            }
        });

        capturedbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, OutPutFiles.class);
                // OutPutFiles and ImageAlbumList both receive the same bucket name extra.
                intent.putExtra("Bucket name", "Grabber");
                startActivity(intent);
            }
        });
        editimagedirect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, ImageAlbumList.class);
                intent.putExtra("Bucket name", "Grabber");
                startActivity(intent);
            }
        });

        slide_show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this,SelectImagesActivity.class);
                startActivity(intent);
            }
        });
        // The update dialog is started only when a play URL is configured; its result is handled
        // in onActivityResult.
        if(!str_playUrl.equals(""))
            verChk();

        // Both calls start their downloads or ad requests straight away, so they overlap with the
        // update dialog if one is open.
        loadBanner();
        loadDialog();
    }



    @Override public void onResume() {
        super.onResume();
        // Ad views are resumed and paused together with the activity; the null checks skip ads
        // that were never created or were already destroyed.
        if(bannerAdmob!=null) bannerAdmob.resume();
        if(popupAdmob!=null) popupAdmob.resume();
    }
    @Override public void onPause() {
        super.onPause();
        if(bannerAdmob!=null) bannerAdmob.pause();
        if(popupAdmob!=null) popupAdmob.pause();
    }
    @Override public void onDestroy() {
        super.onDestroy();
        // Each ad is destroyed and its field set to null, so the null checks elsewhere treat it as
        // gone.
        if(bannerAdmob!=null) {bannerAdmob.destroy(); bannerAdmob = null;}
        if(popupAdmob!=null) {popupAdmob.destroy(); popupAdmob = null;}
    }
    /**
     * First back press shows the exit popup; while it is showing (backPressBtn true) further back
     * presses do nothing until cancel, confirm or a cancelled wait for the popup resets the flag.
     */
    @Override public void onBackPressed() {
        if(!backPressBtn){
            // When no popup image is configured, the ad popup is used; if no ad exists (never
            // requested or failed to load), the back press behaves normally.
            if(str_PimgUrl.equals("")){
                if(popupAdmob == null) {
                    super.onBackPressed();
                }else {
                    popupMediumLayout.setVisibility(View.VISIBLE);
                    popupLayout.setVisibility(View.VISIBLE);
                }
            }else{
                // With an image configured, it is shown at once if the download has finished;
                // otherwise the code waits first.
                if(popupBitmap!= null){
                    popupImageView.setVisibility(View.VISIBLE);
                    popupLayout.setVisibility(View.VISIBLE);
                }else{
                    // The download is still running, so a progress dialog is shown for 1500 ms,
                    // giving the download time before the popup is revealed.
                    mHandler = new Handler();
                    runOnUiThread(new Runnable() {
                        @Override public void run() {
                            progressDialog.show();
                            mHandler.postDelayed(new Runnable() {
                                @Override public void run() {
                                    try{
                                        // The dialog may already have been dismissed or the
                                        // activity torn down during the delay, so the popup is
                                        // shown only if it is still showing; otherwise the flag
                                        // is cleared so the next back press works again.
                                        if(progressDialog!=null && progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                            if(popupImageView!=null)
                                                popupImageView.setVisibility(View.VISIBLE);
                                            popupLayout.setVisibility(View.VISIBLE);
                                        } else backPressBtn = false;
                                    }catch(Exception e){ e.printStackTrace();}
                                }
                            }, 1500);
                        }
                    });
                }
            }
            // The flag is set whichever branch ran, so later presses are ignored until something
            // clears it.
            backPressBtn = true;
        }
    }


    // 버전체크 관련
    public void verChk(){
        // Opens DialogUpdate with the three play settings; request code 1234 links its answer to
        // onActivityResult.
        Intent i = new Intent(MainActivity.this, DialogUpdate.class);
        i.putExtra("str_playImg", str_playImg);
        i.putExtra("str_playUrl", str_playUrl);
        i.putExtra("str_playType", str_playType);
        startActivityForResult(i, 1234);
    }
    /**
     * Only a RESULT_OK reply to request 1234 closes this activity; any other result or request
     * code is ignored.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1234) {
            if (resultCode == RESULT_OK) {
                MainActivity.this.finish();
            }
        }
    }


    // 배너 관련
    private void loadBanner() {
        // The banner container gets a white background and 24 px of padding at the top and bottom.
        bannerLayout = findViewById(R.id.adView);
        bannerLayout.setBackgroundColor(Color.WHITE);
        bannerLayout.setPadding(0,24,0,24);
        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Order of choice: an image URL first, then the ad unit list; with neither, the container
        // is made INVISIBLE, which keeps its space in the layout.
        if(str_BimgUrl.equals("")) {
            if(str_BAdmob.equals("")) {
                bannerLayout.setVisibility(View.INVISIBLE);
            }else {
                loadBannerAdmob();
            }
        }else{
            bannerImageView = new ImageView(this);
            // Network access is not allowed on the main thread, so the download runs on a worker
            // thread, which sets the image on the view (added at once) when it arrives.
            Thread mThread = new Thread() {
                @Override public void run() {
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
                        // The bitmap's pixel size is treated as dp and turned into px; for
                        // example, a 320x50 image on a density 2.0 screen becomes 640x100.
                        int widthA  = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, bannerBitmap.getWidth(), getResources().getDisplayMetrics());
                        int heightA  = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, bannerBitmap.getHeight(), getResources().getDisplayMetrics());
                        bannerBitmap = Bitmap.createScaledBitmap(bannerBitmap, widthA, heightA, true);
                        // View changes must run on the UI thread, so the bitmap is handed over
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
                        e.printStackTrace();
                    }
                }
            };
            mThread.start();
            // The empty ImageView is added before the download ends and is filled in later by the
            // worker thread.
            bannerLayout.addView(bannerImageView);
            // launchIntent is non-null only when the package named by the link type is installed
            // and has a launch activity.
            final PackageManager packageManager = this.getPackageManager();
            Intent launchIntent = null;
            if (!str_BlinkType.equals("")) {
                launchIntent = packageManager.getLaunchIntentForPackage(str_BlinkType);
            }
            try {
                String smartlinkPackage = "";
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                // Fallback: a plain ACTION_VIEW of the link URL, so the system picks the handler.
                if (str_BlinkType == null || str_BlinkType.equals("")|| str_BlinkType.equals("default") || launchIntent ==null) {
                    bannerImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            intent.setData(Uri.parse(str_BlinkUrl));
                            // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started
                            // from the application context, not from this activity.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getApplicationContext().startActivity(intent);
                        }
                    });
                }
                else {
                    // Only four package names are recognised; any other installed package leaves
                    // smartlinkPackage empty, so none of the branches below adds a click listener.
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
                        // For this package, the link is URL-encoded into a custom-scheme URI
                        // instead of being passed as it is.
                        final String naverUrl = "naversearchapp://inappbrowser?url=" + URLEncoder.encode(str_BlinkUrl, "UTF-8") + "&target=new&version=6";
                        bannerImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                intent.setData(Uri.parse(naverUrl));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                getApplicationContext().startActivity(intent);
                            }
                        });
                    }
                    else if (smartlinkPackage.equals("net.daum.android.daum")) {
                        // For the remaining known packages, the same URL is sent, but setPackage
                        // makes that app handle it.
                        bannerImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                intent.setData(Uri.parse(str_BlinkUrl));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setPackage("net.daum.android.daum");
                                getApplicationContext().startActivity(intent);
                            }
                        });
                    }
                    else if (smartlinkPackage.equals("com.sec.android.app.sbrowser")) {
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
                    else if (smartlinkPackage.equals("com.android.chrome")) {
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
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Picks one banner ad unit at random: for example, "a, b" splits and trims to [a, b], and
     * after the shuffle the first entry is used.
     */
    private void loadBannerAdmob() {
        String admob_code="";
        String[] admob_spl = str_BAdmob.split(",");
        List<String> admob_arr = new ArrayList<>();
        for(int i = 0; i < admob_spl.length; i++) {
            admob_arr.add(admob_spl[i].trim());
        }
        Collections.shuffle(admob_arr);
        // String.split always returns at least one element, so admob_code gets one trimmed entry.
        if(admob_arr.size() > 0)admob_code = admob_arr.get(0);
        bannerAdmob = new AdView(this);
        // SMART_BANNER sizes the ad to the screen width.
        bannerAdmob.setAdSize(AdSize.SMART_BANNER);
        bannerAdmob.setAdUnitId(admob_code);
        bannerAdmob.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The view is added after the first successful load (a refresh reloads it in
                // place), so a failed banner never occupies layout space.
                if (bannerAdmob.getParent() == null) bannerLayout.addView(bannerAdmob);
            }
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // A failed load hides the banner container but keeps its space.
                bannerLayout.setVisibility(View.INVISIBLE);
            }
        });
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("").build();
        bannerAdmob.loadAd(adRequest);
    }


    //  전면 광고 관련
    private void loadDialog() {
        // Without a popup image URL, the ad popup is requested only if ad ids exist;
        // popupImageView is cleared because the image path of onBackPressed is not used in this
        // case.
        if (str_PimgUrl.equals("")) {
            if (!str_PAdmob.equals("")) {
                closeDialogAdmob();
            }
            popupImageView = null;
        } else {
            Thread mThread = new Thread() {
                @Override
                public void run() {
                    try {
                        URL url = new URL(str_PimgUrl);
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.setDoInput(true);
                        conn.connect();
                        InputStream is = conn.getInputStream();
                        // Same download and dp scaling as the banner; popupBitmap stays null on
                        // failure or until it arrives, which onBackPressed checks.
                        popupBitmap = BitmapFactory.decodeStream(is);
                        is.close();
                        conn.disconnect();
                        // decodeStream returns null for content that is not an image: nothing to show then.
                        if (popupBitmap == null) return;
                        // This is the same dp-to-px scaling as the banner, applied to the popup
                        // image.
                        int widthA = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, popupBitmap.getWidth(), getResources().getDisplayMetrics());
                        int heightA = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, popupBitmap.getHeight(), getResources().getDisplayMetrics());
                        popupBitmap = Bitmap.createScaledBitmap(popupBitmap, widthA, heightA, true);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                popupImageView.setImageBitmap(popupBitmap);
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

            // Link handling mirrors loadBanner but uses the popup settings and attaches the
            // listener to popupImageView.
            final PackageManager packageManager = this.getPackageManager();
            Intent launchIntent = null;
            if (!str_PlinkType.equals("")) {
                launchIntent = packageManager.getLaunchIntentForPackage(str_PlinkType);
            }
            try {
                String smartlinkPackage = "";
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                // With no type, default or a package that is not installed, the popup link opens
                // through a plain view intent.
                if (str_PlinkType == null || str_PlinkType.equals("")|| str_PlinkType.equals("default") || launchIntent ==null) {
                    popupImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            intent.setData(Uri.parse(str_PlinkUrl));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getApplicationContext().startActivity(intent);
                        }
                    });
                }
                else {
                    // Any package outside these four leaves the popup image without a click
                    // listener.
                    switch (str_PlinkType) {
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
                        // The popup link is URL-encoded into the custom-scheme URI, just as the
                        // banner link is.
                        final String naverUrl = "naversearchapp://inappbrowser?url=" + URLEncoder.encode(str_PlinkUrl, "UTF-8") + "&target=new&version=6";
                        popupImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                intent.setData(Uri.parse(naverUrl));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                getApplicationContext().startActivity(intent);
                            }
                        });
                    }
                    else if (smartlinkPackage.equals("net.daum.android.daum")) {
                        popupImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                intent.setData(Uri.parse(str_PlinkUrl));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setPackage("net.daum.android.daum");
                                getApplicationContext().startActivity(intent);
                            }
                        });
                    }
                    else if (smartlinkPackage.equals("com.sec.android.app.sbrowser")) {
                        popupImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                intent.setData(Uri.parse(str_PlinkUrl));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setPackage("com.sec.android.app.sbrowser");
                                getApplicationContext().startActivity(intent);
                            }
                        });
                    }
                    else if (smartlinkPackage.equals("com.android.chrome")) {
                        popupImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                intent.setData(Uri.parse(str_PlinkUrl));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setPackage("com.android.chrome");
                                getApplicationContext().startActivity(intent);
                            }
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Builds a new medium-rectangle popup AdView from a randomly chosen popup ad id; it is called
     * from loadDialog and again after each cancel.
     */
    private void closeDialogAdmob() {
        String admob_code="";
        String[] admob_spl = str_PAdmob.split(",");
        List<String> admob_arr = new ArrayList<>();
        for(int i = 0; i < admob_spl.length; i++) {
            admob_arr.add(admob_spl[i].trim());
        }
        Collections.shuffle(admob_arr);
        if(admob_arr.size() > 0)admob_code = admob_arr.get(0);
        popupAdmob = new AdView(this);
        popupAdmob.setAdSize(AdSize.MEDIUM_RECTANGLE);
        popupAdmob.setAdUnitId(admob_code);
        popupAdmob.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The ad is added to the popup container only on its first successful load; a view
                // that already has a parent is left where it is.
                if (popupAdmob.getParent() == null) popupMediumLayout.addView(popupAdmob);
            }
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // On failure, the container keeps a 300x250 dp minimum size, converted to px, and
                // popupAdmob is cleared so onBackPressed falls back to a normal back press.
                int widthA  = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) 300, getResources().getDisplayMetrics());
                int heightA  = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) 250, getResources().getDisplayMetrics());
                popupMediumLayout.setMinimumWidth(widthA);
                popupMediumLayout.setMinimumHeight(heightA);
                popupAdmob = null;
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        popupAdmob.loadAd(adRequest);
    }
}
