/*
 * Runs SplashScreen under Robolectric with no network, a valid config, an unreadable or absent
 * config, and a config carrying an interstitial id, and checks that each run ends by starting
 * MainActivity. Each test writes its config as string.json into a temporary folder named by the
 * firebase.storage.dir property, which setUp sets and tearDown clears so it does not leak into
 * other test classes. Two tests also read the "videotoimageconverter" preferences to see which
 * config values were stored.
 */
package com.elnevo.videotoimageconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    @Rule
    public TemporaryFolder bucket = new TemporaryFolder();

    private Context app;

    @Before
    public void setUp() {
        app = Host.setUp();
        Host.x86();
        System.setProperty("firebase.storage.dir", bucket.getRoot().getPath());
    }

    @After
    public void tearDown() {
        System.clearProperty("firebase.storage.dir");
    }

    /** Starts the splash and waits until it has opened the next screen. */
    private String nextScreen() throws Exception {
        // Each round advances the main looper by one simulated second and sleeps 50 ms of real
        // time so background work can finish; after 1200 rounds without a started activity it
        // returns null, which then fails the caller's equality check.
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        for (int i = 0; i < 1200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Intent next = shadowOf(splash).getNextStartedActivity();
            if (next != null) {
                return next.getComponent().getClassName();
            }
            Thread.sleep(50);
        }
        return null;
    }

    private void serve(String json) throws Exception {
        Files.write(new File(bucket.getRoot(), "string.json").toPath(), json.getBytes("UTF-8"));
    }

    /**
     * Builds a one-element JSON array in which every key is empty except interstitial_admob and
     * play_url, so a test varies only the interstitial id.
     */
    private static String config(String interstitial) {
        return "[{\"interstitial_admob\":\"" + interstitial + "\",\"banner_admob\":\"\",\"popup_admob\":\"\","
                + "\"banner_img_url\":\"\",\"banner_link_url\":\"\",\"banner_link_type\":\"\","
                + "\"popup_img_url\":\"\",\"popup_link_url\":\"\",\"popup_link_type\":\"\","
                + "\"play_img\":\"\",\"play_url\":\"http://example.invalid/app\",\"play_type\":\"\"}]";
    }

    @Test
    public void offlineStartOpensMainActivity() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(MainActivity.class.getName(), nextScreen());
        // FFmpegAndroid's loadBinary puts its own binary where Host had put a script
        File ffmpeg = new File(app.getFilesDir(), "ffmpeg");
        // Polls for up to 400 rounds of 50 ms until the file reaches 100000 bytes, the size the
        // assertion below requires.
        for (int i = 0; i < 400 && ffmpeg.length() < 100000; i++) {
            Host.idle();
            Thread.sleep(50);
        }
        assertTrue(ffmpeg.length() >= 100000);
    }

    @Test
    public void configWithoutInterstitialIsStoredAndMovesOn() throws Exception {
        serve(config(""));
        assertEquals(MainActivity.class.getName(), nextScreen());
        SharedPreferences prefs = app.getSharedPreferences("videotoimageconverter", Context.MODE_PRIVATE);
        assertEquals("http://example.invalid/app", prefs.getString("play_url", null));
    }

    @Test
    public void unreadableConfigOrMissingFileMovesOn() throws Exception {
        // No string.json has been written yet at this point; each later call builds a fresh splash
        // that meets the newly written content.
        assertEquals(MainActivity.class.getName(), nextScreen());
        serve("not json");
        assertEquals(MainActivity.class.getName(), nextScreen());
        serve("");
        assertEquals(MainActivity.class.getName(), nextScreen());
    }

    @Test
    public void interstitialThatFailsToLoadMovesOn() throws Exception {
        // Only the stored id is checked here; the screen still moves on to MainActivity.
        serve(config("ca-app-pub-0000000000000000/0000000000"));
        assertEquals(MainActivity.class.getName(), nextScreen());
        SharedPreferences prefs = app.getSharedPreferences("videotoimageconverter", Context.MODE_PRIVATE);
        assertEquals("ca-app-pub-0000000000000000/0000000000", prefs.getString("interstitial_admob", null));
    }
}
