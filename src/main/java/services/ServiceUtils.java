package services;

import com.eldedex.applock.engine.lock.engine3.LockService;

import unnamed.AppPrefs;

/** What the lock service asks of the device. */
public final class ServiceUtils {
    private ServiceUtils() {
    }

    /** Whether the keyguard (the device's own lock) is up. */
    public static boolean isKeyguardActive() {
        return LockService.isKeyguardLocked(AppPrefs.getContext());
    }
}
