/*
 * Shows a bar pinned to the bottom of an anchor ViewGroup that drives a MediaPlayerControl.
 * setAnchorView builds the bar and setMediaPlayer stores the player; show does nothing until both
 * are set. show adds the bar, starts a once-a-second progress loop and schedules hide after
 * TIMEOUT, and each tap or seek calls show again to restart that timer. Both runnables go through
 * one handler, so show and hide cancel them before reposting or removing.
 */
package com.elnevo.videotoimageconverter;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * The controller bar laid over the video's container: play/pause, a seek bar and the current and
 * total time. It shows for a few seconds at a time and drives whatever MediaPlayerControl it is
 * given; that player is kept in the static mPlayer, which the frame capture reads.
 */
public class VideoControllerView extends FrameLayout {

    /**
     * Milliseconds the bar stays up after the last show.
     */
    private static final int TIMEOUT = 3000;

    /**
     * Static, so the player set last is shared by every instance of this view.
     */
    public static MediaPlayerControl mPlayer;

    /**
     * The no-argument Handler binds to the looper of the thread that creates the view, so fadeOut
     * and showProgress run there.
     */
    private final Handler handler = new Handler();
    private ViewGroup anchor;
    private Button pauseButton;
    private SeekBar seekBar;
    private TextView currentTime, totalTime;
    /**
     * True while this view is a child of anchor; it guards against adding or removing the view
     * twice.
     */
    private boolean showing;
    /**
     * True while the user holds the seek thumb; it stops the progress loop and the timed hide.
     */
    private boolean dragging;

    private final Runnable fadeOut = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    private final Runnable showProgress = new Runnable() {
        @Override
        public void run() {
            setProgress();
            // Reposts itself only while the bar is up, the thumb is free and the player is
            // playing; otherwise the loop stops until show posts it again.
            if (showing && !dragging && mPlayer.isPlaying()) {
                handler.postDelayed(this, 1000);
            }
        }
    };

    public VideoControllerView(Context context) {
        super(context);
    }

    public void setMediaPlayer(MediaPlayerControl player) {
        mPlayer = player;
        updatePausePlay();
    }

    /** Builds the bar from its layout; show() lays it over the bottom of this view. */
    public void setAnchorView(ViewGroup view) {
        anchor = view;
        // Clearing first means a second call replaces the bar rather than stacking another one.
        removeAllViews();
        View root = LayoutInflater.from(getContext()).inflate(R.layout.video_controller, this, false);
        pauseButton = root.findViewById(R.id.controller_pause);
        seekBar = root.findViewById(R.id.controller_seek);
        currentTime = root.findViewById(R.id.controller_current);
        totalTime = root.findViewById(R.id.controller_total);
        // Progress is in thousandths of the duration.
        seekBar.setMax(1000);
        pauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                doPauseResume();
                show();
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only user drags seek the player; setProgress's own updates arrive with fromUser
                // false.
                if (fromUser) {
                    // The long cast keeps the product from overflowing once the duration passes
                    // about 2,147,483 ms. For example, a duration of 120000 ms at progress 250
                    // seeks to 30000 ms.
                    int position = (int) ((long) mPlayer.getDuration() * progress / 1000);
                    mPlayer.seekTo(position);
                    currentTime.setText(stringForTime(position));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                dragging = true;
                // The bar stays while dragging, and onStopTrackingTouch's show schedules the hide
                // again.
                handler.removeCallbacks(fadeOut);
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                dragging = false;
                show();
            }
        });
        addView(root);
    }

    public void show() {
        if (anchor == null || mPlayer == null) {
            return;
        }
        if (!showing) {
            anchor.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            showing = true;
        }
        updatePausePlay();
        // Removing before posting leaves at most one progress loop pending.
        handler.removeCallbacks(showProgress);
        handler.post(showProgress);
        handler.removeCallbacks(fadeOut);
        handler.postDelayed(fadeOut, TIMEOUT);
    }

    public void hide() {
        handler.removeCallbacks(showProgress);
        handler.removeCallbacks(fadeOut);
        if (showing) {
            anchor.removeView(this);
            showing = false;
        }
    }

    public boolean isShowing() {
        return showing;
    }

    public void doPauseResume() {
        if (mPlayer == null) {
            return;
        }
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
        } else {
            mPlayer.start();
        }
        updatePausePlay();
    }

    public void updatePausePlay() {
        // setMediaPlayer may call this before setAnchorView has built the button.
        if (pauseButton == null || mPlayer == null) {
            return;
        }
        // The label names the action a tap will take: pause while playing, play otherwise.
        pauseButton.setText(mPlayer.isPlaying() ? R.string.vid_pause : R.string.vid_play);
    }

    private void setProgress() {
        int position = mPlayer.getCurrentPosition();
        int duration = mPlayer.getDuration();
        // A duration of zero or less leaves the seek bar where it was. For example, position 30000
        // of 120000 gives progress 250.
        if (duration > 0) {
            seekBar.setProgress((int) (1000L * position / duration));
        }
        currentTime.setText(stringForTime(position));
        totalTime.setText(stringForTime(duration));
    }

    /** 65000 ms gives "01:05"; an hour or more also shows the hours, "1:00:05". */
    private static String stringForTime(int millis) {
        int seconds = millis / 1000;
        int hours = seconds / 3600;
        if (hours > 0) {
            // Minutes wrap at 60 once hours are shown; 3725000 ms gives "1:02:05".
            return String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** What the controller needs of the player it drives. */
    public interface MediaPlayerControl {
        /**
         * This class itself calls only start, pause, getDuration, getCurrentPosition, seekTo and
         * isPlaying.
         */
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
