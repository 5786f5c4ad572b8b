// Stand-in for the image loader's (Glide's) request options under their readable name; the same options as com.bumptech.glide.e.g.
package com.bumptech.glide.request;

import com.bumptech.glide.e.g;

public class RequestOptions extends g {
}
