/*
 * Describes one skin loaded from a JSON config in assets. It holds a name, a color and the asset
 * paths of a small and a large image, which are resolved relative to the config's folder.
 */
package com.torreza.skin;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.torreza.compat.AssetUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Skin {

    /**
     * 名称
     */
    private String name;

    /**
     * 颜色
     */
    private int color;

    /**
     * 小皮肤图片路径
     */
    private String smallSkinPath;

    /**
     * 大皮肤图片路径
     */
    private String skinPath;

    private String configPath;


    public int getColor() {
        return color;
    }

    public String getSmallSkinPath() {
        return smallSkinPath;
    }

    public String getSkinPath() {
        return skinPath;
    }

    /**
     * 从一个配置文件中读取皮肤信息。
     *
     * @param pathName 配置文件在assets中的相对路径（例如skin/cc/config.json）
     * @return 皮肤信息，路径为空或解析失败时为null
     */
    public static Skin load(Context context, String pathName) {

        Skin skin = null;
        if (!TextUtils.isEmpty(pathName)) {
            skin = new Skin();
            skin.configPath = pathName;
            // Keeps everything up to and including the last '/'. "skin/cc/config.json" gives
            // "skin/cc/", and a path without '/' gives "", so image names resolve beside the
            // config.
            String assetPath = pathName.substring(0, pathName.lastIndexOf('/') + 1);
            String conStr = AssetUtils.readAssetText(context, pathName);
            try {
                JSONObject jsonObject = new JSONObject(conStr);
                skin.name = jsonObject.getString("name");
                String colorConf = jsonObject.getString("color");

                // Drops the first two characters of the color value and prefixes '#', so
                // "0xFF3366" becomes "#FF3366" before parsing.
                skin.color = Color.parseColor("#" + colorConf.substring(2, colorConf.length()));
                skin.smallSkinPath = assetPath + jsonObject.getString("small_skin");
                skin.skinPath = assetPath + jsonObject.getString("skin");
            } catch (JSONException e) {
                e.printStackTrace();
                // A missing key or unparsable text makes the whole skin null rather than half
                // filled. This includes the empty string left by a failed read.
                return null;
            }
        }
        return skin;
    }


}
