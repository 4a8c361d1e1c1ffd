package unnamed;

import android.text.TextUtils;

import androidx.annotation.Nullable;

/**
 * The transition from the overlay lock screen to the lock popup's full-screen ad and back. While
 * it runs, the overlay is off screen but the locked app counts as handled; it ends when the ad
 * screen says so or when the locked app comes back to the front.
 */
public final class PopupInterstitialTracker {
    private boolean active = false;
    private String launchedApp = "";
    private String targetApp = "";
    private long startTime = 0L;

    /**
     * A transition for the locked app {@code targetApp} begins (the ad was opened for
     * {@code launchedApp}); false when there is no locked app to come back to.
     */
    public synchronized boolean begin(@Nullable String launchedApp, @Nullable String targetApp, long now) {
        if (TextUtils.isEmpty(targetApp)) {
            return false;
        }
        this.active = true;
        this.launchedApp = launchedApp != null ? launchedApp : "";
        this.targetApp = targetApp;
        this.startTime = now;
        return true;
    }

    /**
     * The ad screen for {@code launchedApp} closed; true when that ends the running transition
     * of {@code currentPackage} (an empty name matches any).
     */
    public synchronized boolean end(@Nullable String launchedApp, @Nullable String currentPackage) {
        if (!active) {
            return false;
        }
        boolean sameLaunch = TextUtils.isEmpty(launchedApp) || launchedApp.equals(this.launchedApp);
        boolean sameTarget = TextUtils.isEmpty(currentPackage) || currentPackage.equals(targetApp);
        if (sameLaunch && sameTarget) {
            active = false;
            return true;
        }
        return false;
    }

    /** The foreground app changed; true when the locked app came back and ends the transition. */
    public synchronized boolean onTargetResumed(@Nullable String packageName, long timestamp) {
        if (active && targetApp.equals(packageName) && timestamp >= startTime) {
            active = false;
            return true;
        }
        return false;
    }
}
