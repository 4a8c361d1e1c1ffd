package lockattempts;

import androidx.annotation.Nullable;

import tellh.com.stickyheaderview_rv.adapter.DataBean;

/**
 * One closed lock screen of an app (see FailedLockAttempt, SuccessfulLockAttempt).
 */
public abstract class LockAttempt extends DataBean {
    private final String appName;
    private final String packageName;
    @Nullable
    private final String icon;
    private final long time;
    private final int tryCount;

    protected LockAttempt(String appName, String packageName, @Nullable String icon, long time, int tryCount) {
        this.appName = appName;
        this.packageName = packageName;
        this.icon = icon;
        this.time = time;
        this.tryCount = tryCount;
    }

    public String getAppName() {
        return appName;
    }

    public String getPackageName() {
        return packageName;
    }

    /** The path of the app's icon file; null when the app has none (not installed). */
    @Nullable
    public String getIcon() {
        return icon;
    }

    /** When the lock screen closed (ms). */
    public long getTime() {
        return time;
    }

    /** The wrong attempts made on the lock screen. */
    public int getTryCount() {
        return tryCount;
    }
}
