// Stand-in for ExoPlayer's playback exception; type 0 is a source (loading) error.
package com.google.android.exoplayer2;

import java.io.IOException;

public final class ExoPlaybackException extends Exception {
    public static final int TYPE_SOURCE = 0;

    public final int type;

    ExoPlaybackException(IOException sourceException) {
        super(sourceException);
        this.type = TYPE_SOURCE;
    }

    public IOException getSourceException() {
        return (IOException) getCause();
    }
}
