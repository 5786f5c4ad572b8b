// Stand-in for ExoPlayer's player: no decoding; preparing a source reports ready if its file exists, else a source error.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.f;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class af {
    public static final int STATE_IDLE = 1;
    public static final int STATE_READY = 3;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<y.a_2> listeners = new ArrayList<y.a_2>();
    private boolean playWhenReady;
    private int repeatMode;
    private float volume = 1f;
    private int videoScalingMode;
    private int state = STATE_IDLE;

    af() {
    }

    public void a(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    public void a(int repeatMode) {
        this.repeatMode = repeatMode;
    }

    public void a(float volume) {
        this.volume = volume;
    }

    public void c(int videoScalingMode) {
        this.videoScalingMode = videoScalingMode;
    }

    public void a(y.a_2 listener) {
        listeners.add(listener);
    }

    /** Prepares the source; listeners hear the result on the main thread, as with a real player. */
    public void a(f source) {
        handler.removeCallbacksAndMessages(null);
        final String path = source.getUri().getPath();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (path != null && new File(path).isFile()) {
                    state = STATE_READY;
                    for (y.a_2 listener : new ArrayList<y.a_2>(listeners)) {
                        listener.a(playWhenReady, state);
                    }
                } else {
                    state = STATE_IDLE;
                    h_2 error = new h_2(new FileNotFoundException(String.valueOf(path)));
                    for (y.a_2 listener : new ArrayList<y.a_2>(listeners)) {
                        listener.a(error);
                    }
                }
            }
        });
    }

    /** Stops playback. */
    public void j() {
        handler.removeCallbacksAndMessages(null);
        state = STATE_IDLE;
    }

    /** Releases the player; no listener hears from it afterwards. */
    public void i() {
        j();
        listeners.clear();
    }
}
