/*
 * Splash activity that, when a network is available, downloads a JSON config file from Firebase
 * Storage and saves its ad and banner values to the "videotoimageconverter" preferences that other
 * screens read. It may then show an interstitial ad. The init task loads the FFmpeg binary, opens
 * MainActivity and finishes this screen. init runs directly when offline, when the download
 * fails or names no interstitial, and after the interstitial is closed or fails to load.
 */
package com.elnevo.videotoimageconverter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashScreen extends Activity {

    /**
     * Assigned only inside the download success handler.
     */
    SharedPreferences sharedPref;
    // Interstial
    private String str_IAdmob = "";

    // Banner
    private String str_BAdmob = "", str_BimgUrl = "", str_BlinkUrl = "", str_BlinkType = "";


    // Popup
    private String str_PAdmob = "", str_PimgUrl = "", str_PlinkUrl = "", str_PlinkType = "";

    // Play
    private String str_playImg = "", str_playUrl = "", str_playType = "";

    /**
     * Created only when a list of interstitial unit IDs is configured; its listener decides when
     * navigation happens.
     */
    private InterstitialAd interstitialAdmob;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be called before setContentView, because the window feature cannot change once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_plash_screen);

        // ....................... Checking Internet Connection ................
        if (isOnline(SplashScreen.this)) {

            // loadStorage returns at once; navigation happens later from its asynchronous
            // callbacks.
            loadStorage(SplashScreen.this);

        } else {
            new init().execute();
        }
    }

    /**
     * Asks the FFmpeg wrapper to prepare its native binary. Every callback is empty, so copy
     * neither waits for the result nor reports it.
     */
    private void copy() {

        FFmpeg ffmpeg = FFmpeg.getInstance(this);

        try {
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {

                @Override
                public void onStart() {

                }

                @Override
                public void onFailure() {

                }

                @Override
                public void onSuccess() {

                }

                @Override
                public void onFinish() {

                }

            });
        } catch (FFmpegNotSupportedException e) {
            // FFmpeg is not supported on this device; ignored
        }
    }

    /**
     * Runs copy off the UI thread, then on the UI thread opens MainActivity and finishes the
     * splash so that Back does not return to it. Each caller builds a new instance, because an
     * AsyncTask instance can execute only once.
     */
    private class init extends AsyncTask<String, Integer, String> {


        @Override
        protected String doInBackground(String... params) {

            copy();

            return null;
        }


        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {


            super.onPostExecute(result);

            Intent mainIntent = new Intent(SplashScreen.this, MainActivity.class);

            startActivity(mainIntent);

            finish();
        }
    }

    private void loadStorage(final Context context) {

        FirebaseStorage storage = FirebaseStorage.getInstance();

        StorageReference storageRef = storage.getReference();

        StorageReference configRef = storageRef.child("string.json");

        // 1024 × 1024 = 1,048,576 bytes; a file larger than this makes getBytes fail, and the
        // failure listener runs.
        final long ONE_MEGABYTE = 1024 * 1024;

        configRef.getBytes(ONE_MEGABYTE)
                .addOnSuccessListener(new OnSuccessListener<byte[]>() {
                    @Override
                    public void onSuccess(byte[] bytes) {

                        if (this == null) {
                            new init().execute();
                        } else {

                            // Decodes the bytes with the platform default charset.
                            String str_data = new String(bytes);

                            if (str_data != null && !str_data.isEmpty()) {

                                try {

                                    // Expects a JSON array of objects. Each object overwrites the
                                    // fields, so with several objects only the last one's values
                                    // remain. If any key is missing, getString throws and the
                                    // empty catch below leaves nothing stored.
                                    JSONArray jsonArray = new JSONArray(str_data);

                                    Log.i("mixer", "jsonArray : " + jsonArray);

                                    for (int i = 0; i < jsonArray.length(); i++) {

                                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                                        str_IAdmob = jsonObject.getString("interstitial_admob");

                                        str_BAdmob = jsonObject.getString("banner_admob");

                                        str_PAdmob = jsonObject.getString("popup_admob");

                                        str_BimgUrl = jsonObject.getString("banner_img_url");

                                        str_BlinkUrl = jsonObject.getString("banner_link_url");

                                        str_BlinkType = jsonObject.getString("banner_link_type");

                                        str_PimgUrl = jsonObject.getString("popup_img_url");

                                        str_PlinkUrl = jsonObject.getString("popup_link_url");

                                        str_PlinkType = jsonObject.getString("popup_link_type");

                                        str_playImg = jsonObject.getString("play_img");

                                        str_playUrl = jsonObject.getString("play_url");

                                        str_playType = jsonObject.getString("play_type");
                                    }

                                    sharedPref = context.getSharedPreferences("videotoimageconverter",
                                            MODE_PRIVATE);

                                    // These keys match the ones OutPutFiles reads from the same
                                    // file, so each value written here becomes that screen's
                                    // banner setting.
                                    SharedPreferences.Editor editor = sharedPref.edit();

                                    if (str_IAdmob != null) {
                                        editor.putString("interstitial_admob", str_IAdmob);
                                    }

                                    if (str_BAdmob != null) {
                                        editor.putString("banner_admob", str_BAdmob);
                                    }
                                    if (str_PAdmob != null) {
                                        editor.putString("popup_admob", str_PAdmob);
                                    }

                                    if (str_BimgUrl != null) {
                                        editor.putString("banner_img_url", str_BimgUrl);
                                    }
                                    if (str_BlinkUrl != null) {
                                        editor.putString("banner_link_url", str_BlinkUrl);
                                    }

                                    if (str_BlinkType != null) {
                                        editor.putString("banner_link_type", str_BlinkType);
                                    }

                                    if (str_PimgUrl != null) {
                                        editor.putString("popup_img_url", str_PimgUrl);
                                    }
                                    if (str_PlinkUrl != null) {
                                        editor.putString("popup_link_url", str_PlinkUrl);
                                    }

                                    if (str_PlinkType != null) {
                                        editor.putString("popup_link_type", str_PlinkType);
                                    }

                                    if (str_playImg != null) {
                                        editor.putString("play_img", str_playImg);
                                    }
                                    if (str_playUrl != null) {
                                        editor.putString("play_url", str_playUrl);
                                    }
                                    if (str_playType != null) {
                                        editor.putString("play_type", str_playType);
                                    }

                                    // commit writes synchronously before the interstitial starts,
                                    // so later screens see the new values.
                                    editor.commit();

                                    // The interstitial is requested only when an ID list is
                                    // configured; its listener is what then calls init.
                                    if (str_IAdmob != null && !str_IAdmob.equals("")) {
                                        loadInterstitialAdmob();
                                    }

                                } catch (Exception e) {
                                }
                            }
                            // Without an interstitial (none configured, an empty or unreadable
                            // file), nothing else would move on.
                            if (interstitialAdmob == null) {
                                new init().execute();
                            }
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {

                        // Reached when the download fails, for example when the file is missing or
                        // larger than the size limit.
                        if (this != null) {
                            new init().execute();
                        }
                    }
                });

    }

    /*
     Interstitial Ads
     */

    private void loadInterstitialAdmob() {

        String iAdmob_code = "";

        // Uses the same random pick as the banner: split on commas, trim, shuffle, take the first.
        // A value made only of commas gives an empty list and therefore an empty unit ID.
        String[] iAdmob_spl = str_IAdmob.split(",");

        List<String> iAdmob_arr = new ArrayList<String>();

        for (int i = 0; i < iAdmob_spl.length; i++) {

            iAdmob_arr.add(iAdmob_spl[i].trim());
        }

        Collections.shuffle(iAdmob_arr);

        if (iAdmob_arr.size() > 0) {

            iAdmob_code = iAdmob_arr.get(0);
        }


        interstitialAdmob = new InterstitialAd(SplashScreen.this);

        interstitialAdmob.setAdUnitId(iAdmob_code);

        interstitialAdmob.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                // Shows the ad as soon as it loads; init then waits for onAdClosed.
                interstitialAdmob.show();

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {

                super.onAdFailedToLoad(errorCode);

                // On a load failure, init runs immediately so the user still reaches the main
                // screen.
                new init().execute();
            }

            @Override
            public void onAdClosed() {

                super.onAdClosed();

                new init().execute();

            }
        });


        AdRequest adRequest = new AdRequest.Builder().build();

        interstitialAdmob.loadAd(adRequest);
    }

    /**
     * Returns true only when an active network exists and reports itself connected; this says
     * nothing about whether the storage server can be reached.
     */
    private boolean isOnline(Context context) {

        boolean status = false;

        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();

        if (netInfo != null && netInfo.isConnected()) {
            status = true;
        }
        return status;
    }
}
