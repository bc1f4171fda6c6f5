/*
 * Runs each FfmpegController call against the machine's real ffmpeg and checks the result with
 * ffprobe. setUp builds a 2-second test video (160x120 at 10 fps, with a sine audio track) and a
 * 2-second MP3 in the emulated external "work" folder. Each test feeds those files to controller
 * calls that share one callback, then check asserts the callback logged exactly "exit 0" and
 * probes the output's stream types and duration. Because check reads the reports right after a
 * call returns, the tests rely on each call having finished and reported by then.
 */
package com.elnevo.videotoimageconverter;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** FfmpegController's calls, each run on small files made by ffmpeg itself. */
@RunWith(RobolectricTestRunner.class)
public class FfmpegControllerTest {

    private Application app;
    private FfmpegController ffmpeg;
    /**
     * Folder that make and out resolve names in; slideshowCalls points it at the temp folder for a
     * moment and then back.
     */
    private File dir;
    private File video;
    private File mp3;
    /** What the last call reported: exit value, or "not started". */
    private final List<String> reports = new ArrayList<>();
    /**
     * Shared by every call in a test: shell output is dropped, and only completions and failed
     * starts go into reports.
     */
    private final ShellCallbacks.ShellCallback sc = new ShellCallbacks.ShellCallback() {
        @Override public void shellOut(String shellLine) { }
        @Override public void processComplete(int exitValue) { reports.add("exit " + exitValue); }
        // A successful start adds nothing, so a call that runs leaves exactly one "exit N" entry.
        @Override public void processNotStartedCheck(boolean started) { if (!started) reports.add("not started"); }
    };

    @Before
    public void setUp() throws Exception {
        // Host.setUp readies storage and writes the ffmpeg script into the app's files folder
        // before the controller is built from the app.
        app = Host.setUp();
        ffmpeg = new FfmpegController(app);
        dir = Host.external("work");
        // "-g 5" at 10 fps puts a keyframe every half second, so the 0.5 s and 1 s cut points
        // below fall on keyframes.
        video = make("in.mp4", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=10:duration=2",
                "-f", "lavfi", "-i", "sine=duration=2", "-c:v", "libx264", "-preset", "ultrafast", "-g", "5", "-c:a", "aac");
        mp3 = make("in.mp3", "-f", "lavfi", "-i", "sine=frequency=440:duration=2", "-c:a", "libmp3lame");
    }

    /**
     * Uses the host's ffmpeg directly, not the app's script. "-y" overwrites a file left by an
     * earlier run, and the output path always goes last. The exit-0 assertion makes a broken
     * fixture fail here rather than inside a controller check.
     */
    private File make(String name, String... args) throws Exception {
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error", "-y"));
        cmd.addAll(Arrays.asList(args));
        File out = new File(dir, name);
        cmd.add(out.getPath());
        assertEquals(0, new ProcessBuilder(cmd).inheritIO().start().waitFor());
        return out;
    }

    private File out(String name) {
        return new File(dir, name);
    }

    /** The call reported exit 0 and its output holds these streams, lasting about this long. */
    private void check(File f, String streams, double seconds) throws Exception {
        // Fails, naming the file, on a missing report, on a second report, or on "not started".
        assertEquals(f.getName(), "[exit 0]", reports.toString());
        // Cleared so the next call is judged on its own report only.
        reports.clear();
        streams(f, streams, seconds);
    }

    /**
     * With "-of flat", ffprobe prints lines such as streams.stream.0.codec_type="video" and
     * format.duration="2.000000". The value is the text from just after the first quote up to, but
     * not including, the last character (the closing quote).
     */
    private void streams(File f, String streams, double seconds) throws Exception {
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries",
                "stream=codec_type:format=duration", "-of", "flat", f.getPath()).start();
        List<String> types = new ArrayList<>();
        String duration = null;
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            for (String l; (l = r.readLine()) != null; ) {
                String value = l.substring(l.indexOf('"') + 1, l.length() - 1);
                if (l.startsWith("streams.")) types.add(value);
                if (l.startsWith("format.duration")) duration = value;
            }
        }
        // Types are joined in probe order, so "video,audio" also checks that video is the first
        // stream.
        assertEquals(f.getName(), streams, String.join(",", types));
        // Passing 0 seconds skips the duration check, which is how still images are handled;
        // otherwise the tolerance is 0.25 s.
        if (seconds > 0) assertEquals(f.getName(), seconds, Double.parseDouble(duration), 0.25);
    }

    @Test
    public void videoInVideoOutCalls() throws Exception {
        // The expected length is 1 s, not 0.5 s, so the last time argument works as a length
        // rather than an end point.
        ffmpeg.trimvideo_withaudio(video, out("trima.mp4"), sc, "0.5", "1");
        check(out("trima.mp4"), "video,audio", 1);
        ffmpeg.trimvideo(video, out("trim.mp4"), sc, "0", "1");
        check(out("trim.mp4"), "video", 1);
        ffmpeg.mute(video, out("mute.mp4"), sc, "0", "1.5");
        check(out("mute.mp4"), "video", 1.5);
        // One call writes both halves of a split at 1 s, but there is only one report. So only
        // a.mp4 goes through check, and b.mp4 is probed directly.
        ffmpeg.splitvideo(video, "1", out("a.mp4"), out("b.mp4"), sc);
        check(out("a.mp4"), "video,audio", 1);
        streams(out("b.mp4"), "video,audio", 1);
        ffmpeg.Convertvideo(video, out("conv.mkv"), sc);
        check(out("conv.mkv"), "video,audio", 2);
        ffmpeg.compressvideo(video, out("small.mp4"), sc);
        check(out("small.mp4"), "video,audio", 2);
        ffmpeg.cropvideo(video, out("pad.mp4"), sc);
        check(out("pad.mp4"), "video,audio", 2);
        ffmpeg.sepiaEffects(video.getPath(), out("bw.mp4").getPath(), sc);
        check(out("bw.mp4"), "video,audio", 2);
        ffmpeg.sepiaEffects2(video.getPath(), out("vintage.mp4").getPath(), sc);
        check(out("vintage.mp4"), "video,audio", 2);
        for (int again = 0; again < 2; again++) { // the second time over the first's image
            ffmpeg.grab(video, "1", out("grab.png"), sc);
            check(out("grab.png"), "video", 0);
            // Makes an FLV copy with flv1 video for the thumbnail call; "-y" lets the second pass
            // overwrite it.
            ffmpeg.extractFlvThumb(make("in.flv", "-i", video.getPath(), "-c:v", "flv1"), out("flv.png"), sc);
            check(out("flv.png"), "video", 0);
        }
    }

    @Test
    public void audioCalls() throws Exception {
        ffmpeg.extractAudio(video, out("cbr.mp3"), "CBR", "64k", sc);
        check(out("cbr.mp3"), "audio", 2);
        // With null mode and bitrate, the output is an m4a that still holds the full 2 s of audio.
        ffmpeg.extractAudio(video, out("copy.m4a"), null, null, sc);
        check(out("copy.m4a"), "audio", 2);
        // In the audio calls the times come before the callback, unlike the video calls.
        ffmpeg.Trim_audio(mp3, out("trim.mp3"), "0.5", "1", sc);
        check(out("trim.mp3"), "audio", 1);
        // The same 2 s file listed twice gives a 4 s result.
        ffmpeg.concatenateAudio(new ArrayList<>(Arrays.asList(mp3.getPath(), mp3.getPath())), out("two.mp3").getPath(), sc);
        check(out("two.mp3"), "audio", 4);
        // The video given here has no audio track, so any audio in the output must come from the
        // MP3.
        ffmpeg.mergemusicvideo(ffmpegMute(), mp3.getPath(), out("music.mp4"), sc);
        check(out("music.mp4"), "video,audio", 2);
        ffmpeg.trimmerge(video, mp3.getPath(), out("tm.mp4"), sc, "0", "1", "0", "1");
        check(out("tm.mp4"), "video,audio", 1);
    }

    private File ffmpegMute() throws Exception {
        // "-an" drops the audio, and "-c:v copy" keeps the video as it is.
        return make("silent.mp4", "-i", video.getPath(), "-an", "-c:v", "copy");
    }

    @Test
    public void transportStreamCalls() throws Exception {
        ffmpeg.convertToTsFormat(video.getPath(), out("in.ts").getPath(), sc);
        check(out("in.ts"), "video,audio", 2);
        // Two copies of the same 2 s transport stream merge into 4 s.
        ffmpeg.merge_videos(new File[]{out("in.ts"), out("in.ts")}, out("merged.mp4").getPath(), sc);
        check(out("merged.mp4"), "video,audio", 4);
        // The Video folder is made before the call; the output is then looked for as vid1.ts
        // inside it.
        Host.external("Video");
        ffmpeg.concatenate(out("in.ts").getPath(), 1, null, sc);
        check(new File(Host.external("Video"), "vid1.ts"), "video,audio", 2);
    }

    /** Three numbered images of different sizes, 2 s each; the audio variants cut or keep the track. */
    @Test
    public void slideshowCalls() throws Exception {
        // The slideshow calls receive no image paths, so the three images are written as Image1 to
        // Image3.jpg into this temp folder.
        File temp = Host.external("Media Editor/.temp");
        dir = temp;
        make("Image1.jpg", "-f", "lavfi", "-i", "testsrc=size=160x120", "-frames:v", "1");
        make("Image2.jpg", "-f", "lavfi", "-i", "testsrc=size=120x160", "-frames:v", "1");
        make("Image3.jpg", "-f", "lavfi", "-i", "testsrc=size=200x100", "-frames:v", "1");
        // Restored so the track and out() resolve in the work folder again.
        dir = Host.external("work");
        File track = make("long.mp3", "-f", "lavfi", "-i", "sine=duration=8", "-c:a", "libmp3lame");
        // "2" seconds per image over three images gives the expected 6 s.
        ffmpeg.slideshowwithoutaudio(false, "2", 0, out("plain.mp4").getPath(), sc);
        check(out("plain.mp4"), "video", 6);
        // The track is cut from 0 to 8 s, yet the output is expected to last 6 s, the length of
        // the images.
        ffmpeg.slideshow(false, "2", 0, track.getPath(), "0", "8", out("cut.mp4").getPath(), sc);
        check(out("cut.mp4"), "video,audio", 6);
        // Its XVID tag suits no mp4 in current ffmpeg; Matroska takes it.
        ffmpeg.slideshowFullAudio(false, "2", 0, track.getPath(), out("full.mkv").getPath(), sc);
        check(out("full.mkv"), "video,audio", 6);
        // This output is expected to last 8 s, the full track, rather than the 6 s of images.
        ffmpeg.slideshowWithShortAudio(false, "2", 0, track.getPath(), "0", "8", out("short.mkv").getPath(), sc);
        check(out("short.mkv"), "video,audio", 8);
    }

    @Test
    public void failuresAreReported() throws Exception {
        // A missing input makes ffmpeg exit with 1, which is reported as such.
        ffmpeg.grab(out("missing.mp4"), "0", out("never.png"), sc);
        assertEquals("[exit 1]", reports.toString());
        reports.clear();
        // Deleting the installed script makes the next call fail to start; it is reported as "not
        // started" with no exit entry.
        new File(app.getFilesDir(), "ffmpeg").delete();
        ffmpeg.grab(video, "0", out("never.png"), sc);
        assertEquals("[not started]", reports.toString());
    }
}
