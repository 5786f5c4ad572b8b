// Stand-in for Firebase JobDispatcher's triggers; Trigger.NOW runs the job now.
package com.firebase.jobdispatcher;

public final class Trigger {
    public static final JobTrigger NOW = new JobTrigger();

    private Trigger() {
    }
}
