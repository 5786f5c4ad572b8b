/*
 * A loading view fixed to the text style that forwards its caption, from the XML attribute z_text
 * or from setText, to the TextIndicator it shows.
 */
package com.raltara.dialog;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.raltara.R;

public class ZLoadingTextView extends LoadingView {

    private String text = "";

    public ZLoadingTextView(Context context) {
        this(context, null);
    }

    public ZLoadingTextView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ZLoadingTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    @Override
    @Deprecated
    public void setLoadingBuilder(@NonNull LoaderStyle loaderStyle) {
        // Any requested style is replaced by TEXT.
        super.setLoadingBuilder(LoaderStyle.TEXT);
    }

    public void setText(String text) {
        this.text = text;
        // Only stored when the indicator is not a TextIndicator; onAttachedToWindow sends it
        // again.
        if (indicator instanceof TextIndicator) {
            ((TextIndicator) indicator).setText(this.text);
        }
    }

    private void initAttributes(Context ctx, AttributeSet attrs) {
        super.setLoadingBuilder(LoaderStyle.TEXT);
        try {
            TypedArray ta;
            ta = ctx.obtainStyledAttributes(attrs, R.styleable.ZLoadingTextView);
            String text = ta.getString(R.styleable.ZLoadingTextView_z_text);
            ta.recycle();
            // An empty or missing attribute keeps the current text, "" by default.
            if (!TextUtils.isEmpty(text)) this.text = text;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // Hands the stored text to the indicator before the parent attach logic runs.
        setText(this.text);
        super.onAttachedToWindow();
    }

}
