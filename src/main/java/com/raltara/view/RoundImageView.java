/*
 * Clips an image view's drawing to a rounded rectangle with a 6 dp corner radius, built in onDraw
 * from straight edges and quadratic corners before the image itself is drawn.
 */
package com.raltara.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Build;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.torreza.compat.AssetUtils;

public class RoundImageView extends AppCompatImageView {
    float cornerRadius;

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Canvas.clipPath is not supported under hardware acceleration before API 18, so older
        // versions draw this view in software.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
        // 圆角弧度
        cornerRadius =AssetUtils.dpToPx(context,6.0f);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        // A view no wider or taller than the radius is drawn unclipped.
        if(width<=cornerRadius||height<=cornerRadius){
            super.onDraw(canvas);
            return;
        }
        Path path = new Path();
        path.moveTo(cornerRadius, 0);
        path.lineTo(width - cornerRadius, 0);
        path.quadTo(width, 0, width, cornerRadius);
        path.lineTo(width, height - cornerRadius);
        path.quadTo(width, height, width - cornerRadius, height);
        path.lineTo(cornerRadius, height);
        path.quadTo(0, height, 0, height - cornerRadius);
        path.lineTo(0, cornerRadius);
        path.quadTo(0, 0, cornerRadius, 0);
        // The clip is set before super.onDraw, so image pixels outside the path are never drawn.
        canvas.clipPath(path);
        super.onDraw(canvas);
    }

}
