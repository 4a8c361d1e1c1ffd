package com.eldedex.applock.engine.ads;

import unnamed.AfterLockLauncher;

/** Counts the unlocks for the ads that follow them: a new unlock may bring the after-lock screen again. */
public final class AdCounter {
    private AdCounter() {
    }

    public static void onUnlock() {
        AfterLockLauncher.reset();
    }
}
