// Stand-in for the image loader's (Glide's) rounded-corners transformation under its obfuscated name.
package com.bumptech.glide.load.d.a;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.m;

public class s implements m {
    private final int a;

    /** radius: the corner radius in pixels. */
    public s(int radius) {
        this.a = radius;
    }

    @Override
    public Bitmap a(Bitmap source, int width, int height) {
        Bitmap out = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(out).drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), a, a, paint);
        return out;
    }
}
