// Stand-in for ExoPlayer's source exception that asks for the source to be prepared again (the stand-in player never raises it).
package com.google.android.exoplayer2.source;

import java.io.IOException;

public final class BehindLiveWindowException extends IOException {
}
