package com.eldedex.applock.permissions;

/** Told when the lock screen's splash (PermissionPager) is over. */
public interface PagerCallback {
    void onFinished();
}
