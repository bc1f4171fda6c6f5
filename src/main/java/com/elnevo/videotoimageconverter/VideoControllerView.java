package com.elnevo.videotoimageconverter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** Placeholder so the tree compiles; the frame capture screen's controller replaces it. */
public class VideoControllerView extends FrameLayout {

    public static MediaPlayerControl mPlayer;

    public VideoControllerView(Context context) {
        super(context);
    }

    public void setMediaPlayer(MediaPlayerControl player) { mPlayer = player; }
    public void setAnchorView(ViewGroup view) { }
    public void show() { }
    public void hide() { }
    public boolean isShowing() { return false; }
    public void doPauseResume() { }
    public void updatePausePlay() { }

    public interface MediaPlayerControl {
        void start();
        void pause();
        int getDuration();
        int getCurrentPosition();
        void seekTo(int pos);
        boolean isPlaying();
        int getBufferPercentage();
        boolean canPause();
        boolean canSeekBackward();
        boolean canSeekForward();
        boolean isFullScreen();
        void toggleFullScreen();
    }
}
