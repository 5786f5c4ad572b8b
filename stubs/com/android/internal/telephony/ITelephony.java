// Compile-only stand-in for the hidden platform interface ITelephony (API 35 dropped these members); at run time the platform's own is loaded.
package com.android.internal.telephony;

import android.os.IBinder;

public interface ITelephony {
    boolean endCall();

    void answerRingingCall();

    abstract class Stub {
        public static ITelephony asInterface(IBinder obj) {
            throw new UnsupportedOperationException("compile-only stand-in");
        }
    }
}
