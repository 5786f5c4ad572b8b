/*
 * Creates a PhoneStateReceiver for call-state and outgoing-call broadcasts in onCreate and
 * unregisters it in onDestroy, tying the receiver's lifetime to the service's.
 */
package com.raltara.service.keep;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import com.raltara.receiver.PhoneStateReceiver;

/**
 * Keeps a PhoneStateReceiver registered for as long as the service runs (below API 26).
 */
public class SuspensionService extends Service {
    private PhoneStateReceiver phoneStateReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        phoneStateReceiver = new PhoneStateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        intentFilter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
        // For ordered broadcasts such as the outgoing-call one, a high priority places this
        // receiver early in the delivery order.
        intentFilter.setPriority(1000);
        registerReceiver(phoneStateReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        if (phoneStateReceiver != null) {
            unregisterReceiver(phoneStateReceiver);
            phoneStateReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null lets the service be started but not bound.
        return null;
    }
}
