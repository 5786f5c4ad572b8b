/*
 * Builds the list of skins named in an index JSON whose "name" array lists one folder per skin.
 * Each folder's config.json is loaded through Skin.load.
 */
package com.torreza.skin;

import android.content.Context;

import com.torreza.compat.AssetUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SkinLoader {

    public static List<Skin> loadAll(Context context, String pathName) {
        String conStr = AssetUtils.readAssetText(context, pathName);
        String assetPath = pathName.substring(0, pathName.lastIndexOf("/") + 1);

        try {
            JSONObject jsonObject = new JSONObject(conStr);
            JSONArray nameArr = jsonObject.getJSONArray("name");
            List<Skin> skins = new ArrayList<>(nameArr.length());
            for (int i = 0; i < nameArr.length(); ++i) {
                // With index "skin/list.json" and name "cc", this loads "skin/cc/config.json". A
                // config that fails to load adds a null entry, which keeps list positions aligned
                // with the array.
                skins.add(Skin.load(context, assetPath + nameArr.getString(i) + "/config.json"));
            }
            return skins;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If the index fails to parse, the result is an empty list, not null.
        return new ArrayList<>(0);
    }
}
