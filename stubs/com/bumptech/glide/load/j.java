// Stand-in for the image loader's (Glide's) decode options under its obfuscated name; holds none here.
package com.bumptech.glide.load;

public final class j {
}
