// Stand-in for ExoPlayer's default bandwidth meter (measures nothing here).
package com.google.android.exoplayer2.upstream;

public class DefaultBandwidthMeter implements TransferListener {
}
