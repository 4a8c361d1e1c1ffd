package com.eldedex.applock.permissions;

import androidx.annotation.NonNull;

/** Hears that the user pressed "permit" on a step of the permission popup; {@code permission} is the step's request. */
public interface PermissionHandler {
    void onPermitted(@NonNull Runnable permission);
}
