package com.eldedex.applock.fragments;

import androidx.annotation.NonNull;

import com.eldedex.applock.utils.MainThreadRunner;

import java.lang.ref.WeakReference;

/**
 * Checks the permissions screen again when a lock permission changed. Listeners of the same screen
 * are equal, so a new one unregisters the one registered before.
 */
final class PermissionsListener implements MainThreadRunner.Listener {
    private final WeakReference<PermissionsFragment> fragment;

    PermissionsListener(@NonNull PermissionsFragment fragment) {
        this.fragment = new WeakReference<>(fragment);
    }

    @Override
    public void onPermissionChanged() {
        PermissionsFragment screen = fragment.get();
        if (screen != null) {
            screen.performPermissionChanges();
        }
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof PermissionsListener && ((PermissionsListener) other).fragment.get() == fragment.get();
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(fragment.get());
    }
}
