/*
 * Builds ffmpeg command lines for video and audio editing jobs and runs each one as a child
 * process of the binary at the app's files-directory path. The jobs cover trimming, splitting,
 * joining, muting, frame grabs, filters and image slideshows. Each job method builds an argument
 * list whose first item is mFfmpegBinPath and passes it to execFFMPEG, which sets the execute
 * permission and then calls execProcess. execProcess blocks the calling thread until ffmpeg exits,
 * while two StreamGobbler threads pass each stdout and stderr line to the caller's ShellCallback.
 * The constructor must run first, because it sets the binary path, the working directory and the
 * static context that execProcess and generateList read.
 */
package com.elnevo.videotoimageconverter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressWarnings("ALL")
public class FfmpegController {
    private final static String DEBUG_TAG = "FfmpegController";
    /**
     * Static, so each new instance replaces the context for all instances; execProcess and the
     * static generateList both read it.
     */
    private static Context mContext = null;
    /**
     * Absolute path of <files dir>/ffmpeg, used as the first argument of every command the job
     * methods build.
     */
    public String mFfmpegBinPath;
    AssetManager assetManager;
    StreamGobbler outputGobbler;
    ProcessBuilder pb;
    /**
     * The most recently started ffmpeg process; it is set to null at the start of each execProcess
     * run and destroyed when that run ends.
     */
    public Process process;
    Process newProcess;
    File outFile;
    /**
     * Private "bin" app directory, used as the working directory of each ffmpeg process.
     */
    public File mBinFileDir;

    public FfmpegController(Context context) throws FileNotFoundException,
            IOException {
        mContext = context;
        // Makes sure the private "users" directory exists; generateList later writes its list file
        // under users/Video.
        File usersDir = mContext.getDir("users", Context.MODE_PRIVATE);
        if (!usersDir.exists()) {
            usersDir.mkdirs();
        }

        // Only the location is recorded here; execFFMPEG sets the file's execute permission before
        // each run.
        outFile = new File(mContext.getFilesDir() + File.separator + "ffmpeg");
        if (!outFile.exists()) {
        }
        this.mFfmpegBinPath = outFile.getAbsolutePath();
        this.mBinFileDir = context.getDir("bin", Context.MODE_PRIVATE);
    }

    public void execFFMPEG(List<String> cmd, ShellCallbacks.ShellCallback sc) {
        // Runs chmod 755 before every job so the binary can be executed; a chmod failure is only
        // logged, and the job still runs.
        execChmod(this.mFfmpegBinPath, "755");
        execProcess(cmd, sc);
    }

    /**
     * Runs chmod as a separate process and waits for it to finish. Runtime.exec(String) splits the
     * command on whitespace, so filepath must not contain spaces.
     */
    public void execChmod(String filepath, String code) {
        try {
            System.out.println("execChmod Abort Process.....");
            newProcess = Runtime.getRuntime().exec(
                    "chmod " + code + " " + filepath);
            newProcess.waitFor();

        } catch (IOException | InterruptedException e) {
            Log.e(DEBUG_TAG, "Error changing file permissions!", e);
        }
    }

    @SuppressLint("NewApi")
    public int execProcess(List<String> cmds, ShellCallbacks.ShellCallback sc) {
        int exitVal = 1;
        // Set to false on any exception, including ones thrown after start, so
        // processNotStartedCheck(false) means the run failed, not only that it never started.
        boolean status = true;
        StringBuilder cmdlog = new StringBuilder();
        for (String cmd : cmds) {
            cmdlog.append(cmd);
            cmdlog.append(' ');
        }

        pb = new ProcessBuilder();
        Map<String, String> envMap = pb.environment();
        // Lets the ffmpeg binary load shared libraries from the app's native library directory.
        envMap.put("LD_LIBRARY_PATH",
                mContext.getApplicationInfo().nativeLibraryDir);

        pb.directory(mBinFileDir);
        pb.command(cmds);

        process = null;
        try {
            process = pb.start();
            // Each stream is drained on its own thread, so ffmpeg cannot stall on a full pipe
            // buffer while this thread waits.
            StreamGobbler errorGobbler = new StreamGobbler(
                    process.getErrorStream(), "ERROR", sc);
            outputGobbler = new StreamGobbler(process.getInputStream(),
                    "OUTPUT", sc);

            errorGobbler.start();
            outputGobbler.start();

            exitVal = process.waitFor();
            // Joining after waitFor makes sure every buffered line has reached shellOut before
            // processComplete is called.
            errorGobbler.join();
            outputGobbler.join();
            // Reached only when waitFor returns normally, after the last output line.
            sc.processComplete(exitVal);

        } catch (Exception e) {
            Log.e(DEBUG_TAG, "Error executing ffmpeg command", e);
            status = false;
        } finally {
            if (process != null) {
                // Ends the child process if an exception left it running; after a normal exit this
                // has no effect.
                process.destroy();
            }
            sc.processNotStartedCheck(status);
        }
        return exitVal;
    }

    /**
     * With bitrateValue null, the audio stream is copied unchanged. Otherwise it is encoded to
     * MP3, using -ab (fixed bitrate) when bitrateType is "CBR" and -aq (quality level) for any
     * other type. Example: ("CBR", "128k") gives -acodec libmp3lame -ab 128k.
     */
    public void extractAudio(File videoIn, File audioOut, String bitrateType,
                             String bitrateValue, ShellCallbacks.ShellCallback sc) throws IOException,
            InterruptedException {
        List<String> cmd = new ArrayList<String>();
        cmd.add(mFfmpegBinPath);
        cmd.add("-y"); // overwrite output file (if exists)
        cmd.add("-i"); // input stream
        cmd.add(videoIn.getAbsolutePath());
        cmd.add("-vn"); // no video output
        cmd.add("-acodec"); // audio output
        if (bitrateValue != null) {
            cmd.add("libmp3lame"); // encode to mp3
            // bitrateType must be non-null whenever bitrateValue is set, since equals is called on
            // it.
            if (bitrateType.equals("CBR")) {
                cmd.add("-ab");
            } else {
                cmd.add("-aq");
            }
            cmd.add(bitrateValue); // use bitrate value.
        } else {
            cmd.add("copy"); // no supported conversion. try to extract as is
            // (stream copy)
        }
        cmd.add(audioOut.getAbsolutePath());

        execFFMPEG(cmd, sc);
    }

    /**
     * Writes only the first video frame of videoIn to pngOut; the image format follows pngOut's
     * extension.
     */
    public void extractFlvThumb(File videoIn, File pngOut,
                                ShellCallbacks.ShellCallback sc) throws IOException, InterruptedException {

        List<String> cmd = new ArrayList<String>();
        cmd.add(mFfmpegBinPath);
        cmd.add("-y"); // overwrite output file (if exists)
        cmd.add("-i");
        cmd.add(videoIn.getAbsolutePath());
        cmd.add("-frames:v");
        cmd.add("1");
        cmd.add(pngOut.getAbsolutePath());

        execFFMPEG(cmd, sc);
    }

    /**** Trim Video ****/
    public void trimvideo_withaudio(File fileToConvert, File store_location,
                                    ShellCallbacks.ShellCallback sc, String trim_min, String trimmax) {
        // Copies both streams without re-encoding. Because -ss comes after the input, it is an
        // output option: ffmpeg reads from the start and discards everything before trim_min.
        // trimmax is a duration, not an end time, so "5" and "10" keep 5s to 15s.
        List<String> cmd = new ArrayList<String>();
        cmd.add(mFfmpegBinPath);
        cmd.add("-y");
        cmd.add("-i");
        cmd.add(fileToConvert.getAbsolutePath());
        cmd.add("-ss");

        cmd.add(trim_min);
        cmd.add("-t");
        cmd.add(trimmax);
        cmd.add("-strict");
        cmd.add("experimental");
        cmd.add("-shortest");
        cmd.add("-vcodec");
        cmd.add("copy");
        cmd.add("-acodec");
        cmd.add("copy");
        cmd.add(store_location.getAbsolutePath());

        execFFMPEG(cmd, sc);
    }

    public void convertToTsFormat(String filesToConvert, String store_location,
                                  ShellCallbacks.ShellCallback sc) {
        // Remuxes to MPEG-TS without re-encoding. h264_mp4toannexb rewrites H.264 into the
        // start-code form that MPEG-TS carries, and TS files can be joined byte by byte, as
        // merge_videos does with the concat protocol.
        List<String> cmd = new ArrayList<String>();
        cmd.add(mFfmpegBinPath);
        cmd.add("-i");
        cmd.add(filesToConvert);
        cmd.add("-c");
        cmd.add("copy");
        cmd.add("-bsf:v");
        cmd.add("h264_mp4toannexb");
        cmd.add("-f");
        cmd.add("mpegts");
        cmd.add(store_location);

        execFFMPEG(cmd, sc);

    }

    public void merge_videos(File[] filesToConvert, String store_location,
                             ShellCallbacks.ShellCallback sc) {
        List<String> cmd = new ArrayList<String>();
        cmd.add(mFfmpegBinPath);
        cmd.add("-i");
        // Joins the paths in ffmpeg's concat protocol form: [/v/a.ts, /v/b.ts] gives
        // concat:/v/a.ts|/v/b.ts, and an empty array leaves just concat:.
        String concat = "concat:";
        for (int i = 0; i < filesToConvert.length; i++) {
            if (i == 0) {
                concat = concat + filesToConvert[i].getAbsolutePath();
            } else {
                concat = concat + "|" + filesToConvert[i].getAbsolutePath();
            }
        }
        cmd.add(concat);
        cmd.add("-c");
        cmd.add("copy");
        cmd.add("-bsf:a");
        // aac_adtstoasc converts ADTS AAC, as carried in TS, to the form that MP4-type outputs
        // need while the audio is copied.
        cmd.add("aac_adtstoasc");
        cmd.add(store_location);

        execFFMPEG(cmd, sc);

    }

    /**** Trim Video ****/
    public void trimvideo(File fileToConvert, File store_location,
                          ShellCallbacks.ShellCallback sc, String trim_min, String trimmax) {
        // -ss before -i seeks in the input, so decoding starts near trim_min, and -t trimmax then
        // limits the output duration. Video is copied and -an drops the audio.
        List<String> cmd = new ArrayList<String>();
        cmd.add(mFfmpegBinPath);
        cmd.add("-ss");

        cmd.add(trim_min);
        cmd.add("-y");
        cmd.add("-i");
        cmd.add(fileToConvert.getAbsolutePath());
        cmd.add("-strict");
        cmd.add("experimental");
        cmd.add("-t");
        cmd.add(trimmax);
        cmd.add("-vcodec");
        cmd.add("copy"); // video copy
        cmd.add("-an");
        cmd.add(store_location.getAbsolutePath());
        execFFMPEG(cmd, sc);
    }

    /*********** Trim Audio *****************/
    public void Trim_audio(File videoIn, File audioOut, String convert_min,
                           String convet_max, ShellCallbacks.ShellCallback sc) throws IOException,
            InterruptedException {
        // Both -ss and -t come before -i, so they apply to the input: convert_min "2" with
        // convet_max "8" keeps 2s to 10s of audio, copied without re-encoding.
        List<String> cmd = new ArrayList<String>();
        cmd.add(mFfmpegBinPath);
        cmd.add("-ss");
        cmd.add(convert_min);
        cmd.add("-t");
        cmd.add(convet_max);
        cmd.add("-i"); // input stream
        cmd.add(videoIn.getAbsolutePath());
        cmd.add("-acodec"); // audio output
        cmd.add("copy");
        cmd.add(audioOut.getAbsolutePath());

        execFFMPEG(cmd, sc);
    }

    public void mergemusicvideo(File fileToConvert,
                                String name_of_musicfile, File f1, ShellCallbacks.ShellCallback sc) {
        // Takes video from the first input and audio from the second (maps 0:v and 1:a). Video is
        // copied, audio is encoded to AAC, and the output stops at the shorter stream.
        List<String> cmd = new ArrayList<String>();
        cmd.add(mFfmpegBinPath);
        cmd.add("-i");
        cmd.add(fileToConvert.getAbsolutePath());
        cmd.add("-i");
        cmd.add(name_of_musicfile);
        cmd.add("-map");
        cmd.add("0:v");
        cmd.add("-map");
        cmd.add("1:a");
        cmd.add("-codec:v");
        cmd.add("copy");
        cmd.add("-codec:a");
        cmd.add("aac");
        cmd.add("-strict");
        cmd.add("experimental");
        cmd.add("-shortest");
        cmd.add(f1.getAbsolutePath());
        execFFMPEG(cmd, sc);
        // Prints only after ffmpeg has exited, because execFFMPEG blocks until then.
        System.out.println("check " + cmd);

    }

    /**
     * Split Video
     *
     * @param fileToConvert
     * @param split_current_duration
     * @param first_split
     * @param second_split
     * @param sc
     */
    public void splitvideo(File fileToConvert, String split_current_duration,
                           File first_split, File second_split, ShellCallbacks.ShellCallback sc) {
        // One ffmpeg run with two outputs, where the options before each output path apply only to
        // that output. With split_current_duration "30", first_split gets 0s to 30s and
        // second_split gets 30s to the end, both stream-copied.
        List<String> cmd = new ArrayList<String>();
        cmd.add(mFfmpegBinPath);
        cmd.add("-i");
        cmd.add(fileToConvert.getAbsolutePath());
        cmd.add("-t");
        cmd.add(split_current_duration);
        cmd.add("-c");
        cmd.add("copy");
        cmd.add(first_split.getAbsolutePath());

        cmd.add("-ss");
        cmd.add(split_current_duration);
        cmd.add("-c");
        cmd.add("copy");
        cmd.add(second_split.getAbsolutePath());
        execFFMPEG(cmd, sc);
        System.out.println(cmd);
    }

    public void mute(File fileToConvert, File f1, ShellCallbacks.ShellCallback sc,
                     String trim_min, String trimmax) {
        // Uses the same input seek and duration as trimvideo, but -c copy keeps each stream's
        // codec while -an still leaves the audio out, giving a silent cut of the clip.
        List<String> cmd = new ArrayList<String>();
        cmd.add(mFfmpegBinPath);
        cmd.add("-ss");

        cmd.add(trim_min);
        cmd.add("-y");
        cmd.add("-i");
        cmd.add(fileToConvert.getAbsolutePath());
        cmd.add("-strict");
        cmd.add("experimental");
        cmd.add("-t");
        cmd.add(trimmax);
        cmd.add("-c");
        cmd.add("copy");
        cmd.add("-an");
        cmd.add(f1.getAbsolutePath());
        execFFMPEG(cmd, sc);
    }

    /**
     * Grab image
     *
     * @param fileToConvert
     * @param grab_current_duration
     * @param image_name
     * @param sc
     */
    public void grab(File fileToConvert, String grab_current_duration,
                     File image_name, ShellCallbacks.ShellCallback sc) {

        // -ss follows -i, so it is an output seek: frames are decoded up to grab_current_duration,
        // and the one at that point is written as a single image.
        List<String> cmd = new ArrayList<String>();
        cmd.add(mFfmpegBinPath);
        cmd.add("-y"); // overwrite output file (if exists)
        cmd.add("-i");
        cmd.add(fileToConvert.getAbsolutePath());
        cmd.add("-ss");
        cmd.add(grab_current_duration);
        cmd.add("-frames:v");
        cmd.add("1");
        cmd.add(image_name.getAbsolutePath());

        execFFMPEG(cmd, sc);

    }

    /**
     * Compress Video
     *
     * @param fileToConvert
     * @param videoOut
     * @param sc
     */
    public void compressvideo(File fileToConvert, File videoOut,
                              ShellCallbacks.ShellCallback sc) {

        // Only the audio codec is set (MP2); the video encoder and bitrate are left to ffmpeg's
        // defaults for the output's extension.
        List<String> cmd = new ArrayList<String>();
        cmd.add(mFfmpegBinPath);
        cmd.add("-i");
        cmd.add(fileToConvert.getAbsolutePath());
        cmd.add("-acodec");
        cmd.add("mp2");
        cmd.add(videoOut.getAbsolutePath());

        execFFMPEG(cmd, sc);

    }

    public void cropvideo(File fileToConvert, File videoOut,
                          ShellCallbacks.ShellCallback sc) {

        List<String> cmd = new ArrayList<String>();
        cmd.add(mFfmpegBinPath);
        cmd.add("-i");
        cmd.add(fileToConvert.getAbsolutePath());
        cmd.add("-vf");
        // Places the input at x=0, y=120 on a 640x480 black canvas; the pad filter fails unless
        // the input is at most 640 wide and 360 tall.
        cmd.add("pad=width=640:height=480:x=0:y=120:color=black");
        cmd.add(videoOut.getAbsolutePath());

        execFFMPEG(cmd, sc);

    }

    public void Convertvideo(File fileToConvert, File f1,
                             ShellCallbacks.ShellCallback sc) {

        // Copies all streams without re-encoding into the container chosen by f1's extension.
        List<String> cmd = new ArrayList<String>();
        cmd.add(mFfmpegBinPath);
        cmd.add("-i");
        cmd.add(fileToConvert.getAbsolutePath());
        cmd.add("-codec");
        cmd.add("copy");
        cmd.add(f1.getAbsolutePath());

        execFFMPEG(cmd, sc);
    }

    public void concatenate(String inputPath, int i, String outputFile,
                            ShellCallbacks.ShellCallback sc) {
        // Stream-copies inputPath to a numbered TS file, so i=2 gives vid2.ts; the Video folder
        // must already exist on external storage.
        List<String> cmd = new ArrayList<String>();
        cmd.add(mFfmpegBinPath);
        cmd.add("-i");
        cmd.add(inputPath);
        cmd.add("-c");
        cmd.add("copy");
        // The output goes to <external storage>/Video/vid<i>.ts.
        cmd.add(Environment.getExternalStorageDirectory().toString() +
                "/Video/vid" + String.valueOf(i) + ".ts");
        execFFMPEG(cmd, sc);

    }

    public void concatenateAudio(ArrayList<String> inputPaths,
                                 String outputFile, ShellCallbacks.ShellCallback sc) {
        List<String> cmd = new ArrayList<String>();
        cmd.add(mFfmpegBinPath);

        cmd.add("-i");
        // Builds the same concat: form as merge_videos from the strings as given, so [a.mp3,
        // b.mp3] gives concat:a.mp3|b.mp3. Audio is copied byte for byte, so the inputs need to
        // share one codec.
        String concat = "concat:";
        for (int i = 0; i < inputPaths.size(); i++) {
            if (i == 0) {
                concat = concat + inputPaths.get(i);
            } else {
                concat = concat + "|" + inputPaths.get(i);
            }
        }
        cmd.add(concat);
        cmd.add("-acodec");
        cmd.add("copy");
        cmd.add(outputFile);

        execFFMPEG(cmd, sc);
    }

    public void slideshow(boolean effect, String secondsPerImage, int framepersecond,
                          String audioPath, String fromtime, String max,
                          String outputFile, ShellCallbacks.ShellCallback sc) {
        // Builds a libx264 slideshow from the numbered images (Image%d.jpg) in the hidden .temp
        // folder, with audio trimmed to start at fromtime and last max seconds. -shortest ends the
        // output at the shorter of the slides and the audio.
        List<String> cmd = new ArrayList<String>();

        cmd.add(mFfmpegBinPath);

        cmd.add("-y");
        cmd.add("-framerate");
        // Shows each image for secondsPerImage seconds, e.g. "3" gives 1/3 fps. secondsPerImage must
        // be a positive number as text.
        String framerate = "1/" + secondsPerImage;
        cmd.add(framerate);
        cmd.add("-i");
        cmd.add(Environment.getExternalStorageDirectory().toString()
                + "/Media Editor/.temp" + File.separator + "Image%d.jpg");
        cmd.add("-ss");
        // -ss and -t sit before the audio -i, so they trim the audio input, not the images.
        cmd.add(fromtime);

        cmd.add("-t");
        cmd.add(max);

        cmd.add("-i");

        cmd.add(audioPath);

        cmd.add("-vf");
        // Landscape images (wider than tall) are scaled to 640 high and all others to 640 wide,
        // with -1 keeping the aspect ratio; a 1080x1920 image becomes 640 wide.
        cmd.add("scale='if(gt(iw,ih),-1,640)':'if(gt(iw,ih),640,-1)'");
        cmd.add("-vcodec");
        cmd.add("libx264");

        cmd.add("-b");
        cmd.add("800k");
        cmd.add("-shortest");
        cmd.add("-preset");
        cmd.add("ultrafast");
        cmd.add(outputFile);


        execFFMPEG(cmd, sc);
    }

    public void slideshowFullAudio(boolean effect, String secondsPerImage,
                                   int framepersecond, String audioPath, String outputFile,
                                   ShellCallbacks.ShellCallback sc) {

        // Uses the whole audio file and maps the first stream of the image input and of the audio
        // input. Video is encoded as MPEG-4 at 3000k with the XVID tag, -shortest ends at the
        // shorter stream, and -strict -2 permits experimental encoders.
        List<String> cmd = new ArrayList<String>();

        cmd.add(mFfmpegBinPath);

        cmd.add("-y");
        cmd.add("-framerate");
        String framerate = "1/" + secondsPerImage;
        cmd.add(framerate);

        cmd.add("-i");

        cmd.add(Environment.getExternalStorageDirectory().toString()
                + "/Media Editor/.temp" + File.separator + "Image%d.jpg");

        cmd.add("-i");
        cmd.add(audioPath);
        cmd.add("-map");
        cmd.add("0:0");
        cmd.add("-map");
        cmd.add("1:0");

        cmd.add("-vf");
        cmd.add("scale='if(gt(iw,ih),-1,640)':'if(gt(iw,ih),640,-1)'");

        cmd.add("-c:v");
        cmd.add("mpeg4");
        cmd.add("-b:v");
        cmd.add("3000k");
        cmd.add("-strict");
        cmd.add("-2");
        cmd.add("-vtag");
        cmd.add("XVID");
        cmd.add("-strict");
        cmd.add("-2");
        cmd.add("-shortest");
        cmd.add("-preset");
        cmd.add("ultrafast");
        cmd.add(outputFile);

        execFFMPEG(cmd, sc);
    }

    //////slideshowWithShortAudio////////////////

    public void slideshowWithShortAudio(boolean effect, String secondsPerImage,
                                        int framepersecond, String audioPath, String fromtime, String max,
                                        String outputFile, ShellCallbacks.ShellCallback sc) {
        // Works like slideshowFullAudio, but the audio input is trimmed by -ss fromtime and -t
        // max. Without -shortest, the output lasts until both the slides and the trimmed audio
        // have ended.
        List<String> cmd = new ArrayList<String>();

        cmd.add(mFfmpegBinPath);
        cmd.add("-y");
        cmd.add("-framerate");
        String framerate = "1/" + secondsPerImage;
        cmd.add(framerate);

        cmd.add("-i");

        cmd.add(Environment.getExternalStorageDirectory().toString()
                + "/Media Editor/.temp" + File.separator + "Image%d.jpg");
        cmd.add("-ss");
        cmd.add(fromtime);

        cmd.add("-t");
        cmd.add(max);

        cmd.add("-i");
        cmd.add(audioPath);
        cmd.add("-map");
        cmd.add("0:0");
        cmd.add("-map");
        cmd.add("1:0");

        cmd.add("-vf");
        cmd.add("scale='if(gt(iw,ih),-1,640)':'if(gt(iw,ih),640,-1)'");
        cmd.add("-c:v");
        cmd.add("mpeg4");
        cmd.add("-b:v");
        cmd.add("3000k");
        cmd.add("-strict");
        cmd.add("-2");
        cmd.add("-vtag");
        cmd.add("XVID");
        cmd.add("-strict");
        cmd.add("-2");
        cmd.add("-preset");
        cmd.add("ultrafast");
        cmd.add(outputFile);

        execFFMPEG(cmd, sc);
    }


    public void slideshowwithoutaudio(boolean effect, String secondsPerImage,
                                      int framepersecond, String outputFile, ShellCallbacks.ShellCallback sc) {
        // Video-only form of slideshow, with the same images, scaling and libx264 settings and no
        // audio input.
        List<String> cmd = new ArrayList<String>();
        cmd.add(mFfmpegBinPath);
        cmd.add("-y");
        cmd.add("-framerate");
        String framerate = "1/" + secondsPerImage;
        cmd.add(framerate);

        cmd.add("-i");

        cmd.add(Environment.getExternalStorageDirectory().toString()
                + "/Media Editor/.temp" + File.separator + "Image%d.jpg");
        cmd.add("-vf");
        cmd.add("scale='if(gt(iw,ih),-1,640)':'if(gt(iw,ih),640,-1)'");
        cmd.add("-vcodec");
        cmd.add("libx264");

        cmd.add("-b");
        cmd.add("800k");
        cmd.add("-shortest");
        cmd.add("-preset");
        cmd.add("ultrafast");
        cmd.add(outputFile);

        execFFMPEG(cmd, sc);
    }

    public void sepiaEffects(String inputPath, String outputFile,
                             ShellCallbacks.ShellCallback sc) {
        // Video is re-encoded through the hue filter with ffmpeg's default encoder for the output;
        // audio is copied.
        List<String> cmd = new ArrayList<String>();
        cmd.add(mFfmpegBinPath);
        cmd.add("-i");
        cmd.add(inputPath);

        cmd.add("-vf");
        cmd.add("hue=s=0"); // black and white
        cmd.add("-c:a");
        cmd.add("copy");

        cmd.add(outputFile);

        execFFMPEG(cmd, sc);

    }

    public void sepiaEffects2(String inputPath, String outputFile,
                              ShellCallbacks.ShellCallback sc) {
        // Applies the vintage preset of the curves filter, re-encodes video as MPEG-4 and copies
        // the audio.
        List<String> cmd = new ArrayList<String>();
        cmd.add(mFfmpegBinPath);
        cmd.add("-i");
        cmd.add(inputPath);

        cmd.add("-strict");
        cmd.add("experimental");

        cmd.add("-vf");
        cmd.add("curves=vintage");
        cmd.add("-acodec");
        cmd.add("copy");
        cmd.add("-vcodec");
        cmd.add("mpeg4");
        cmd.add(outputFile);

        execFFMPEG(cmd, sc);

    }


    public void trimmerge(File fileToConvert, String path_of_audio,
                          File store_location, ShellCallbacks.ShellCallback sc, String trim_min, String trimmax, String trim_audio_min, String trim_audi_max) {
        // Each -ss/-t pair comes before its own -i, so it trims that input: video from trim_min
        // for trimmax seconds and audio from trim_audio_min for trim_audi_max seconds. With 10,
        // 20, 0, 20, the output is video 10s to 30s over audio 0s to 20s, both copied, ending at
        // the shorter stream.
        List<String> cmd = new ArrayList<String>();
        cmd.add(mFfmpegBinPath);
        cmd.add("-ss");//start
        cmd.add(trim_min);
        cmd.add("-t");//duration
        cmd.add(trimmax);
        cmd.add("-i");
        cmd.add(fileToConvert.getAbsolutePath());


        cmd.add("-ss"); //start
        cmd.add(trim_audio_min);
        cmd.add("-t");//duration
        cmd.add(trim_audi_max);
        cmd.add("-i");
        cmd.add(path_of_audio);

        cmd.add("-map");
        // Takes only the first video stream of input 0 and the first audio stream of input 1.
        cmd.add("0:v:0");
        cmd.add("-map");
        cmd.add("1:a:0");
        cmd.add("-codec:v");
        cmd.add("copy");
        cmd.add("-codec:a");
        cmd.add("copy");
        cmd.add("-strict");
        cmd.add("experimental");
        cmd.add("-shortest");
        cmd.add(store_location.getAbsolutePath());


        execFFMPEG(cmd, sc);
    }

    // class to get all the outputs from cmd
    class StreamGobbler extends Thread {

        InputStream is;
        String type;
        ShellCallbacks.ShellCallback sc = null;

        StreamGobbler(InputStream is, String type, ShellCallbacks.ShellCallback sc) {
            this.is = is;
            this.type = type;
            this.sc = sc;
        }

        /**
         * Reads until the process closes the stream and passes each line to shellOut; with a null
         * callback, lines are read and dropped. The two gobblers call shellOut from separate
         * threads, so the callback can receive stdout and stderr lines at the same time.
         */
        public void run() {
            try {
                InputStreamReader isr = new InputStreamReader(is);
                BufferedReader br = new BufferedReader(isr);
                String line = null;
                while ((line = br.readLine()) != null) {
                    if (sc != null) {
                        sc.shellOut(line);

                    }

                }

            } catch (IOException ioe) {
                // An IOException ends reading for this stream only; execProcess still waits for
                // the process and joins this thread.
                Log.e(DEBUG_TAG, "error reading shell log", ioe);
            }

        }
    }

    /**
     * Writes an ffmpeg concat list, one line file '<path>' per input, to
     * users/Video/ffmpeg-list.txt and returns its absolute path, or "/" if writing fails. It reads
     * the static mContext, so a FfmpegController must have been constructed first.
     */
    private static String generateList(ArrayList<String> inputs) {

        File listDir = new File(mContext.getDir("users",
                Context.MODE_PRIVATE) + "/Video");

        if (listDir.exists()) {
            listDir.delete();
            listDir.mkdir();

        } else {
            listDir.mkdir();
        }


        // FileOutputStream truncates any existing list, so each call writes the list from scratch;
        // inputs [/a.mp4, /b.mp4] give two lines.
        File listFile = new File(listDir + "/ffmpeg-list.txt");
        Writer writer = null;
        try {

            writer = new BufferedWriter(new OutputStreamWriter(
                    new FileOutputStream(listFile)));
            for (String input : inputs) {
                // Each path is wrapped in single quotes exactly as given, so it must not contain a
                // single quote itself.
                writer.write("file '" + input + "'\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
            return "/";
        } finally {
            // Closing flushes the BufferedWriter; without it, the buffered lines might never reach
            // the file.
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return listFile.getAbsolutePath();
    }

}
