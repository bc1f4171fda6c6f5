package com.elnevo.videotoimageconverter;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;

import com.android.providers.media.MediaProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * The host's part of a device for the tests and the start: what the system and the user would
 * have done before the app runs.
 */
public final class Host {

    private Host() {
    }

    /** Storage mounted and granted, the media store answering, ffmpeg installed. */
    public static Application setUp() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        installFfmpeg(app);
        return app;
    }

    /** The device's CPU as FFmpegAndroid's loadBinary expects to find it on a JVM. */
    public static void x86() {
        ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "x86");
    }

    /**
     * The ffmpeg binary the app runs from getFilesDir(): on this machine a script that runs
     * Debian's ffmpeg (a script, so that a copy over it never reaches /usr/bin).
     */
    public static File installFfmpeg(Context context) {
        File ffmpeg = new File(context.getFilesDir(), "ffmpeg");
        try (FileWriter w = new FileWriter(ffmpeg)) {
            w.write("#!/bin/sh\nexec /usr/bin/ffmpeg \"$@\"\n");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        ffmpeg.setExecutable(true);
        return ffmpeg;
    }

    /** Runs what is queued on the main looper (AsyncTask, Glide and Task results). */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A folder on the emulated external storage, made if missing. */
    public static File external(String path) {
        File dir = new File(Environment.getExternalStorageDirectory(), path);
        dir.mkdirs();
        return dir;
    }
}
