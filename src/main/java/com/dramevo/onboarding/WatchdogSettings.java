package com.dramevo.onboarding;

import androidx.annotation.StringRes;

/** The text shown at the top of the privacy page, as a string resource. */
public final class WatchdogSettings {
    @StringRes
    private final int stringRes;

    public WatchdogSettings(@StringRes int stringRes) {
        this.stringRes = stringRes;
    }

    @StringRes
    public int getStringRes() {
        return stringRes;
    }
}
