package com.eldedex.applock.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** Tells its listener when the screen goes off, between start and stop. */
public final class PowerReceiverHelper {
    private final Context context;
    @Nullable
    private ScreenStateListener listener;
    private boolean registered = false;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            ScreenStateListener target = listener;
            if (target != null && Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                target.onScreenOff();
            }
        }
    };

    public PowerReceiverHelper(@NonNull Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setListener(@Nullable ScreenStateListener listener) {
        this.listener = listener;
    }

    public void start() {
        if (!registered) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
            if (Build.VERSION.SDK_INT >= 33) {
                context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(receiver, filter);
            }
            registered = true;
        }
    }

    public void stop() {
        if (registered) {
            registered = false;
            try {
                context.unregisterReceiver(receiver);
            } catch (IllegalArgumentException ignored) {
                // not registered any more
            }
        }
    }
}
