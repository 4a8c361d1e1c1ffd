package com.dramevo.usage;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.dramevo.onboarding.ConsentStore;
import com.dramevo.usagestats.application.UsageStatsState;

import unnamed.UsageAccess;

/**
 * Entry of the usage SDK (called as a Kotlin class with a companion): keeps whether usage collection
 * is switched on, and records the usage in the SDK's database when the app goes to the background.
 * Usage is recorded only while collection is on, the user agreed to it (consent onboarding) and the
 * app has usage access.
 */
public final class UsageSdk {
    public static final Companion Companion = new Companion();

    private static final String PREFS = "usage_sdk";
    private static final String KEY_ENABLED = "enabled";
    private static final String KEY_LAST_FLUSH = "last_flush_time";
    private static final String FLUSH_WORK = "usage_sdk_flush";
    private static volatile UsageSdk instance;

    private final SharedPreferences prefs;
    private final Context context;

    private UsageSdk(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Switches usage collection on or off; the choice is kept across restarts. Off drops a pending flush. */
    public void setEnabled(boolean enabled) {
        boolean wasEnabled = isEnabled();
        prefs.edit().putBoolean(KEY_ENABLED, enabled).apply();
        if (wasEnabled && !enabled) {
            WorkManager.getInstance(context).cancelUniqueWork(FLUSH_WORK);
        }
    }

    public boolean isEnabled() {
        return prefs.getBoolean(KEY_ENABLED, false);
    }

    /** Records the usage since the last flush in the background (one run at a time), if allowed. */
    public static void flush(@NonNull Context context) {
        if (!isCollectionAllowed(context)) {
            return;
        }
        WorkManager.getInstance(context).enqueueUniqueWork(FLUSH_WORK, ExistingWorkPolicy.KEEP,
                new OneTimeWorkRequest.Builder(UsageFlushWorker.class).build());
    }

    /**
     * Records the usage since the last flush now, blocking (call it off the main thread);
     * false when collection is not allowed.
     */
    public static boolean flushNow(@NonNull Context context) {
        if (!isCollectionAllowed(context)) {
            return false;
        }
        synchronized (UsageSdk.class) {
            SharedPreferences prefs = prefs(context);
            long now = System.currentTimeMillis();
            UsageCollector.INSTANCE.collect(context, prefs.getLong(KEY_LAST_FLUSH, 0L), now);
            prefs.edit().putLong(KEY_LAST_FLUSH, now).apply();
        }
        return true;
    }

    /** When usage was last recorded, 0 if never. */
    public static long getLastFlushTime(@NonNull Context context) {
        return prefs(context).getLong(KEY_LAST_FLUSH, 0L);
    }

    /** Whether usage may be recorded and sent: collection on, agreed to in the onboarding, usage access held. */
    public static boolean isCollectionAllowed(Context context) {
        return prefs(context).getBoolean(KEY_ENABLED, false)
                && ConsentStore.from(context).getConsentStatus() == ConsentStore.STATUS_ACCEPTED
                && UsageAccess.isGranted(context);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Flushes when the app leaves the foreground; the caches follow the app's foreground state. */
    private static void observeProcess(Application application) {
        Runnable register = () -> {
            Lifecycle lifecycle = ProcessLifecycleOwner.get().getLifecycle();
            lifecycle.addObserver(new UsageSdkLifecycleObserver(application));
            new UsageStatsState(application).initialize();
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            register.run();
        } else {
            new Handler(Looper.getMainLooper()).post(register);
        }
    }

    /** The SDK, made (and hooked to the app's lifecycle) on first use; = Companion.getInstance for Kotlin callers. */
    @NonNull
    public static UsageSdk getInstance(@NonNull Application application) {
        return Companion.getInstance(application);
    }

    public static final class Companion {
        private Companion() {
        }

        @NonNull
        public UsageSdk getInstance(@NonNull Application application) {
            // One application per process; a new one (as each test has) gets its own SDK.
            if (instance == null || instance.context != application) {
                synchronized (UsageSdk.class) {
                    if (instance == null || instance.context != application) {
                        instance = new UsageSdk(application);
                        observeProcess(application);
                    }
                }
            }
            return instance;
        }
    }
}
