package com.eldedex.applock.engine.api;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

/**
 * Broadcasts about the lock's state, sent only inside this app (the intents carry its package),
 * so its own receivers and widgets can refresh.
 */
public final class APIBroadcast {
    /** The set of locked apps or the lock settings changed. */
    public static final String ACTION_UPDATE = "com.eldedex.applock.api.ACTION_UPDATE";
    /** The lock service lost a permission it needs. */
    public static final String ACTION_PERMISSION_REQUIRED = "com.eldedex.applock.api.ACTION_PERMISSION_REQUIRED";

    private APIBroadcast() {
    }

    public static void sendUpdate(@NonNull Context context) {
        send(context, ACTION_UPDATE);
    }

    public static void notifyPermissionRequired(@NonNull Context context) {
        send(context, ACTION_PERMISSION_REQUIRED);
    }

    private static void send(Context context, String action) {
        context.sendBroadcast(new Intent(action).setPackage(context.getPackageName()));
    }
}
