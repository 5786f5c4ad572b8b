// Stand-in for ExoPlayer's PlayerView: a plain FrameLayout that holds its player and draws no video.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.af;
import com.google.android.exoplayer2.x;

public class PlayerView extends FrameLayout {
    private af player;
    private boolean useController = true;
    private int resizeMode;
    private x playbackPreparer;

    public PlayerView(Context context) {
        this(context, null);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPlayer(af player) {
        this.player = player;
    }

    public void setUseController(boolean useController) {
        this.useController = useController;
    }

    public void setResizeMode(int resizeMode) {
        this.resizeMode = resizeMode;
    }

    public void setPlaybackPreparer(x playbackPreparer) {
        this.playbackPreparer = playbackPreparer;
    }
}
