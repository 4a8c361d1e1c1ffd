package com.eldedex.applock.engine.lock.engine3;

import androidx.annotation.NonNull;

/** Base of the lock activity LockActivity: a screen that reports its lifecycle, hosted by the app. */
public abstract class LockBaseActivity extends CommunicationActivity {
    private LockHost lockHost;

    @NonNull
    public LockHost getLockHost() {
        if (lockHost == null) {
            lockHost = new LockHost(getBgnApplication());
        }
        return lockHost;
    }

    /**
     * Whether a leave is no real one: another screen is being started from here, or the resume is
     * handled late (after a settings visit).
     */
    public boolean shouldStayOnLeave() {
        return LockEngine.isDelayedResume() || isStartingActivity();
    }
}
