// Stand-in for ExoPlayer's player: no decoding; preparing a source reports ready if its file exists, else a source error.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.ExtractorMediaSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class SimpleExoPlayer {
    public static final int STATE_IDLE = 1;
    public static final int STATE_READY = 3;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Player.DefaultEventListener> listeners = new ArrayList<Player.DefaultEventListener>();
    private boolean playWhenReady;
    private int repeatMode;
    private float volume = 1f;
    private int videoScalingMode;
    private int state = STATE_IDLE;

    SimpleExoPlayer() {
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public void setVideoScalingMode(int videoScalingMode) {
        this.videoScalingMode = videoScalingMode;
    }

    public void addListener(Player.DefaultEventListener listener) {
        listeners.add(listener);
    }

    /** Prepares the source; listeners hear the result on the main thread, as with a real player. */
    public void prepare(ExtractorMediaSource source) {
        // Preparing here only checks that the uri's path is an existing file and goes straight to
        // ready, without the buffering state a real ExoPlayer reports first.
        handler.removeCallbacksAndMessages(null);
        final String path = source.getUri().getPath();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (path != null && new File(path).isFile()) {
                    state = STATE_READY;
                    for (Player.DefaultEventListener listener : new ArrayList<Player.DefaultEventListener>(listeners)) {
                        listener.onPlayerStateChanged(playWhenReady, state);
                    }
                } else {
                    state = STATE_IDLE;
                    ExoPlaybackException error = new ExoPlaybackException(new FileNotFoundException(String.valueOf(path)));
                    for (Player.DefaultEventListener listener : new ArrayList<Player.DefaultEventListener>(listeners)) {
                        listener.onPlayerError(error);
                    }
                }
            }
        });
    }

    /** Stops playback. */
    public void stop() {
        // Unlike ExoPlayer, stopping here tells no listener of the change to idle.
        handler.removeCallbacksAndMessages(null);
        state = STATE_IDLE;
    }

    /** Releases the player; no listener hears from it afterwards. */
    public void release() {
        stop();
        listeners.clear();
    }
}
