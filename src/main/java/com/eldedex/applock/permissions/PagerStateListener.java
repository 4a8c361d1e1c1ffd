package com.eldedex.applock.permissions;

import unnamed.ScreenAdsCallback;

/** Told when the lock screen's splash (PermissionPager) has finished, and whether it may ask for attention. */
public interface PagerStateListener extends ScreenAdsCallback {
}
