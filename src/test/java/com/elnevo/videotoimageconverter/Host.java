package com.elnevo.videotoimageconverter;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.view.TextureView;

import android.support.v4.content.FileProvider;

import com.android.providers.media.MediaProvider;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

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
        // This machine reaches no ad or image server: web requests are refused here at once.
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", "9");
        }
        // A new test's storage is a new folder: FileProvider must not keep the last one's roots.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // Nor may FFmpegAndroid's singleton keep the last test's app (and its files folder).
        ReflectionHelpers.setStaticField(FFmpeg.class, "instance", null);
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
        // The app's native library folder, which a device always has (FfmpegController passes it
        // to ffmpeg as LD_LIBRARY_PATH).
        context.getApplicationInfo().nativeLibraryDir = new File(context.getFilesDir().getParentFile(), "lib").getPath();
        return ffmpeg;
    }

    /** Runs what is queued on the main looper (AsyncTask, Glide and Task results). */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done holds, for at most five seconds: background tasks need real time. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(25);
        }
        fail("timed out");
    }

    /** Stores ad and update values as the splash does, in the "videotoimageconverter" preferences. */
    public static void prefs(String... keyValues) {
        android.content.SharedPreferences.Editor e = RuntimeEnvironment.getApplication()
                .getSharedPreferences("videotoimageconverter", Context.MODE_PRIVATE).edit();
        for (int i = 0; i < keyValues.length; i += 2) e.putString(keyValues[i], keyValues[i + 1]);
        e.commit();
    }

    /** A folder on the emulated external storage, made if missing. */
    public static File external(String path) {
        File dir = new File(Environment.getExternalStorageDirectory(), path);
        dir.mkdirs();
        return dir;
    }

    /**
     * What the device's decoder tells of a video: its duration to MediaPlayer, its size and
     * rotation (clockwise) to MediaMetadataRetriever, read from the file with ffprobe.
     */
    public static void decoder(File video) {
        Map<String, String> info = new HashMap<>();
        try {
            Process p = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0",
                    "-show_entries", "stream=width,height:stream_side_data=rotation:format=duration",
                    "-of", "default=nw=1", video.getPath()).redirectErrorStream(true).start();
            for (String line : new String(p.getInputStream().readAllBytes()).split("\n")) {
                String[] kv = line.trim().split("=", 2);
                if (kv.length == 2) {
                    info.put(kv[0], kv[1]);
                }
            }
            p.waitFor();
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
        String path = video.getAbsolutePath();
        int rotation = (int) Double.parseDouble(info.getOrDefault("rotation", "0"));
        ShadowMediaMetadataRetriever.addMetadata(path,
                MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, String.valueOf((360 - rotation % 360) % 360));
        ShadowMediaMetadataRetriever.addMetadata(path,
                MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, info.get("width"));
        ShadowMediaMetadataRetriever.addMetadata(path,
                MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, info.get("height"));
        int duration = (int) (Double.parseDouble(info.get("duration")) * 1000);
        ShadowMediaPlayer.MediaInfo media = new ShadowMediaPlayer.MediaInfo(duration, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), media);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Uri.fromFile(video).toString()), media);
    }

    /**
     * What the compositor does for a TextureView on screen: gives it a surface and tells its
     * listener so.
     */
    public static void surface(TextureView view) {
        SurfaceTexture texture = new SurfaceTexture(0);
        view.setSurfaceTexture(texture);
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, view.getWidth(), view.getHeight());
    }
}
