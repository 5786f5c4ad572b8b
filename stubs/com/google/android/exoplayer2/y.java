// Stand-in for ExoPlayer's Player interface, holding only its default event listener.
package com.google.android.exoplayer2;

public interface y {

    /** Listener with empty defaults: state changes and playback errors. */
    abstract class a_2 {
        public void a(boolean playWhenReady, int playbackState) {
        }

        public void a(h_2 error) {
        }
    }
}
