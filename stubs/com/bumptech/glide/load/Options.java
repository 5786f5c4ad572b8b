// Stand-in for the image loader's (Glide's) decode options; holds none here.
package com.bumptech.glide.load;

public final class Options {
}
