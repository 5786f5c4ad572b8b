/*
 * Builds an endlessly repeating vertical bounce in which the view starts above its place,
 * overshoots into position, then plays back in reverse.
 */
package com.raltara.util;

import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;

import com.raltara.app.RaltaRaApplication;

public class TranslateAnimations {

    /**
     * When varied is true, the start is 50 dp above the view's place, otherwise 20 dp, converted
     * to pixels with the application context.
     */
    public static TranslateAnimation createOvershoot(boolean varied) {
        // TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toTYDelta)
        TranslateAnimation translateAnimation=new TranslateAnimation(0,0, com.torreza.compat.AssetUtils.dpToPx(RaltaRaApplication.getAppContext(),(varied ? -50 : -20)),0);
        //添加Interpolator
        OvershootInterpolator overshootInterpolator=new OvershootInterpolator();
        translateAnimation.setInterpolator(overshootInterpolator);
        //设置播放的总时长，单位：毫秒
        translateAnimation.setDuration(500);
        // repeatCount:重复的次数，我这里用INFINITE参数 表示无限次
        translateAnimation.setRepeatCount(Animation.INFINITE);
        // REVERSE makes every other repeat run back upward, so the motion swings between the start
        // offset and the resting place.
        translateAnimation.setRepeatMode(Animation.REVERSE);
        return translateAnimation;
    }
}
