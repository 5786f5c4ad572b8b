// Stand-in for ExoPlayer's adaptive track selection, holding only its factory.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.g.k;

public class a_2 {

    public static final class a_3 {
        public a_3(k bandwidthMeter) {
        }
    }
}
