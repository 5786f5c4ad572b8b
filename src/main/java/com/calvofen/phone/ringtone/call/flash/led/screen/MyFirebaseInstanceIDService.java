/*
 * Receives Firebase instance-ID token refreshes. It logs that a refresh happened, without the
 * token value, and passes the new token to sendRegistrationToServer.
 */
package com.calvofen.phone.ringtone.call.flash.led.screen;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
    private static final String TAG = "MyFirebaseIIDService";

    @Override
    public void onTokenRefresh() {
        //Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().d();
        Log.d(TAG, "Refreshed token");

        sendRegistrationToServer(refreshedToken);
    }

    private void sendRegistrationToServer(String token) {
    }
}
