/*
 * Shows a five-star rating prompt as a DialogFragment and hands the user's choice to an
 * OnRateDialogListener. A star tap lights the stars up to it with a fade followed by pulses
 * staggered 62 ms apart on one Handler, and slides in the feedback text for stars 1 to 4 or the
 * rate-now text for star 5. Close, feedback and rate-now taps go to the listener, and only close
 * dismisses the fragment itself. Pending pulses are cleared on each new star tap and removed in
 * onDestroy.
 */
package com.dorvatro.librate;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

public class RateDialogFragment extends DialogFragment implements View.OnClickListener{

    /**
     * Star views in display order, filled in onCreateView; the pulse tasks and the animation
     * helpers index into this array.
     */
    private ImageView stars[] = new ImageView[5];
    private ImageView closeButton;
    private TextView rateText,rateNowText,feedbackText;
    /**
     * Index 0 is the unchecked drawable used by resetStars, index 1 the checked one set by
     * pulseStar.
     */
    private int starDrawables[] = new int[] { R.drawable.rate_raltara_dialog_star_unchecked,
            R.drawable.rate_raltara_dialog_star_checked };
    private int selectedStar = 0;

    /**
     * Created with the fragment on the constructing thread's looper; it holds the staggered pulse
     * tasks until they run, are cleared by a new tap or are removed in onDestroy.
     */
    private Handler handler = new Handler();
    /**
     * May stay null, in which case feedback and rate-now taps do nothing and close only dismisses.
     */
    private OnRateDialogListener listener;

    public void setOnRateDialogFragmentClickListener(OnRateDialogListener listener){
        this.listener = listener;
    }

    /**
     * Each task reads stars[k] when it runs, so it can be created with the fragment, before
     * onCreateView has filled the array.
     */
    private Runnable starTask1 = new Runnable() {
        @Override
        public void run() {
            pulseStar(stars[0], 62 * 4);
        }
    };
    private Runnable starTask2 = new Runnable() {
        @Override
        public void run() {
            pulseStar(stars[1], 62 * 4);
        }
    };
    private Runnable starTask3 = new Runnable() {
        @Override
        public void run() {
            pulseStar(stars[2], 62 * 4);
        }
    };
    private Runnable starTask4 = new Runnable() {
        @Override
        public void run() {
            pulseStar(stars[3], 62 * 4);
        }
    };
    private Runnable starTask5 = new Runnable() {
        @Override
        public void run() {
            pulseStar(stars[4], 62 * 4);
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Window features must be requested before the dialog's content is set, which is why this
        // happens here, before the view is returned.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Outside touches leave the dialog open.
        getDialog().setCanceledOnTouchOutside(false);

        View view = inflater.inflate(R.layout.layout_rate_dialog_raltara,container,false);
        closeButton = view.findViewById(R.id.close);
        rateText = view.findViewById(R.id.rate_text);
        rateNowText = view.findViewById(R.id.rate_now);
        feedbackText = view.findViewById(R.id.feedback);
        stars[0] = view.findViewById(R.id.star1);
        stars[1] = view.findViewById(R.id.star2);
        stars[2] = view.findViewById(R.id.star3);
        stars[3] = view.findViewById(R.id.star4);
        stars[4] = view.findViewById(R.id.star5);

        closeButton.setOnClickListener(this);
        rateNowText.setOnClickListener(this);
        feedbackText.setOnClickListener(this);
        stars[0].setOnClickListener(this);
        stars[1].setOnClickListener(this);
        stars[2].setOnClickListener(this);
        stars[3].setOnClickListener(this);
        stars[4].setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Close dismisses before notifying; feedback and rate-now leave the dialog open, so any
        // dismissal on those paths is up to the listener.
        if (id == R.id.close) {
            dismiss();
            if(listener!=null){
                listener.onClose();
            }
        } else if (id == R.id.feedback) {
            if(listener!=null){
                listener.onFeedback();
            }
        } else if (id == R.id.rate_now) {
            if(listener!=null){
                listener.onRateNow();
            }
        } else if (id == R.id.star1) {
            // The matching text is swapped in before the stars animate: stars 1 to 4 offer
            // feedback and star 5 offers rating.
            showFeedbackText();
            onStarSelected(1);
        } else if (id == R.id.star2) {
            showFeedbackText();
            onStarSelected(2);
        } else if (id == R.id.star3) {
            showFeedbackText();
            onStarSelected(3);
        } else if (id == R.id.star4) {
            showFeedbackText();
            onStarSelected(4);
        } else if (id == R.id.star5) {
            showRateNow();
            onStarSelected(5);
        }
    }

    private void onStarSelected(int starIndex) {
        animateStars(starIndex);
    }

    /**
     * Values outside 1 to 5 match no branch and only clear pending pulses. Each branch resets the
     * stars above the tapped one, fades the tapped one and those below, then posts their pulses 62
     * ms apart from 186 ms: for 4 that is 186, 248, 310 and 372 ms.
     */
    private void animateStars(int starIndex) {
        long duration = 62 * 3;
        // Pulses still pending from an earlier tap are dropped.
        handler.removeCallbacksAndMessages(null);
        if (starIndex == 1) {
            resetStars(starIndex);
            fadeStars(duration, stars[0]);
            handler.postDelayed(starTask1, duration);
        } else if (starIndex == 2) {
            resetStars(starIndex);
            fadeStars(duration, stars[0], stars[1]);
            handler.postDelayed(starTask1, duration);
            handler.postDelayed(starTask2, 62 * 4);
        } else if (starIndex == 3) {
            resetStars(starIndex);
            fadeStars(duration, stars[0], stars[1], stars[2]);
            handler.postDelayed(starTask1, duration);
            handler.postDelayed(starTask2, 62 * 4);
            handler.postDelayed(starTask3, 62 * 5);
        } else if (starIndex == 4) {
            resetStars(starIndex);
            fadeStars(duration, stars[0], stars[1], stars[2], stars[3]);
            handler.postDelayed(starTask1, duration);
            handler.postDelayed(starTask2, 62 * 4);
            handler.postDelayed(starTask3, 62 * 5);
            handler.postDelayed(starTask4, 62 * 6);
        } else if (starIndex == 5) {
            resetStars(starIndex);
            fadeStars(duration, stars[0], stars[1], stars[2], stars[3],
                    stars[4]);
            handler.postDelayed(starTask1, duration);
            handler.postDelayed(starTask2, 62 * 4);
            handler.postDelayed(starTask3, 62 * 5);
            handler.postDelayed(starTask4, 62 * 6);
            handler.postDelayed(starTask5, 62 * 7);
        }
    }


    /**
     * The checked drawable and full alpha are applied immediately as the 0.9 to 1.2 to 1.0 scale
     * plays, so a star left dark by fadeStars reappears as its pulse starts.
     */
    private void pulseStar(final ImageView iv, long duration) {
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(iv, "scaleX", 0.9f,
                1.2f, 1.0f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(iv, "scaleY", 0.9f,
                1.2f, 1.0f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(scaleX, scaleY);
        animatorSet.setDuration(duration);
        animatorSet.start();
        iv.setImageResource(starDrawables[1]);
        iv.setAlpha(1.0f);
    }


    private void fadeStars(long duration, ImageView... ivs) {
        if (ivs == null || ivs.length == 0) {
            return;
        }
        for (ImageView iv : ivs) {
            // stars[0] fades out and straight back over duration because its pulse is posted at
            // that same delay; the others stay at zero alpha until their later pulse restores
            // them.
            if (iv == stars[0]) {
                ObjectAnimator anim = ObjectAnimator.ofFloat(iv, "alpha",
                        1.0f, 0f, 1.0f);
                anim.setDuration(duration).start();
            } else {
                ObjectAnimator anim = ObjectAnimator.ofFloat(iv, "alpha",
                        1.0f, 0f);
                anim.setDuration(duration).start();
            }

        }
    }

    /**
     * starIndex is a 1-based count used as a 0-based start, so only the stars after the tapped one
     * reset, to the plain drawable and back to full alpha over an earlier fade. For example, 3
     * resets stars[3] and stars[4], and 5 resets none.
     */
    private void resetStars(int starIndex) {
        for (int i = starIndex; i < stars.length; i++) {
            stars[i].setImageResource(starDrawables[0]);
            ObjectAnimator.ofFloat(stars[i], "alpha", 1.0f).setDuration(62 * 3).start();
        }
    }

    /**
     * The visibility check keeps a repeated star-5 tap from replaying the slide.
     */
    private void showRateNow(){
        if(feedbackText.getVisibility()!=View.GONE){
            feedbackText.setVisibility(View.GONE);
        }
        if(rateNowText.getVisibility()!=View.VISIBLE){
            slideIn(rateNowText);
        }
    }

    private void slideIn(View view){
        // Starts one full view height above its place and moves down to it over 500 ms at constant
        // speed.
        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.ABSOLUTE, 0, Animation.ABSOLUTE,
                0, Animation.ABSOLUTE, -view.getHeight(),
                Animation.ABSOLUTE, 0);
        translateAnimation.setInterpolator(new LinearInterpolator());
        translateAnimation.setDuration(500);
        view.setAnimation(translateAnimation);
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Counterpart of showRateNow for stars 1 to 4: the rate-now text hides at once and the
     * feedback text slides in only when it is not already visible.
     */
    private void showFeedbackText(){
        if(rateNowText.getVisibility()!=View.GONE){
            rateNowText.setVisibility(View.GONE);
        }
        if(feedbackText.getVisibility()!=View.VISIBLE){
            slideIn(feedbackText);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes each pulse task so none runs against the views after the fragment is destroyed.
        if (handler != null) {
            handler.removeCallbacks(starTask1);
            handler.removeCallbacks(starTask2);
            handler.removeCallbacks(starTask3);
            handler.removeCallbacks(starTask4);
            handler.removeCallbacks(starTask5);
        }
    }

    /**
     * Callbacks for the three actions; onClose fires after dismiss, the other two while the dialog
     * is still shown.
     */
    public interface OnRateDialogListener{
        void onFeedback();
        void onRateNow();
        void onClose();
    }
}
