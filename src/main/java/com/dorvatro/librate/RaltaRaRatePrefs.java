/*
 * Keeps rating-related flags and counters in a private SharedPreferences file named by NAME. Each
 * public method goes through getPrefs and one of the private read or write helpers, and every
 * write uses apply(), so it is saved asynchronously.
 */
package com.dorvatro.librate;

import android.content.Context;
import android.content.SharedPreferences;

public class RaltaRaRatePrefs {
    public static final String NAME = "CALL_FLASH_RATE";
    public static final String CAN_USE = "CAN_USE";
    public static final String ENTER_TIME = "ENTER_TIME";
    public static final String USE_TIME = "USE_TIME";
    /**
     * Stores a single boolean under subKey in the preferences file named key.
     */
    private static void saveBoolean(Context context, String key, String subKey, boolean value) {
        SharedPreferences preferences = getPrefs(context,key);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(subKey, value);
            editor.apply();
        }
    }
    /**
     * Returns defValue when the entry is absent, so a counter's first read gives 0.
     */
    private static int readInt(Context context, String key, String subKey, int defValue) {
        SharedPreferences prefs = getPrefs(context, key);
        if (prefs != null) {
            return prefs.getInt(subKey, defValue);
        }
        return defValue;
    }
    private static void writeInt(Context context, String key, String subKey, int value) {
        SharedPreferences prefs = getPrefs(context, key);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(subKey, value);
            editor.apply();
        }
    }
    public static void setCanUse(Context context,boolean value){
        saveBoolean(context,NAME,CAN_USE,value);
    }
    /**
     * Reads ENTER_TIME (0 if absent), adds one and stores it back, so the third call leaves 3.
     */
    public static void recordEnter(Context context){
        int times = readInt(context,NAME,ENTER_TIME,0);
        times++;
        writeInt(context,NAME,ENTER_TIME,times);
    }
    /**
     * Same read-increment-write as recordEnter, but for USE_TIME.
     */
    public static void recordUse(Context context){
        int times = readInt(context,NAME,USE_TIME,0);
        times++;
        writeInt(context,NAME,USE_TIME,times);
    }
    /**
     * MODE_PRIVATE limits the file to this app.
     */
    private static SharedPreferences getPrefs(Context context, String key) {
        return context.getSharedPreferences(key, Context.MODE_PRIVATE);
    }
}
