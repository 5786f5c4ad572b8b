/*
 * Shows a five-star rating dialog whose views are looked up in initViews, which onCreate calls, so
 * every view field is null until the dialog is created. A star tap unchecks the stars above it,
 * swaps the title and the feedback and rate options, and starts a staggered fade-and-pulse
 * animation driven by one Handler and five prebuilt Runnables. The close button, the feedback icon
 * and the rate icon each end the flow: they dismiss the dialog, call RateAgent counters and then
 * call the overridable onRateFlowEnd hook. Cancelling by back or an outside touch instead goes
 * through onCancel, which calls RateAgent.resetRateCount.
 */
package com.dorvatro.librate;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.torreza.compat.AssetUtils;

public class RateDialog extends AlertDialog implements DialogInterface.OnCancelListener,
        View.OnClickListener {

    /**
     * The five star views in display order; they are assigned in initViews and read again each
     * time a pulse task runs or a star animation starts.
     */
    private ImageView star1;
    private ImageView star2;
    private ImageView star3;
    private ImageView star4;
    private ImageView star5;

    private ImageView tapReminder;
    private View titleText;
    private View suggestionsTitle;
    private View thanksTitle;
    /**
     * Containers for the rate and feedback options, shown or hidden together with rateIcon and
     * feedbackIcon in the star branches.
     */
    private View rateLayout, feedbackLayout;

    private ImageView feedbackIcon;
    private ImageView rateIcon;
    /**
     * The context passed in at construction; the rate and feedback paths cast it to Activity, so
     * any other kind of context makes those casts throw inside their try blocks.
     */
    private Context context = null;

    /**
     * One pulse task per star, built once so the same instances can be posted to handler and
     * cleared by removeCallbacksAndMessages.
     */
    private Runnable starAnimTask1;
    private Runnable starAnimTask2;
    private Runnable starAnimTask3;
    private Runnable starAnimTask4;
    private Runnable starAnimTask5;
    /**
     * Created with no Looper argument, so its tasks run on the looper of the thread that
     * constructed the dialog.
     */
    private Handler handler;

    protected RateDialog(Context context) {
        super(context);
        this.context = context;
        // The tasks are built here, before initViews has found any star, which works only because
        // each task reads the star fields when it runs rather than when it is made.
        handler = new Handler();
        starAnimTask1 = starAnimTask(0);
        starAnimTask2 = starAnimTask(1);
        starAnimTask3 = starAnimTask(2);
        starAnimTask4 = starAnimTask(3);
        starAnimTask5 = starAnimTask(4);
    }

    /**
     * As in RateDialogFragment, each task pulses one star for 62 * 4 = 248 ms and sets the checked
     * drawable and full alpha, undoing the fade.
     */
    private Runnable starAnimTask(final int index) {
        return new Runnable() {
            @Override
            public void run() {
                // The array is rebuilt on every run so it picks up the views that initViews
                // assigned after this task was created.
                ImageView[] stars = {star1, star2, star3, star4, star5};
                ImageView iv = stars[index];
                ObjectAnimator scaleX = ObjectAnimator.ofFloat(iv, "scaleX", 0.9f, 1.2f, 1.0f);
                ObjectAnimator scaleY = ObjectAnimator.ofFloat(iv, "scaleY", 0.9f, 1.2f, 1.0f);
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(scaleX, scaleY);
                animatorSet.setDuration(62 * 4);
                animatorSet.start();
                // The checked drawable and full alpha are applied at once while the scale
                // animation plays, so the star ends lit even if it was left at zero alpha by
                // fadeStars.
                iv.setImageResource(R.drawable.rate_dialog_star_checked);
                iv.setAlpha(1.0f);
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are looked up here, so onClick can only fire after onCreate has run.
        initViews();
    }

    public void initViews() {
        View view = View.inflate(context, R.layout.layout_rate_dialog, null);
        ImageView btnClose = view.findViewById(R.id.iv_rate_close);
        btnClose.setOnClickListener(this);
        titleText = view.findViewById(R.id.txt_title);
        suggestionsTitle = (View) view
                .findViewById(R.id.iv_title_suggestions);
        thanksTitle = (View) view
                .findViewById(R.id.iv_title_thanks);
        star1 = view.findViewById(R.id.iv_star_1);
        star1.setOnClickListener(this);
        star2 = view.findViewById(R.id.iv_star_2);
        star2.setOnClickListener(this);
        star3 = view.findViewById(R.id.iv_star_3);
        star3.setOnClickListener(this);
        star4 = view.findViewById(R.id.iv_star_4);
        star4.setOnClickListener(this);
        star5 = view.findViewById(R.id.iv_star_5);
        star5.setOnClickListener(this);

        tapReminder = view.findViewById(R.id.iv_tap_reminder);
        feedbackIcon = view.findViewById(R.id.iv_feedback);
        feedbackIcon.setOnClickListener(this);
        rateIcon = view.findViewById(R.id.iv_rate);
        rateIcon.setOnClickListener(this);

        rateLayout = view.findViewById(R.id.iy_rate);
        feedbackLayout = view.findViewById(R.id.iy_feedback);

        setContentView(view);
        Window window = this.getWindow();
        android.view.WindowManager.LayoutParams layoutParams = window
                .getAttributes();
        window.setGravity(Gravity.CENTER);

        // The window is fixed at 280 by 220 dp, converted to pixels with the application context;
        // the changed params take effect only through the setAttributes call below.
        layoutParams.width = AssetUtils.dpToPx(context.getApplicationContext(), 280.0F);
        layoutParams.height = AssetUtils.dpToPx(context.getApplicationContext(), 220.0F);
        window.setAttributes(layoutParams);
        // Back and outside taps cancel the dialog and so reach onCancel; the dismiss calls in the
        // button paths do not trigger the cancel listener.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        setOnCancelListener(this);
    }

    /**
     * Empty hook called after dismiss at the end of the close, rate and feedback paths; a subclass
     * can override it to react when the flow ends.
     */
    public void onRateFlowEnd() {
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.iv_rate_close) {

            dismiss();

            // Closing counts a close, then passes the enter count to setLastFeedbackCount only
            // when it is positive; a zero or negative count skips that call.
            RateAgent.incrementCloseCount(context);

            int enterCount = RateAgent.getEnterCount(context);
            if (enterCount > 0) {
                // record the enter count
                RateAgent.setLastFeedbackCount(context, enterCount);
            }
            onRateFlowEnd();

        } else if (v.getId() == R.id.iv_star_1) {
            // star 1
            star2.setImageResource(R.drawable.rate_dialog_star_unchecked);
            star3.setImageResource(R.drawable.rate_dialog_star_unchecked);
            star4.setImageResource(R.drawable.rate_dialog_star_unchecked);
            star5.setImageResource(R.drawable.rate_dialog_star_unchecked);
            // Stars 1 to 4 share one layout: the suggestions title replaces the title, the
            // feedback icon gets its highlighted drawable and the rate icon its plain one. The
            // tapped star itself is not redrawn here; its pulse task sets the checked drawable
            // later.
            titleText.setVisibility(View.GONE);
            thanksTitle.setVisibility(View.GONE);
            suggestionsTitle.setVisibility(View.VISIBLE);
            tapReminder.setVisibility(View.GONE);
            rateIcon.setVisibility(View.VISIBLE);
            feedbackIcon.setVisibility(View.VISIBLE);

            feedbackLayout.setVisibility(View.VISIBLE);

            feedbackIcon.setImageResource(R.drawable.rate_dialog_feedback);
            rateIcon.setImageResource(R.drawable.rate_dialog_rate_nor);

            // When getJustFeedbackCount returns exactly 1, the rate option is hidden and only
            // feedback is offered; any other value shows both.
            if (RateAgent.getJustFeedbackCount(context) == 1) {
                rateIcon.setVisibility(View.GONE);
                rateLayout.setVisibility(View.GONE);
            } else {
                rateIcon.setVisibility(View.VISIBLE);
                rateLayout.setVisibility(View.VISIBLE);
            }

            showStarAnimation(1);

        } else if (v.getId() == R.id.iv_star_2) {
            // star2
            star3.setImageResource(R.drawable.rate_dialog_star_unchecked);
            star4.setImageResource(R.drawable.rate_dialog_star_unchecked);
            star5.setImageResource(R.drawable.rate_dialog_star_unchecked);

            // Same layout as star 1; stars 1 and 2 keep their current drawables until their pulse
            // tasks light them.
            tapReminder.setVisibility(View.GONE);
            rateIcon.setVisibility(View.VISIBLE);
            feedbackIcon.setVisibility(View.VISIBLE);

            feedbackLayout.setVisibility(View.VISIBLE);

            feedbackIcon.setImageResource(R.drawable.rate_dialog_feedback);
            rateIcon.setImageResource(R.drawable.rate_dialog_rate_nor);

            titleText.setVisibility(View.GONE);
            thanksTitle.setVisibility(View.GONE);
            suggestionsTitle.setVisibility(View.VISIBLE);

            if (RateAgent.getJustFeedbackCount(context) == 1) {
                rateIcon.setVisibility(View.GONE);
                rateLayout.setVisibility(View.GONE);
            } else {
                rateIcon.setVisibility(View.VISIBLE);
                rateLayout.setVisibility(View.VISIBLE);
            }

            showStarAnimation(2);

        } else if (v.getId() == R.id.iv_star_3) {
            // star3
            star4.setImageResource(R.drawable.rate_dialog_star_unchecked);
            star5.setImageResource(R.drawable.rate_dialog_star_unchecked);

            tapReminder.setVisibility(View.GONE);
            rateIcon.setVisibility(View.VISIBLE);
            feedbackIcon.setVisibility(View.VISIBLE);

            feedbackLayout.setVisibility(View.VISIBLE);

            feedbackIcon.setImageResource(R.drawable.rate_dialog_feedback);
            rateIcon.setImageResource(R.drawable.rate_dialog_rate_nor);

            titleText.setVisibility(View.GONE);
            thanksTitle.setVisibility(View.GONE);
            suggestionsTitle.setVisibility(View.VISIBLE);

            if (RateAgent.getJustFeedbackCount(context) == 1) {
                rateIcon.setVisibility(View.GONE);
                rateLayout.setVisibility(View.GONE);
            } else {
                rateIcon.setVisibility(View.VISIBLE);
                rateLayout.setVisibility(View.VISIBLE);
            }

            showStarAnimation(3);

        } else if (v.getId() == R.id.iv_star_4) {
            // star4
            star5.setImageResource(R.drawable.rate_dialog_star_unchecked);

            tapReminder.setVisibility(View.GONE);
            feedbackIcon.setVisibility(View.VISIBLE);
            feedbackLayout.setVisibility(View.VISIBLE);
            rateIcon.setVisibility(View.VISIBLE);

            feedbackIcon.setImageResource(R.drawable.rate_dialog_feedback);
            rateIcon.setImageResource(R.drawable.rate_dialog_rate_nor);

            titleText.setVisibility(View.GONE);
            thanksTitle.setVisibility(View.GONE);

            suggestionsTitle.setVisibility(View.VISIBLE);

            if (RateAgent.getJustFeedbackCount(context) == 1) {
                rateIcon.setVisibility(View.GONE);
                rateLayout.setVisibility(View.GONE);
            } else {
                rateIcon.setVisibility(View.VISIBLE);
                rateLayout.setVisibility(View.VISIBLE);
            }

            showStarAnimation(4);

        } else if (v.getId() == R.id.iv_star_5) {
            // star5
            tapReminder.setVisibility(View.GONE);
            // With five stars the roles swap: the thanks title shows, the rate icon is highlighted
            // and the feedback icon plain, and no star is set to unchecked since none lies above
            // star 5.
            feedbackIcon.setVisibility(View.VISIBLE);
            rateIcon.setVisibility(View.VISIBLE);

            feedbackIcon.setImageResource(R.drawable.rate_dialog_feedback_nor);
            rateIcon.setImageResource(R.drawable.rate_dialog_rate);

            titleText.setVisibility(View.GONE);
            thanksTitle.setVisibility(View.VISIBLE);
            suggestionsTitle.setVisibility(View.GONE);

            rateLayout.setVisibility(View.VISIBLE);

            // Here a count of 1 hides the feedback option instead, leaving only rate; rateLayout
            // is shown in every case above, while feedbackLayout is set only in this check.
            if (RateAgent.getJustFeedbackCount(context) == 1) {
                feedbackIcon.setVisibility(View.GONE);
                feedbackLayout.setVisibility(View.GONE);
            } else {
                feedbackIcon.setVisibility(View.VISIBLE);
                feedbackLayout.setVisibility(View.VISIBLE);
            }

            showStarAnimation(5);

        } else if (v.getId() == R.id.iv_feedback) {
            openFeedback();

        } else if (v.getId() == R.id.iv_rate) {
            // Any exception from building or showing the store dialog, a failed Activity cast
            // included, is printed and swallowed; the finally block still logs the rate event,
            // dismisses and ends the flow.
            try {

                StoreRateDialog storeRateDialog = new StoreRateDialog(
                        (Activity) context);
                storeRateDialog.setMessage(context.getString(R.string.rate_msg));
                storeRateDialog.setPositiveButtonText(context.getString(R.string.rate_ok));
                storeRateDialog.setNegativeButtonText(context.getString(R.string.rate_dismiss));
                storeRateDialog.setTitle(context.getString(R.string.rate_title));
                storeRateDialog.show();

            } catch (Exception e) {
                e.printStackTrace();
            } finally {

                EventLogger.logEvent(context, "slideshow_rate",
                        "slideshow_rate_rate", "true");
                dismiss();

                onRateFlowEnd();
            }
        }
    }

    /**
     * Opens the feedback dialog and, whether or not that succeeds, logs the feedback event and
     * then does the same counter calls as the close button before dismissing and calling
     * onRateFlowEnd.
     */
    private void openFeedback() {
        // A failed Activity cast or dialog error is printed and swallowed so the finally block
        // always runs.
        try {

            FeedbackDialog feedbackDialog = new FeedbackDialog((Activity) context);
            feedbackDialog.setAppName(context.getString(R.string.app_name));
            feedbackDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            EventLogger.logEvent(context, "slideshow_rate",
                    "slideshow_rate_feedback", "true");
            int enterCount = RateAgent.getEnterCount(context);
            if (enterCount > 0) {
                RateAgent.setLastFeedbackCount(context, enterCount);
            }

            RateAgent.incrementCloseCount(context);

            dismiss();

            onRateFlowEnd();
        }
    }

    // starNum[1-5]
    private void showStarAnimation(int starNum) {
        // 62 * 3 = 186 ms is both the fade length and the delay of star 1's pulse; each further
        // star pulses 62 ms later, so star 2 at 248, star 3 at 310, star 4 at 372 and star 5 at
        // 434 ms.
        long duration = 62 * 3;
        // Pulses still pending from an earlier tap are dropped, and the stars above this one come
        // back to full alpha over an earlier fade.
        handler.removeCallbacksAndMessages(null);
        ImageView[] stars = {star1, star2, star3, star4, star5};
        // starNum counts from 1 but serves as a 0-based start index, so only the stars after the
        // tapped one are touched: for 3 this covers stars[3] and stars[4], that is stars 4 and 5,
        // and for 5 it covers none.
        for (int i = starNum; i < stars.length; i++) {
            ObjectAnimator.ofFloat(stars[i], "alpha", 1.0f).setDuration(duration).start();
        }
        if (starNum == 1) {
            fadeStars(duration, star1);
            handler.postDelayed(starAnimTask1, duration);
        } else if (starNum == 2) {
            fadeStars(duration, star1, star2);
            handler.postDelayed(starAnimTask1, duration);
            handler.postDelayed(starAnimTask2, 62 * 4);
        } else if (starNum == 3) {
            fadeStars(duration, star1, star2, star3);
            handler.postDelayed(starAnimTask1, duration);
            handler.postDelayed(starAnimTask2, 62 * 4);
            handler.postDelayed(starAnimTask3, 62 * 5);
        } else if (starNum == 4) {
            fadeStars(duration, star1, star2, star3, star4);
            handler.postDelayed(starAnimTask1, duration);
            handler.postDelayed(starAnimTask2, 62 * 4);
            handler.postDelayed(starAnimTask3, 62 * 5);
            handler.postDelayed(starAnimTask4, 62 * 6);
        } else {
            fadeStars(duration, star1, star2, star3, star4, star5);
            handler.postDelayed(starAnimTask1, duration);
            handler.postDelayed(starAnimTask2, 62 * 4);
            handler.postDelayed(starAnimTask3, 62 * 5);
            handler.postDelayed(starAnimTask4, 62 * 6);
            handler.postDelayed(starAnimTask5, 62 * 7);
        }
    }

    /**
     * Star 1 fades out and back in over duration, ending as its pulse fires at that same delay,
     * while the other stars fade to zero and stay dark until their own pulse task sets alpha to 1.
     * For example, with starNum 3, star 3 sits at alpha 0 from 186 ms until its pulse at 310 ms. A
     * call with no views returns without animating.
     */
    private void fadeStars(long duration, ImageView... ivs) {
        if (ivs == null || ivs.length == 0) {
            return;
        }
        for (ImageView iv : ivs) {
            if (iv == star1) {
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
     * Only a cancel reaches here, through back or an outside touch; it uses getContext(), the
     * dialog's own context, rather than the stored field.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        // reset rate info
        RateAgent.resetRateCount(getContext());
    }

}
