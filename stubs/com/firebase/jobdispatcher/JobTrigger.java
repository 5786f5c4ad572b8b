// Stand-in for Firebase JobDispatcher's trigger: when a job runs.
package com.firebase.jobdispatcher;

public final class JobTrigger {
    JobTrigger() {
    }
}
