package com.eldedex.applock.utils;

import android.content.Context;

import androidx.annotation.NonNull;

import unnamed.CommandBus;

/** Commands to the lock service (see CommandBus). */
public final class ServiceCommands {
    private ServiceCommands() {
    }

    public static void send(@NonNull Context context, @NonNull String command) {
        CommandBus.send(context, command);
    }

    public static void sendDirect(@NonNull Context context, @NonNull String command) {
        CommandBus.sendDirect(context, command);
    }

    /** The command, with the package it is about. */
    public static void sendWithPackage(@NonNull Context context, @NonNull String command, String packageName) {
        CommandBus.sendWithValue(context, command, packageName);
    }
}
