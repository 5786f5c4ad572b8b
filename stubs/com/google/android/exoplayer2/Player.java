// Stand-in for ExoPlayer's Player interface, holding only its default event listener.
package com.google.android.exoplayer2;

public interface Player {

    /** Listener with empty defaults: state changes and playback errors. */
    abstract class DefaultEventListener {
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        }

        public void onPlayerError(ExoPlaybackException error) {
        }
    }
}
