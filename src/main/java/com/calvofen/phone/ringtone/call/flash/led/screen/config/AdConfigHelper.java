/*
 * Stores ad settings as strings in the "sp_ad_config" preferences file through PreferencesUtil,
 * behind a lazily created shared instance. putValue and storeValue write in the same way, and both
 * drop the call when any argument is null. getValue reports a missing value and an empty value
 * alike as null.
 */
package com.calvofen.phone.ringtone.call.flash.led.screen.config;

import android.content.Context;

import org.dobest.lib.util.PreferencesUtil;

public class AdConfigHelper {

    static AdConfigHelper instance;

    public static AdConfigHelper getInstance() {
        if(instance == null) instance = new AdConfigHelper();
        return instance;
    }

    public void putValue(Context context, String key, String value) {
        if(context == null || key == null || value == null) {
            return;
        }
        PreferencesUtil.putString(context, "sp_ad_config", key, value);
    }

    public String getValue(Context context, String key) {
        String v = PreferencesUtil.getString(context, "sp_ad_config", key);
        if(v == null || v.length() <= 0) return null;
        return v;
    }

    public void storeValue(Context context, String key, String value) {
        if(context == null || key == null || value == null) {
            return;
        }
        PreferencesUtil.putString(context, "sp_ad_config", key, value);
    }
}
