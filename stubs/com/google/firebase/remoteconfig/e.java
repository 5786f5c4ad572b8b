// Stand-in for Firebase Remote Config's settings object; the stand-in needs no setting of its own.
package com.google.firebase.remoteconfig;

public class e {
    private e() {
    }

    public static class a_2 {
        public e a() {
            return new e();
        }
    }
}
