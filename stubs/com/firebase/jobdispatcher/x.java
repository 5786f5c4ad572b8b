// Stand-in for Firebase JobDispatcher's triggers; x.a runs the job now.
package com.firebase.jobdispatcher;

public final class x {
    public static final t a = new t();

    private x() {
    }
}
