/*
 * Builds fixed paths under the app's internal files directory for the theme videos and background
 * folders, computed once when the class first loads.
 */
package com.raltara.util;

import com.raltara.app.RaltaRaApplication;

public class CachePaths {

    public static final String filesDir = RaltaRaApplication.getAppContext().getFilesDir().getAbsolutePath();
    public static final String themeDir = filesDir +"/theme";
    public static final String video001Path = themeDir + "/video_001.mp4";
    public static final String video002Path = themeDir + "/video_002.mp4";
    public static final String bg001Dir = themeDir + "/bg_001";
    public static final String bg002Dir = themeDir + "/bg_002";
    public static final String bg001ItemDir = themeDir + "/bg_001_item";
    public static final String bg002ItemDir = themeDir + "/bg_002_item";
    /**
     * A relative request path which, unlike the constants above, is not final and can be
     * reassigned.
     */
    public static  String groupFlashVideoUrl = "/V1/ColorCallScreen/getGroupFlashVideo?statue=2";

}
