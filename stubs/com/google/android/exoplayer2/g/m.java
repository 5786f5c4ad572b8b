// Stand-in for ExoPlayer's default data source factory (the stand-in player checks local files itself).
package com.google.android.exoplayer2.g;

import android.content.Context;

public class m {
    public m(Context context, String userAgent, t listener) {
    }
}
