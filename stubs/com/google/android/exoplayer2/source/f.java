// Stand-in for ExoPlayer's extractor media source: the uri of a media file.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.g.m;

public final class f {
    private final Uri uri;

    private f(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    /** Factory for sources read through one data source factory. */
    public static final class a_2 {
        public a_2(m dataSourceFactory) {
        }

        public f a(Uri uri) {
            return new f(uri);
        }
    }
}
