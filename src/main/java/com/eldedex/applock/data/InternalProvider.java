package com.eldedex.applock.data;

import unnamed.AppPrefs;

/** The app's own preferences (see AppPrefs). */
public final class InternalProvider {
    private InternalProvider() {
    }

    public static boolean getBoolean(String key, Boolean defaultValue) {
        return AppPrefs.getBoolean(key, defaultValue);
    }
}
