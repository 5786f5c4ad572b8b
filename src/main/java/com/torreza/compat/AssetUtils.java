/*
 * Reads bundled asset files through the context's AssetManager and turns them into a string, a
 * Bitmap or a Drawable, and converts dp to pixels from the display density. Every method is static
 * and keeps no state. The asset readers return null when the path is empty. They catch
 * IOException, print its stack trace and fall back to an empty or null result instead of throwing.
 */
package com.torreza.compat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * 获取asset中的图片、文本
 */

public class AssetUtils {

    /**
     * 从assets中读取文本文件。
     *
     * @param pathName 相对于asset的文件相对路径，例如assets/cc.txt，则应该写入cc.txt
     * @return 文件内容。
     */
    public static String readAssetText(Context context, String pathName) {
        // Stays null only when the path is empty or the context is null. Once reading starts, an
        // IOException still yields the text gathered so far, which may be an empty string.
        String content = null;
        if (!TextUtils.isEmpty(pathName) && null != context) {
            StringBuilder stringBuilder = new StringBuilder();
            InputStream is = null;
            try {
                is = context.getResources().getAssets().open(pathName);
                char[] buffer = new char[1024];
                int len = 0;
                Reader reader = new InputStreamReader(is, "UTF-8");
                // Reads up to 1024 UTF-8 chars per pass until read returns -1 at the end of the
                // stream.
                while ((len = reader.read(buffer, 0, buffer.length)) >= 0) {
                    stringBuilder.append(buffer, 0, len);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (null != is) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            content = stringBuilder.toString();
        }
        return content;
    }

    /**
     * dp转px
     */
    public static int dpToPx(Context context, float dp) {

        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds positive values to the nearest pixel: at density 2.0,
        // 10.3 dp gives 20.6 + 0.5 = 21.1, which casts to 21.
        return (int) (dp * scale + 0.5f);
    }

    /**
     * 从asset中读取Bitmap对象。
     */
    public static Bitmap loadAssetBitmap(Context context, String pathName) {
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(pathName)) {
            InputStream inputStream = null;
            try {
                inputStream = context.getResources().getAssets().open(pathName);
                bitmap = BitmapFactory.decodeStream(inputStream);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * 从asset中读取Drawable对象。
     */
    public static Drawable loadAssetDrawable(Context context,String pathName) {
        Drawable drawable = null;
        if (!TextUtils.isEmpty(pathName)) {
            InputStream inputStream = null;
            try {
                inputStream = context.getResources().getAssets().open(pathName);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Asks the decoder for 16-bit ARGB_4444 pixels. No Resources or TypedValue is
                // passed, and the asset path serves as the source name.
                options.inPreferredConfig = Bitmap.Config.ARGB_4444;
                drawable = BitmapDrawable.createFromResourceStream(null, null,
                        inputStream , pathName, options);
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return drawable;
    }
}
