/*
 * Builds and shows a loading dialog whose content view holds a spinner and an optional caption,
 * configured by chained setters before build. build inflates the layout, tints the background,
 * picks one of two caption views, applies the spinner style and colour, and keeps the dialog so
 * show, cancel and dismiss act on it. The context is held weakly, so build and show fail once it
 * has been collected.
 */
package com.raltara.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltara.R;

import java.lang.ref.WeakReference;

/**
 * loading dialog帮助类
 */
public class LoadingDialogBuilder {

    private LoaderStyle style;
    private int color;
    private String text;
    /**
     * A value of -1 in this field, textColor and backgroundColor means the setter was not called.
     */
    private float textSize = -1;
    private int textColor = -1;
    /**
     * Held weakly so a pending builder does not keep the context alive.
     */
    private final WeakReference<Context> contextRef;
    private final int theme;

    private Dialog dialog;

    private boolean cancelable = true;
    private boolean canceledOnTouchOutside = true;

    private double scale = 1d;
    private int backgroundColor = -1;

    public LoadingDialogBuilder(@NonNull Context ctx) {
        this(ctx, R.style.alert_dialog);
    }

    public LoadingDialogBuilder(@NonNull Context ctx, int themeResId) {
        contextRef = new WeakReference<>(ctx);
        theme = themeResId;
    }

    public LoadingDialogBuilder setLoadingStyle(@NonNull LoaderStyle loadingStyle) {
        this.style = loadingStyle;
        return this;
    }

    public LoadingDialogBuilder setColor(@ColorInt int color) {
        this.color = color;
        return this;
    }

    public LoadingDialogBuilder setText(String text) {
        this.text = text;
        return this;
    }

    public LoadingDialogBuilder setTextSize(float textSize) {
        this.textSize = textSize;
        return this;
    }

    public LoadingDialogBuilder setTextColor(@ColorInt int color) {
        this.textColor = color;
        return this;
    }

    public LoadingDialogBuilder setBackgroundColor(@ColorInt int color) {
        this.backgroundColor = color;
        return this;
    }

    @NonNull
    private View createView() throws RuntimeException {
        // Inflation needs a live context; build checks the same before creating the Dialog.
        if (isContextGone()) throw new RuntimeException("Context is null...");
        return View.inflate(contextRef.get(), R.layout.z_loading_dialog, null);
    }

    /**
     * 创建dialog
     *
     * @return
     */
    public Dialog build() {
        if (isContextGone()) {
            throw new RuntimeException("Context is null...");
        }
        // A dialog from an earlier build is cancelled and dropped before the new one replaces it.
        if (dialog != null) {
            cancel();
        }
        // 创建dialog
        dialog = new Dialog(contextRef.get(), theme);

        View content = createView();
        LinearLayout contentView = content.findViewById(R.id.z_loading);
        if (backgroundColor != -1) {
            final Drawable drawable = contentView.getBackground();
            if (drawable != null) {
                // The background takes its alpha and, through SRC_ATOP, its tint from the one
                // colour, e.g. 0x80FF0000 gives a half-transparent red.
                drawable.setAlpha(Color.alpha(backgroundColor));
                drawable.setColorFilter(backgroundColor, PorterDuff.Mode.SRC_ATOP);
            }
        }

        final LoadingView loadingView = content.findViewById(R.id.z_loading_view);
        final ZLoadingTextView tv = content.findViewById(R.id.z_text_view);
        final TextView customTv = content.findViewById(R.id.z_custom_text_view);

        // A custom size picks the plain TextView; otherwise any non-empty text goes to the
        // animated ZLoadingTextView, and empty text shows neither.
        if (textSize > 0 && !TextUtils.isEmpty(text)) {
            customTv.setVisibility(View.VISIBLE);
            customTv.setText(text);
            customTv.setTextSize(textSize);
            // Without a text colour the caption uses the spinner colour.
            customTv.setTextColor(textColor == -1 ? color : textColor);
        } else if (!TextUtils.isEmpty(text)) {
            tv.setVisibility(View.VISIBLE);
            tv.setText(text);
            tv.setColorFilter(textColor == -1 ? color : textColor, PorterDuff.Mode.SRC_ATOP);
        }
        loadingView.setLoadingBuilder(style);
        // The scale is applied only when setting the style produced an indicator.
        if (loadingView.indicator != null) {
            loadingView.indicator.setScale(scale);
        }
        loadingView.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

        dialog.setContentView(content);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);

        return dialog;
    }

    /**
     * Reuses the dialog already built, or builds one; any failure, such as a collected context, is
     * printed and the dialog is not shown.
     */
    public void show() {
        try {
            if (dialog != null) dialog.show();
            else build().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * cancel and dismiss both drop the reference, so the next show builds a fresh dialog.
     */
    public void cancel() {
        if (dialog != null) dialog.cancel();
        dialog = null;
    }

    public void dismiss() {
        if (dialog != null) dialog.dismiss();
        dialog = null;
    }

    private boolean isContextGone() {
        final Context context = contextRef.get();
        return context == null;
    }

}
