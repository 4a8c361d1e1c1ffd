package com.eldedex.applock.stats.unlocks;

import unnamed.RelockManager;

/** An unlock happened: the relock countdown of the unlocked apps starts from now (see RelockManager). */
public final class UnlockLogger {
    private UnlockLogger() {
    }

    public static void onUnlock() {
        RelockManager.resume();
    }
}
