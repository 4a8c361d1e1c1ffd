package com.dramevo.usage;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

/**
 * Entry of the usage SDK (called as a Kotlin class with a companion): keeps whether usage collection
 * is switched on.
 */
public final class UsageSdk {
    public static final Companion Companion = new Companion();

    private static final String PREFS = "usage_sdk";
    private static final String KEY_ENABLED = "enabled";
    private static volatile UsageSdk instance;

    private final SharedPreferences prefs;

    private UsageSdk(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Switches usage collection on or off; the choice is kept across restarts. */
    public void setEnabled(boolean enabled) {
        prefs.edit().putBoolean(KEY_ENABLED, enabled).apply();
    }

    public static final class Companion {
        private Companion() {
        }

        @NonNull
        public UsageSdk getInstance(@NonNull Application application) {
            if (instance == null) {
                synchronized (UsageSdk.class) {
                    if (instance == null) {
                        instance = new UsageSdk(application);
                    }
                }
            }
            return instance;
        }
    }
}
