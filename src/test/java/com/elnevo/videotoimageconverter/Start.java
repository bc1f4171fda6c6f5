/*
 * Launches the manifest's launcher activity and follows each intent it starts, up to ten screens,
 * giving each up to 120 simulated seconds to open the next one. For every screen it writes a 480
 * by 800 PNG, prints the visible texts and then calls Host.installFfmpeg, and at the end it prints
 * the stored preferences. System properties choose offline mode, the storage folder and the output
 * folder.
 */
package com.elnevo.videotoimageconverter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app in its host as Android would: the manifest's launcher activity first, then each
 * screen it opens, until one opens nothing more. Saves a PNG of each screen under
 * target/start/ and prints what it shows. Not a test (no assertions); run it with
 * mvn -B test -Dtest=Start [-Dstart.offline=true] [-Dfirebase.storage.dir=DIR]
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Application app = Host.setUp();
        Host.x86();
        if (Boolean.getBoolean("start.offline")) {
            ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            shadowOf(cm).setActiveNetworkInfo(null);
        }
        // A folder given on the command line is kept; otherwise the relative folder
        // firebase-storage under the working directory is used.
        System.setProperty("firebase.storage.dir", System.getProperty("firebase.storage.dir", "firebase-storage"));
        File out = new File(System.getProperty("start.out", "target/start"));
        out.mkdirs();
        System.out.println("Storage stand-in folder: " + new File(System.getProperty("firebase.storage.dir")).getAbsolutePath());

        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The ten-screen cap ends the walk even if two screens keep opening each other.
        for (int screen = 1; intent != null && screen <= 10; screen++) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            Intent next = null;
            // The loop stops once a next intent is found, the activity is finishing, or 120
            // seconds of looper time have passed, each second followed by 50 ms of real sleep.
            for (int second = 0; second < 120 && next == null && !activity.isFinishing(); second++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                next = shadowOf(activity).getNextStartedActivity();
                if (next == null) {
                    Thread.sleep(50);
                }
            }
            // If the activity was already finishing before the first round, the loop body never
            // ran, so any intent it started is read here instead.
            if (next == null) {
                next = shadowOf(activity).getNextStartedActivity();
            }
            // Names carry the screen number first, so the PNGs sort in visiting order, for example
            // 2-MainActivity.png when MainActivity is the second screen reached.
            File png = new File(out, screen + "-" + type.getSimpleName() + ".png");
            shoot(activity, png);
            System.out.println("Screen " + screen + ": " + type.getName() + " (" + png + ")");
            print(activity.getWindow().getDecorView(), "  ");
            // The device's ffmpeg binary, where the splash's loadBinary put FFmpegAndroid's own.
            Host.installFfmpeg(app);
            intent = next;
        }
        System.out.println("Preferences \"videotoimageconverter\": "
                + app.getSharedPreferences("videotoimageconverter", Context.MODE_PRIVATE).getAll());
    }

    private static void shoot(Activity activity, File png) throws Exception {
        View root = activity.getWindow().getDecorView();
        int width = 480, height = 800;
        // EXACTLY specs force the decor view to the full 480 by 800 whatever its content asks for,
        // and layout has to follow measure before draw.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream stream = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }

    /** The visible texts of a screen, one a line. */
    private static void print(View view, String indent) {
        // An invisible or gone view is skipped with its whole subtree, so texts under a hidden
        // parent never print; the indent is passed on unchanged, so the output stays flat.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Any TextView with non-empty text is printed, which includes subclasses such as Button
        // and EditText.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
