// Stand-in for ExoPlayer's transfer listener type.
package com.google.android.exoplayer2.upstream;

public interface TransferListener {
}
