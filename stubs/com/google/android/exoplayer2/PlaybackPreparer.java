// Stand-in for ExoPlayer's playback preparer (called when a view asks for the media to be prepared again).
package com.google.android.exoplayer2;

public interface PlaybackPreparer {
    void preparePlayback();
}
