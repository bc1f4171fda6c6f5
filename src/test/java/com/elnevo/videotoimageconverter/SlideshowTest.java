/*
 * Drives the slideshow flow end to end under Robolectric, using the ffmpeg and ffprobe
 * command-line tools on the host to make the input images and tone and to inspect the result. The
 * test seeds camera images and a music file, goes from MainActivity to SelectImagesActivity
 * through the started intent, and checks that make refuses first without ticked images and then
 * without seconds. It then reads the saved path out of the success toast, finds that video in the
 * MyVideoList screen, and probes a second video made with a track for an audio stream.
 */
package com.elnevo.videotoimageconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.widget.GridView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/** Slideshow: from the home screen to a video that the output list shows. */
@RunWith(RobolectricTestRunner.class)
public class SlideshowTest {

    /**
     * Builds "ffmpeg -v error -y <inputs> <out>": four fixed slots, then the inputs, then the
     * output path last, so the array is input.length + 5 long; with the six input arguments used
     * below it has 11 slots and the path sits at index 10. The -y flag overwrites files left by an
     * earlier run, and a nonzero exit fails the test.
     */
    private static void ffmpeg(File out, String... input) throws Exception {
        String[] cmd = new String[input.length + 5];
        cmd[0] = "ffmpeg";
        cmd[1] = "-v";
        cmd[2] = "error";
        cmd[3] = "-y";
        System.arraycopy(input, 0, cmd, 4, input.length);
        cmd[cmd.length - 1] = out.getPath();
        assertEquals(0, new ProcessBuilder(cmd).inheritIO().start().waitFor());
    }

    /** "codec_type,...|duration" of a file, by ffprobe. */
    private static String probe(File f) throws Exception {
        // With csv=p=0 each stream's codec_type and then the format duration come out one per
        // line, and the loop joins them with commas: a video-only file gives "video,6.0...", so
        // index 1 is the duration, while a file with sound gives "video,audio,..." instead.
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "stream=codec_type:format=duration",
                "-of", "csv=p=0", f.getPath()).start();
        StringBuilder s = new StringBuilder();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            for (String l; (l = r.readLine()) != null; ) s.append(s.length() == 0 ? "" : ",").append(l);
        }
        return s.toString();
    }

    /** Clicks make and waits for the screen to tell the result; returns the toast. */
    private static String make(SelectImagesActivity select) throws Exception {
        // Resetting first keeps a toast from an earlier make from being taken for this one; the
        // wait is up to 600 rounds of 50 ms, about 30 s plus idling, and null comes back if no
        // toast appeared.
        ShadowToast.reset();
        select.findViewById(R.id.select_images_make).performClick();
        for (int i = 0; i < 600 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(50);
            Host.idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * The three images differ in size and orientation, and the eight-second tone is the only file
     * put under Music.
     */
    @Test
    public void imagesOfDifferentSizesMakeAVideoThatTheOutputListShows() throws Exception {
        Application app = Host.setUp();
        File camera = Host.external("DCIM/Camera");
        ffmpeg(new File(camera, "a.jpg"), "-f", "lavfi", "-i", "testsrc=size=160x120", "-frames:v", "1");
        ffmpeg(new File(camera, "b.jpg"), "-f", "lavfi", "-i", "testsrc=size=120x160", "-frames:v", "1");
        ffmpeg(new File(camera, "c.png"), "-f", "lavfi", "-i", "testsrc=size=200x100", "-frames:v", "1");
        ffmpeg(new File(Host.external("Music"), "tone.mp3"), "-f", "lavfi", "-i", "sine=duration=8");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.slide_show).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        SelectImagesActivity select = Robolectric.buildActivity(SelectImagesActivity.class, next).setup().get();
        File folder = new File(Environment.getExternalStorageDirectory(), "Video_to_Image_Converter_Videos");

        // Nothing ticked, then no seconds: each is said, and nothing runs.
        assertEquals(app.getString(R.string.select_image), make(select));
        GridView grid = (GridView) select.findViewById(R.id.select_images_grid);
        // Only the three images are listed, not the mp3.
        assertEquals(3, grid.getCount());
        for (int i = 0; i < 3; i++) grid.performItemClick(null, i, i);
        assertEquals(app.getString(R.string.slideshow_choose_seconds), make(select));
        // The output folder still not existing shows that neither refused attempt wrote anything.
        assertFalse(folder.exists());

        ((Spinner) select.findViewById(R.id.select_images_seconds)).setSelection(2);
        String saved = make(select);
        assertTrue(saved, saved.startsWith("Saved to: /"));
        // Cutting the destinationss string off the front of the toast leaves the path, which
        // relies on that string being the "Saved to: " prefix checked just above.
        File video = new File(saved.substring(app.getString(R.string.destinationss).length()));
        assertEquals(folder, video.getParentFile());
        String[] probe = probe(video).split(",");
        assertEquals("video", probe[0]);
        // With spinner position 2 and three images the video is expected to last about 6 s, within
        // 0.3 s.
        assertEquals(6.0, Double.parseDouble(probe[1]), 0.3);

        MyVideoList list = Robolectric.buildActivity(MyVideoList.class).setup().get();
        // The list fills after the activity is set up, so the adapter is awaited before videoList
        // is read.
        Host.await(() -> list.videoListAdapter != null);
        assertEquals(1, list.videoList.size());
        assertEquals(video.getPath(), list.videoList.get(0).getMoviePath());

        // With the track, the video carries it.
        ((Spinner) select.findViewById(R.id.select_images_music)).setSelection(1);
        saved = make(select);
        assertNotNull(saved);
        // Both streams must be present, video first and audio second.
        assertTrue(probe(new File(saved.substring(app.getString(R.string.destinationss).length())))
                .startsWith("video,audio,"));
    }
}
