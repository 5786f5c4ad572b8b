/*
 * Paints cornerColor over the area outside a rounded rectangle that covers the view, so only the
 * corner regions are filled and the middle is left undrawn. The radius and colour come from the
 * CornerView styleable attributes read in the constructor. onDraw rebuilds the path from the
 * current size on every draw.
 */
package com.raltara.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.raltara.R;

public class CornerView extends View {
    int cornerColor;
    float cornerRadius;
    float viewWidth, viewHeight;

    public CornerView(Context context) {
        this(context, null);
    }

    public CornerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CornerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
        // 圆角弧度
        TypedArray array = context.obtainStyledAttributes(attrs,
                R.styleable.CornerView);
        cornerRadius = array.getDimensionPixelSize(
                R.styleable.CornerView_corner_radius, -1)+2;
        // -1 as an ARGB int is opaque white, the colour used when the attribute is missing.
        cornerColor = array.getColor(R.styleable.CornerView_corner_color, -1);
        array.recycle();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        viewWidth = getWidth();
        viewHeight = getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Width and height grow by 1 and the path starts at -1, so the rounded rectangle reaches
        // one pixel past each edge. If either extended size is no larger than the radius, nothing
        // is masked.
        float width = getWidth()+1;
        float height = getHeight()+1;
        if(width<=cornerRadius||height<=cornerRadius){
            super.onDraw(canvas);
            return;
        }
        Path path = new Path();
        Paint paint = new Paint();
        // 创建画笔
        paint.setStyle(Paint.Style.FILL);//填充
        paint.setColor(cornerColor);
        paint.setAntiAlias(true);    // 设置画笔的锯齿效果
        paint.setStrokeWidth(0);
        // 创建一个path，填充圆角以外的区域
        path.moveTo(cornerRadius, -1);
        path.lineTo(width - cornerRadius, -1);
        path.quadTo(width, -1, width, cornerRadius);
        path.lineTo(width, height - cornerRadius);
        path.quadTo(width, height, width - cornerRadius, height);
        path.lineTo(cornerRadius, height);
        path.quadTo(-1, height, -1, height - cornerRadius);
        path.lineTo(-1, cornerRadius);
        path.quadTo(-1, -1, cornerRadius, -1);
        // INVERSE_WINDING fills everything outside the path, so within the view only the four
        // corners get painted.
        path.setFillType(Path.FillType.INVERSE_WINDING);
        canvas.drawPath(path, paint);
        super.onDraw(canvas);
    }

}
