package com.valsalor.analyticsmodule;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** Small helpers of the lock screens: an intent's action, and work posted to the main thread. */
public final class StringDecoder {
    private static final Handler main = new Handler(Looper.getMainLooper());

    private StringDecoder() {
    }

    /** The intent's action; "" for no intent or no action. */
    @NonNull
    public static String getAction(@Nullable Intent intent) {
        return intent == null || intent.getAction() == null ? "" : intent.getAction();
    }

    /** Runs the task on the main thread after the work queued there now. */
    public static void post(@NonNull Runnable task) {
        main.post(task);
    }

    /** Runs the task on the main thread after the delay. */
    public static void postDelayed(long delayMillis, @NonNull Runnable task) {
        main.postDelayed(task, delayMillis);
    }
}
