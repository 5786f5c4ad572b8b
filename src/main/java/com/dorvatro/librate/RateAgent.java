/*
 * Reads and writes rating-prompt counters as text through EventLogger, all under the group
 * "slideshow_rate". Integers are stored with String.valueOf and parsed back with Integer.valueOf.
 * Missing or unparsable text counts as 0.
 */
package com.dorvatro.librate;

import android.content.Context;
import android.text.TextUtils;

import org.dobest.lib.log.Logger;

/**
 * 应用评价处理工具
 *
 */
public class RateAgent {
    /**
     * Public and not final, so other code can change the limit at runtime.
     */
    public static int rateCountLimit = 5;

    //上次反馈之后的打开次数
    public static final String KEY_LAST_FEEDBACK_COUNT = "slideshow_last_feedback_count";
    //反馈之后的打开次数
    public static final String KEY_JUST_FEEDBACK = "slideshow_just_feedback";
    //关闭按钮点击的次数
    public static final String KEY_CLOSE_COUNT = "slideshow_close_count";
    //进入应用的次数
    public static final String KEY_ENTER_COUNT = "slideshow_enter_count";

    /**
     * Stores the count as decimal text, e.g. 3 is stored as "3".
     */
    public static void setLastFeedbackCount(Context context, int value) {
        EventLogger.setValue(context, "slideshow_rate", KEY_LAST_FEEDBACK_COUNT, String.valueOf(value));
    }

    /**
     * Null or empty text yields 0. Text that fails to parse, such as "abc", prints the
     * NumberFormatException and also yields 0.
     */
    public static int getEnterCount(Context context) {
        String count = EventLogger.getValue(context, "slideshow_rate", KEY_ENTER_COUNT);
        int result = 0;
        if (!TextUtils.isEmpty(count)) {
            try {
                result = Integer.valueOf(count);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Read, parse, add one, write: a missing value becomes 1 after the first call, and an
     * unparsable value restarts the count at 1.
     */
    public static void incrementCloseCount(Context context) {
        String count = EventLogger.getValue(context, "slideshow_rate", KEY_CLOSE_COUNT);
        int result = 0;
        if (!TextUtils.isEmpty(count)) {
            try {
                result = Integer.valueOf(count);
                Logger.log("RateAgent", "put close count is : " + result);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        result++;
        EventLogger.setValue(context, "slideshow_rate", KEY_CLOSE_COUNT, String.valueOf(result));
    }

    /**
     * Uses the same parse rules as getEnterCount, applied to KEY_JUST_FEEDBACK.
     */
    public static int getJustFeedbackCount(Context context) {
        String count = EventLogger.getValue(context, "slideshow_rate", KEY_JUST_FEEDBACK);
        int result = 0;
        if (!TextUtils.isEmpty(count)) {
            try {
                result = Integer.valueOf(count);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Writes "0" under the key slideshow_rate_count, which is not one of the key constants above.
     */
    public static void resetRateCount(Context context) {
        EventLogger.setValue(context, "slideshow_rate", "slideshow_rate_count", String.valueOf(0));
    }
}
