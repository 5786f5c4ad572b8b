// Stand-in for the Google Mobile Ads SDK's video controller; stand-in ads carry no video.
package com.google.android.gms.ads;

public class VideoController {
}
