/*
 * Shows a five-star rating dialog that plays a demonstration each time it resumes. In the demo, a
 * hand and a red arrow fade in, all five stars pulse, the hand slides right, then the arrow fades
 * out and taps are accepted again. onCreateView looks up the views and snapshots the baseline
 * ConstraintSet, so it must run before onResume, the star animations and the slide transitions. A
 * star tap shows the suggest button for one to four stars or the rate button for five, slides
 * slideView down, and pulses that many stars through Runnables posted to one shared Handler.
 * Close, suggest and rate taps are passed on to the optional listener.
 */
package com.dorvatro.librate;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.transition.ChangeBounds;
import android.support.transition.Transition;
import android.support.transition.TransitionManager;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class RateDialogFragment2 extends DialogFragment implements View.OnClickListener {

    /**
     * Callbacks for the three buttons. The dialog dismisses itself only on close.
     */
    public interface OnRateDialogFragmentClickListener {
        public void onCloseClick();

        public void onSuggestClick();

        public void onRateClick();
    }

    /**
     * Optional; each callback is skipped while this is null.
     */
    private OnRateDialogFragmentClickListener listener;

    public void setOnRateDialogFragmentClickListener(OnRateDialogFragmentClickListener listener) {
        this.listener = listener;
    }

    private View rootView;

    private ImageView closeButton;
    private TextView tipView;
    private TextView suggestView;
    private TextView rateView;
    /**
     * Indexes 0 to 4 hold star1 to star5. animateStars relies on this order when it maps a rating
     * n to the first n entries.
     */
    private ImageView[] stars = new ImageView[5];

    private FrameLayout slideView;
    private ImageView handClickView;
    private ImageView redArrow;
    private ImageView handView;

    private ConstraintSet constraintSet;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // requestFeature must be called before content is added to the window, which is why it
        // runs before inflation. The transparent ColorDrawable lets the layout draw its own
        // background.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));

        // The root must be a ConstraintLayout, because it is cast to one here and in
        // transitionSlide.
        rootView = inflater.inflate(R.layout.layout_rate_df2, container, false);
        closeButton = rootView.findViewById(R.id.close);
        tipView = rootView.findViewById(R.id.tip);

        suggestView = rootView.findViewById(R.id.suggest);
        rateView = rootView.findViewById(R.id.rate);

        slideView = rootView.findViewById(R.id.slideView);
        handClickView = rootView.findViewById(R.id.hand_click);
        redArrow = rootView.findViewById(R.id.red_arrow);
        handView = rootView.findViewById(R.id.hand);

        stars[0] = rootView.findViewById(R.id.star1);
        stars[1] = rootView.findViewById(R.id.star2);
        stars[2] = rootView.findViewById(R.id.star3);
        stars[3] = rootView.findViewById(R.id.star4);
        stars[4] = rootView.findViewById(R.id.star5);

        closeButton.setOnClickListener(this);
        suggestView.setOnClickListener(this);
        rateView.setOnClickListener(this);
        stars[0].setOnClickListener(this);
        stars[1].setOnClickListener(this);
        stars[2].setOnClickListener(this);
        stars[3].setOnClickListener(this);
        stars[4].setOnClickListener(this);

        // Snapshot of the inflated constraints. transitionSlide copies it each time, so every
        // margin change starts from this baseline instead of stacking on earlier changes.
        constraintSet = new ConstraintSet();
        constraintSet.clone((ConstraintLayout) rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posting defers the demo until after onResume returns; it then runs as a later message on
        // the handler's thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                resetHand();
                // Close stays clickable because disableClicks leaves closeButton alone. Rate,
                // suggest and the stars ignore taps until the demo ends.
                disableClicks();
                AnimatorSet animatorSet = new AnimatorSet();
                // Eleven keyframes give ten 150 ms steps: alpha reaches 1 at 600 ms and holds
                // there for the last 900 ms.
                ObjectAnimator ha = ObjectAnimator.ofFloat(handView, View.ALPHA, 0f, 0.25f, 0.5f, 0.75f, 1f, 1f, 1f, 1f, 1f, 1f, 1f).setDuration(1500);
                ObjectAnimator ra = ObjectAnimator.ofFloat(redArrow, View.ALPHA, 0f, 0.25f, 0.5f, 0.75f, 1f, 1f, 1f, 1f, 1f, 1f, 1f).setDuration(1500);
                animatorSet.playTogether(ha, ra);
                animatorSet.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        handView.setVisibility(View.VISIBLE);
                        redArrow.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Starts the full five-star pulse as the fade-in ends. The pulses land
                        // between 186 and 434 ms, and 434 ms is also the length of the hand slide
                        // below.
                        onStarsRated(5);
                        // Without a context dpToPx cannot run, so a detached fragment skips the
                        // slide and restores the stars and clicks at once.
                        if (getContext() == null) {
                            handView.setVisibility(View.GONE);
                            redArrow.setVisibility(View.GONE);
                            resetStars();
                            enableClicks();
                        } else {
                            final ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(handView, View.TRANSLATION_X, dpToPx(getContext(), 180)).setDuration(434);
                            objectAnimator.addListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // Four keyframes over 500 ms: alpha falls to 0 within the
                                    // first third (about 167 ms) and stays there.
                                    ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(redArrow, View.ALPHA, 1f, 0f, 0f, 0f).setDuration(500);
                                    objectAnimator2.addListener(new Animator.AnimatorListener() {
                                        @Override
                                        public void onAnimationStart(Animator animation) {

                                        }

                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            redArrow.setVisibility(View.GONE);
                                            // Stars and clicks come back only here, after both the
                                            // slide and the arrow fade. The whole demo therefore
                                            // lasts about 1500 + 434 + 500 = 2434 ms.
                                            resetStars();
                                            enableClicks();
                                        }

                                        @Override
                                        public void onAnimationCancel(Animator animation) {

                                        }

                                        @Override
                                        public void onAnimationRepeat(Animator animation) {

                                        }
                                    });
                                    objectAnimator2.start();
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }
                            });
                            objectAnimator.start();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                animatorSet.start();
            }
        });
    }


    private void resetStars() {
        for (ImageView star : stars) {
            star.setImageResource(starDrawables[0]);
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.close) {
            // Dismisses before the callback, whether or not a listener is set.
            dismiss();
            if (listener != null)
                listener.onCloseClick();
        } else if (id == R.id.suggest) {
            if (listener != null)
                listener.onSuggestClick();
        } else if (id == R.id.rate) {
            if (listener != null)
                listener.onRateClick();
        } else if (id == R.id.star1) {
            // Every star branch hides both hint views. The branches differ only in the rating
            // count and which button is shown.
            handClickView.setVisibility(View.INVISIBLE);
            handView.setVisibility(View.INVISIBLE);
            showSuggestText();
            moveSlideView(100, null);
            onStarsRated(1);

        } else if (id == R.id.star2) {
            handClickView.setVisibility(View.INVISIBLE);
            handView.setVisibility(View.INVISIBLE);
            showSuggestText();
            moveSlideView(100, null);
            onStarsRated(2);
        } else if (id == R.id.star3) {
            handClickView.setVisibility(View.INVISIBLE);
            handView.setVisibility(View.INVISIBLE);
            showSuggestText();
            moveSlideView(100, null);
            onStarsRated(3);
        } else if (id == R.id.star4) {
            handClickView.setVisibility(View.INVISIBLE);
            handView.setVisibility(View.INVISIBLE);
            showSuggestText();
            moveSlideView(100, null);
            onStarsRated(4);
        } else if (id == R.id.star5) {
            handClickView.setVisibility(View.INVISIBLE);
            handView.setVisibility(View.INVISIBLE);
            // Five stars show the rate button; one to four show suggest.
            showRateText();
            moveSlideView(100, null);
            onStarsRated(5);
        }
    }


    /**
     * Returns the hint views, stars and slideView to their start state. The 10 ms slide reset is
     * almost instant.
     */
    private void resetHand() {
        handView.clearAnimation();
        handClickView.clearAnimation();
        slideView.clearAnimation();
        resetStars();
        handView.setVisibility(View.INVISIBLE);
        handClickView.setVisibility(View.INVISIBLE);
        resetSlideView(10, null);
    }


    /**
     * closeButton is not included, so close remains usable.
     */
    private void disableClicks() {
        rateView.setClickable(false);
        suggestView.setClickable(false);
        for (ImageView star : stars) {
            star.setClickable(false);
        }
    }


    private void enableClicks() {
        rateView.setClickable(true);
        suggestView.setClickable(true);
        for (ImageView star : stars) {
            star.setClickable(true);
        }
    }


    /**
     * Sets a 50 dp top margin on slideView; resetSlideView uses 0 dp.
     */
    public void moveSlideView(long duration, Transition.TransitionListener transitionListener) {
        transitionSlide(duration, 50, transitionListener);
    }

    public void resetSlideView(long duration, Transition.TransitionListener transitionListener) {
        transitionSlide(duration, 0, transitionListener);
    }


    public void transitionSlide(long duration, int marginDp, Transition.TransitionListener transitionListener) {
        ConstraintLayout constraintLayout = (ConstraintLayout) rootView;
        ChangeBounds transition = new ChangeBounds();
        transition.setDuration(duration);
        if (transitionListener != null)
            transition.addListener(transitionListener);

        // beginDelayedTransition must come before applyTo, so that ChangeBounds captures the old
        // bounds and animates to the new margin.
        TransitionManager.beginDelayedTransition(constraintLayout, transition);
        ConstraintSet topSet = new ConstraintSet();
        topSet.clone(constraintSet);
        // When detached, the transition is begun but no constraint change is applied, so nothing
        // moves.
        if (getContext() != null) {
            topSet.setMargin(slideView.getId(), ConstraintSet.TOP, dpToPx(getContext(), marginDp));
            topSet.applyTo(constraintLayout);
        }
    }



    /**
     * Base time unit for the star effects. Fades last 3 units (186 ms) and pulses last 4 units
     * (248 ms), and each later star pulses one unit after the one before.
     */
    final int starAnimDuration = 62;

    private void onStarsRated(int rateStar) {
        animateStars(rateStar);
    }

    private void animateStars(int rateStar) {
        // For example, a rating of 3 pulses stars at 186, 248 and 310 ms.
        long startDelayTime = starAnimDuration * 3;
        // Pulses still pending from an earlier rating are dropped.
        handler.removeCallbacksAndMessages(null);
        // Besides pending pulses, the clear above also drops the demo Runnable from onResume if it
        // has not run yet. A rating outside 1 to 5 matches no branch, so only that clearing
        // happens.
        if (rateStar == 1) {
            // Stars above the rating get the plain drawable and are brought back to full alpha.
            resetStarsFrom(rateStar);
            //fade out
            fadeStars(startDelayTime, stars[0]);
            //animate twinkle
            handler.postDelayed(firstStarTask, startDelayTime);
        } else if (rateStar == 2) {
            resetStarsFrom(rateStar);
            //fade out
            fadeStars(startDelayTime, stars[0], stars[1]);
            //animate twinkle
            handler.postDelayed(firstStarTask, startDelayTime);
            handler.postDelayed(secondStarTask, starAnimDuration * 4);
        } else if (rateStar == 3) {
            resetStarsFrom(rateStar);
            //fade out
            fadeStars(startDelayTime, stars[0], stars[1], stars[2]);
            //animate twinkle
            handler.postDelayed(firstStarTask, startDelayTime);
            handler.postDelayed(secondStarTask, starAnimDuration * 4);
            handler.postDelayed(thirdStarTask, starAnimDuration * 5);
        } else if (rateStar == 4) {
            resetStarsFrom(rateStar);
            //fade out
            fadeStars(startDelayTime, stars[0], stars[1], stars[2], stars[3]);
            //animate twinkle
            handler.postDelayed(firstStarTask, startDelayTime);
            handler.postDelayed(secondStarTask, starAnimDuration * 4);
            handler.postDelayed(thirdStarTask, starAnimDuration * 5);
            handler.postDelayed(fourthStarTask, starAnimDuration * 6);
        } else if (rateStar == 5) {
            resetStarsFrom(rateStar);
            //fade out
            fadeStars(startDelayTime, stars[0], stars[1], stars[2], stars[3], stars[4]);
            //animate twinkle
            handler.postDelayed(firstStarTask, startDelayTime);
            handler.postDelayed(secondStarTask, starAnimDuration * 4);
            handler.postDelayed(thirdStarTask, starAnimDuration * 5);
            handler.postDelayed(fourthStarTask, starAnimDuration * 6);
            handler.postDelayed(fifthStarTask, starAnimDuration * 7);
        }
    }

    /**
     * Index 0 is the plain star and index 1 is the twinkle star shown after a pulse.
     */
    final int starDrawables[] = {R.drawable.rate_df2_star, R.drawable.rate_df2_star_twinkle};
    /**
     * Created during field initialization, so it posts to the looper of the thread that constructs
     * the fragment.
     */
    private Handler handler = new Handler();
    /**
     * Each task pulses one star for four units (248 ms). animateStars decides when each task runs.
     */
    private Runnable firstStarTask = new Runnable() {
        @Override
        public void run() {
            pulseStar(stars[0], starAnimDuration*4);
        }
    };

    private Runnable secondStarTask = new Runnable() {
        @Override
        public void run() {
            pulseStar(stars[1], starAnimDuration*4);
        }
    };

    private Runnable thirdStarTask = new Runnable() {
        @Override
        public void run() {
            pulseStar(stars[2], starAnimDuration*4);
        }
    };

    private Runnable fourthStarTask = new Runnable() {
        @Override
        public void run() {
            pulseStar(stars[3], starAnimDuration*4);
        }
    };

    private Runnable fifthStarTask = new Runnable() {
        @Override
        public void run() {
            pulseStar(stars[4], starAnimDuration*4);
        }
    };

    /**
     * Scales the star from 0.9 up to 1.2 and back to 1 on both axes, swaps in the twinkle drawable
     * and sets alpha to 1. Setting alpha ends the fade-out that fadeStars applied to stars 2 to 5.
     */
    private void pulseStar(final ImageView star, long duration) {
        final ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(star, "scaleX", 0.9f, 1.2f, 1f);
        final ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(star, "scaleY", 0.9f, 1.2f, 1f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(objectAnimatorX, objectAnimatorY);
        animatorSet.setDuration(duration);
        animatorSet.start();
        star.setImageResource(starDrawables[1]);
        star.setAlpha(1f);
    }

    private void fadeStars(long duration, ImageView... targets) {
        if (targets == null || targets.length == 0)
            return;
        for (int i = 0;i<targets.length;i++) {
            // The first star fades out and back in within 186 ms, reaching 1 just as its pulse
            // starts. The others stay at 0 until their own pulse restores them, which reveals them
            // left to right.
            if (targets[i] == stars[0]) {
                ObjectAnimator.ofFloat(targets[i], "alpha", 1f, 0f, 1f).setDuration(duration).start();
            } else {
                ObjectAnimator.ofFloat(targets[i], "alpha", 1f, 0f).setDuration(duration).start();
            }
        }
    }


    /**
     * Resets indices rateStar..4 to the plain drawable and back to full alpha, over a fade of an
     * earlier rating. A rating of 5 resets none.
     */
    private void resetStarsFrom(int rateStar) {
        for (int i=rateStar;i<stars.length;i++) {
            stars[i].setImageResource(starDrawables[0]);
            // With a single value the animation starts from the current alpha, so a star that is
            // mid-fade rises from wherever it is.
            ObjectAnimator.ofFloat(stars[i], "alpha", 1f).setDuration(starAnimDuration * 3).start();
        }
    }

    /**
     * Keeps suggest and rate mutually exclusive. The checks skip setting a visibility that is
     * already in place.
     */
    private void showRateText() {
        if (suggestView.getVisibility() != View.GONE)
            suggestView.setVisibility(View.GONE);
        if (rateView.getVisibility() == View.GONE)
            rateView.setVisibility(View.VISIBLE);
    }

    private void showSuggestText() {
        if (rateView.getVisibility() != View.GONE)
            rateView.setVisibility(View.GONE);
        if (suggestView.getVisibility() == View.GONE)
            suggestView.setVisibility(View.VISIBLE);
    }

    /**
     * Removes any of the five star pulses still queued, so they do not run against a destroyed
     * dialog's views.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacks(firstStarTask);
            handler.removeCallbacks(secondStarTask);
            handler.removeCallbacks(thirdStarTask);
            handler.removeCallbacks(fourthStarTask);
            handler.removeCallbacks(fifthStarTask);
        }
        if (handView != null) {
            handView.clearAnimation();
        }
        if (redArrow != null) {
            redArrow.clearAnimation();
        }

    }


    /**
     * The result is truncated; for example, 50 dp at density 2.625 is 131.25 px, which becomes
     * 131.
     */
    public static int dpToPx(@NonNull Context context,int dp){
        float px= TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP
                ,dp, context.getResources().getDisplayMetrics());
        return (int) px;
    }
}
