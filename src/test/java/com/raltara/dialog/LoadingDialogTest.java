/*
 * Tests the loading dialog made by LoadingDialogBuilder and the drawables behind it. The builder
 * picks an indicator from LoaderStyle and chooses which text view is shown. The spinner starts
 * only after a delay, and the builder reuses its dialog while it is showing but builds a new one
 * after dismiss or cancel. Indicator output is read by drawing a LoadingView's drawable onto a
 * 200×200 canvas and listing the drawn texts.
 */
package com.raltara.dialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.raltara.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LoadingDialogTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void builderShowsAnimatedIndicatorWithPlainTextAndRebuildsAfterDismissOrCancel() {
        // Pauses the choreographer so frame callbacks only run as the test advances the main
        // looper through idle().
        ShadowChoreographer.setPaused(true);
        LoadingDialogBuilder builder = new LoadingDialogBuilder(activity);
        builder.setLoadingStyle(LoaderStyle.DOUBLE_CIRCLE).setColor(Color.parseColor("#ffffff"))
                .setText("Loading").setTextSize(16f).setTextColor(Color.WHITE)
                .setBackgroundColor(Color.parseColor("#90000000")).show();
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first.isShowing());
        LoadingView spinner = first.findViewById(R.id.z_loading_view);
        // DOUBLE_CIRCLE yields a CircleIndicator, read from the view's indicator field.
        assertTrue(spinner.indicator instanceof CircleIndicator);
        SpinnerDrawable drawable = (SpinnerDrawable) spinner.getDrawable();
        idle(20);
        assertTrue(spinner.isAttachedToWindow());
        // After 20 ms the view is attached but not running; after another 600 ms it runs, so the
        // start delay falls between those times.
        assertFalse("start delay", drawable.isRunning());
        for (int i = 0; i < 30; i++) idle(20);
        assertTrue(drawable.isRunning());
        TextView plain = first.findViewById(R.id.z_custom_text_view);
        assertEquals(View.VISIBLE, plain.getVisibility());
        assertEquals("Loading", plain.getText().toString());
        // Text plus an explicit size shows the plain custom text view and hides the animated one.
        assertEquals(View.GONE, first.findViewById(R.id.z_text_view).getVisibility());

        builder.show();
        // show() while the dialog is showing returns the same dialog.
        assertSame(first, ShadowDialog.getLatestDialog());
        builder.dismiss();
        assertFalse(first.isShowing());
        // Dismissing also stops the spinner drawable.
        assertFalse(drawable.isRunning());
        builder.show();
        Dialog second = ShadowDialog.getLatestDialog();
        // After a dismiss or a cancel, the next show() builds a new dialog.
        assertNotSame(first, second);
        assertTrue(second.isShowing());
        builder.cancel();
        assertFalse(second.isShowing());
        builder.show();
        assertNotSame(second, ShadowDialog.getLatestDialog());
    }

    @Test
    public void textWithoutSizeUsesTheAnimatedTextView() {
        new LoadingDialogBuilder(activity).setLoadingStyle(LoaderStyle.TEXT).setText("Wait").show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ZLoadingTextView animated = dialog.findViewById(R.id.z_text_view);
        // Without a text size, the animated ZLoadingTextView is shown instead of the plain one.
        assertEquals(View.VISIBLE, animated.getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.z_custom_text_view).getVisibility());
        assertEquals("Wait", drawnTexts(animated)[0]);
    }

    @Test
    public void textIndicatorRevealsOneMoreCharacterEachRepeatAndShrinksWideText() {
        ZLoadingTextView view = new ZLoadingTextView(activity);
        TextIndicator text = (TextIndicator) view.indicator;
        view.setText("abc");
        // Each draw produces the full text first, then the revealed prefix. The prefix grows by
        // one character per repeat and wraps to empty after all three.
        String[] expected = {"", "a", "ab", "abc", ""};
        for (String shown : expected) {
            String[] drawn = drawnTexts(view);
            assertEquals("abc", drawn[0]);
            assertEquals(shown, drawn[1]);
            // Calling onAnimationRepeat with null works because the indicator does not use the
            // Animator argument.
            text.onAnimationRepeat(null);
        }
        // a text shorter than the revealed part starts the reveal over
        text.onAnimationRepeat(null);
        text.onAnimationRepeat(null);
        view.setText("x");
        // Two more repeats reveal two characters; the one-character text "x" is shorter than that,
        // so the reveal resets to "".
        assertEquals("", drawnTexts(view)[1]);
        // A short text is drawn with a text size equal to the ring radius.
        assertEquals(text.getRingRadius(), paintOf(view).getTextSize(), 0.01f);

        String wide = "0123456789012345678901234567890123456789012345678901234567890123456789";
        view.setText(wide);
        // An empty text is ignored, and the 70-character text stays.
        view.setText("");
        assertEquals(wide, drawnTexts(view)[0]);
        // Wide text shrinks to baseWidth × ringRadius / length, here divided by 70.
        assertEquals(text.getBaseWidth() * text.getRingRadius() / wide.length(),
                paintOf(view).getTextSize(), 0.01f);
    }

    @Test
    public void durationFollowsTheSpeedFactor() {
        CircleIndicator spinner = new CircleIndicator();
        // The default duration is 1333 ms, and 1.5 gives 2000. A factor of 0 or below restores
        // 1333, and 0.25 gives 334 from 333.25, so results round up.
        assertEquals(1333, spinner.getDuration());
        spinner.setSpeedFactor(1.5);
        assertEquals(2000, spinner.getDuration());
        spinner.setSpeedFactor(0);
        assertEquals(1333, spinner.getDuration());
        spinner.setSpeedFactor(-2);
        assertEquals(1333, spinner.getDuration());
        spinner.setSpeedFactor(0.25);
        assertEquals(334, spinner.getDuration());
    }

    private static ShadowLegacyCanvas draw(LoadingView view) {
        // A fresh canvas on each call means its text history holds only this draw.
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        view.getDrawable().setBounds(0, 0, 200, 200);
        view.getDrawable().draw(canvas);
        return (ShadowLegacyCanvas) Shadow.extract(canvas);
    }

    private static String[] drawnTexts(LoadingView view) {
        ShadowLegacyCanvas canvas = draw(view);
        String[] texts = new String[canvas.getTextHistoryCount()];
        // History order follows draw order: index 0 is the full text and index 1 is the revealed
        // part.
        for (int i = 0; i < texts.length; i++) texts[i] = canvas.getDrawnTextEvent(i).text;
        return texts;
    }

    private static android.graphics.Paint paintOf(LoadingView view) {
        // Takes the paint of the second text event, the revealed part, to read its text size.
        ShadowCanvas.TextHistoryEvent last = draw(view).getDrawnTextEvent(1);
        return last.paint;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
