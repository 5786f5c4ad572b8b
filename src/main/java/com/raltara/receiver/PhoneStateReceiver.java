package com.raltara.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.raltara.model.ThemeLink;
import com.raltara.ui.activity.CallBackContainerActivity;
import com.raltara.ui.fragment.OverLayActivity;
import com.raltara.util.CallHelper;

/**
 * Follows one call across its broadcasts: ringing opens the call screen, off-hook and idle are
 * passed on to it locally, and idle opens the after-call screen. Each broadcast gets a new
 * instance, so the call state is kept in static fields.
 */
public class PhoneStateReceiver extends BroadcastReceiver {
    /**
     * The actions OverLayActivity listens for through LocalBroadcastManager.
     */
    public static final String ACTION_OFFHOOK_CALL = "ACTION_OFFHOOK_CALL";
    public static final String ACTION_END_CALL = "ACTION_END_CALL";

    private static int lastState = TelephonyManager.CALL_STATE_IDLE;
    private static String phoneNum;
    private static boolean isIncomingCall;
    private static boolean isAcceptCall;
    private static long mFirstCallTime, mAnswerCallTime, mEndCallTime;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }
        if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
            phoneNum = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            isIncomingCall = false;
            return;
        }
        if (!TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) {
            return;
        }
        String extraState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
        int state;
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(extraState)) {
            state = TelephonyManager.CALL_STATE_RINGING;
        } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(extraState)) {
            state = TelephonyManager.CALL_STATE_OFFHOOK;
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(extraState)) {
            state = TelephonyManager.CALL_STATE_IDLE;
        } else {
            return;
        }
        // The same state can arrive more than once (a second copy with the number, or a second
        // registered receiver): only a change is acted on.
        if (state == lastState) {
            if (TextUtils.isEmpty(phoneNum) && !TextUtils.isEmpty(number)) {
                phoneNum = number;
            }
            return;
        }
        int previousState = lastState;
        lastState = state;
        long now = System.currentTimeMillis();
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                phoneNum = number;
                isIncomingCall = true;
                isAcceptCall = false;
                mFirstCallTime = now;
                showCallScreen(context);
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                if (previousState == TelephonyManager.CALL_STATE_RINGING) {
                    isAcceptCall = true;
                } else {
                    // Off-hook straight from idle is a call this phone made.
                    isIncomingCall = false;
                }
                mAnswerCallTime = now;
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_OFFHOOK_CALL));
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                mEndCallTime = now;
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_END_CALL));
                showCallBackScreen(context);
                // The next outgoing call sets its number again before going off-hook.
                phoneNum = null;
                break;
        }
    }

    private void showCallScreen(Context context) {
        ThemeLink contact = CallHelper.lookupContact(context, phoneNum);
        Intent intent = new Intent(context, OverLayActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("phoneNum", phoneNum);
        intent.putExtra("phoneName", contact.getName());
        // OverLayActivity reads the photo uri back as a String.
        intent.putExtra("phonePhoto", contact.getUrl());
        intent.putExtra("mFirstCallTime", mFirstCallTime);
        context.startActivity(intent);
    }

    private void showCallBackScreen(Context context) {
        Intent intent = new Intent(context, CallBackContainerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("phoneNum", phoneNum);
        intent.putExtra("isIncomingCall", isIncomingCall);
        intent.putExtra("isAcceptCall", isAcceptCall);
        intent.putExtra("mFirstCallTime", mFirstCallTime);
        intent.putExtra("mAnswerCallTime", mAnswerCallTime);
        intent.putExtra("mEndCallTime", mEndCallTime);
        context.startActivity(intent);
    }
}
