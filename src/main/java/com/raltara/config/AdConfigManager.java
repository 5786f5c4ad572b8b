/*
 * Reads ad settings kept as strings in the "sp_ad_config" preferences through one lazily created
 * shared instance; a missing or empty stored value comes back as null.
 */
package com.raltara.config;

import android.content.Context;

import org.dobest.lib.util.PreferencesUtil;

public class AdConfigManager {

	static AdConfigManager instance;

	public static AdConfigManager getInstance(){
		if(instance == null){
			instance = new AdConfigManager();
		}
		return instance;
	}
	public String getConfigValue(Context ctx,String key){
		String value = PreferencesUtil.getString(ctx,"sp_ad_config",key);
		if(value != null && value.length() > 0){
			return value;
		}
		return null;
	}
}
