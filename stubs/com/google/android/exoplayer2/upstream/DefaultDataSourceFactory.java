// Stand-in for ExoPlayer's default data source factory (the stand-in player checks local files itself).
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public class DefaultDataSourceFactory {
    public DefaultDataSourceFactory(Context context, String userAgent, TransferListener listener) {
    }
}
