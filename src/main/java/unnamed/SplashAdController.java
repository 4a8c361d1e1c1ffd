package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * The full-screen ad a launcher lock may show while it opens. It starts loading on the next main
 * loop pass after it is made (so an immediate dismiss() asks for nothing), waits up to 3 s for an
 * ad, shows it and is finished when the lock activity is resumed again after the ad. Without an
 * ad (premium, ads off, no fill) it finishes at once. Finished callbacks, close actions and
 * cancel listeners run on the main thread; a callback added after the end runs at once.
 */
public final class SplashAdController {
    private static final long LOAD_TIMEOUT_MS = 3000L;
    private static final long POLL_MS = 250L;
    /** A splash is shown at most this often. */
    private static final long MIN_INTERVAL_MS = 5 * 60_000L;
    private static final String KEY_LAST_SHOWN = "splash_ad_last_shown";

    private final Activity activity;
    @Nullable
    private final ViewGroup content;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<ScreenAdsCallback> finishedCallbacks = new ArrayList<>();
    private final List<AdCancelListener> cancelListeners = new ArrayList<>();
    private final List<Runnable> closedActions = new ArrayList<>();
    private final String adUnitId = AdUnitIds.interstitial();
    private boolean loading;
    private boolean showing;
    private boolean finished;
    private boolean redirected;
    private boolean released;
    private long loadStart;
    @Nullable
    private Application.ActivityLifecycleCallbacks resumeWatcher;

    public SplashAdController(@NonNull Activity activity, @Nullable ViewGroup splashAdContent) {
        this.activity = activity;
        this.content = splashAdContent;
        DimensionUtils.hide(content);
        handler.post(this::startLoading);
    }

    /** Records that a lock screen got past its splash; the next splash waits the interval. */
    public static void notifyShown(@NonNull Activity activity) {
        AppPrefs.putLong(KEY_LAST_SHOWN, System.currentTimeMillis());
    }

    public boolean isLoadingAd() {
        return loading;
    }

    public boolean isShowingAd() {
        return showing;
    }

    public boolean isFinished() {
        return finished;
    }

    /** Whether the ad was put in front of the lock screen. */
    public boolean hasRedirected() {
        return redirected;
    }

    public void addOnFinishedCallback(@NonNull ScreenAdsCallback callback) {
        if (released) {
            return;
        }
        if (finished) {
            callback.onFinished(!showing);
            return;
        }
        if (!finishedCallbacks.contains(callback)) {
            finishedCallbacks.add(callback);
        }
    }

    public void addOnCancelListener(@NonNull AdCancelListener listener) {
        if (!released && !cancelListeners.contains(listener)) {
            cancelListeners.add(listener);
        }
    }

    /** Runs {@code action} when the splash is over (at once if it is). */
    public void addOnClosedAction(@NonNull Runnable action) {
        if (released) {
            return;
        }
        if (finished) {
            action.run();
            return;
        }
        closedActions.add(action);
    }

    /** Back was pressed while the splash runs: it is cancelled. */
    public void handleBackPress() {
        dismiss();
    }

    /** Ends the splash now: nothing more is loaded or shown, and the cancel listeners hear it. */
    public void dismiss() {
        if (finished || released) {
            return;
        }
        for (AdCancelListener listener : new ArrayList<>(cancelListeners)) {
            listener.onCancelled();
        }
        finish();
    }

    /** Drops every callback; nothing is called any more. */
    public void release() {
        released = true;
        loading = false;
        handler.removeCallbacksAndMessages(null);
        stopWatching();
        finishedCallbacks.clear();
        cancelListeners.clear();
        closedActions.clear();
    }

    private boolean mayShow() {
        long last = AppPrefs.getLong(KEY_LAST_SHOWN, 0L);
        return !PremiumState.INSTANCE.isPremium()
                && AppSettings.shouldShowAds(activity)
                && System.currentTimeMillis() - last >= MIN_INTERVAL_MS;
    }

    private void startLoading() {
        if (finished || released) {
            return;
        }
        if (!mayShow()) {
            finish();
            return;
        }
        loading = true;
        loadStart = System.currentTimeMillis();
        AdManager.preload(activity, adUnitId);
        handler.post(this::poll);
    }

    private void poll() {
        if (finished || released) {
            return;
        }
        if (activity.isFinishing() || activity.isDestroyed()) {
            finish();
            return;
        }
        if (AdManager.isAdReady(activity, adUnitId)) {
            loading = false;
            watchReturn();
            if (AdManager.show(activity, adUnitId)) {
                showing = true;
                redirected = true;
                DimensionUtils.show(content);
                return;
            }
            stopWatching();
            finish();
            return;
        }
        if (System.currentTimeMillis() - loadStart >= LOAD_TIMEOUT_MS) {
            finish();
            return;
        }
        handler.postDelayed(this::poll, POLL_MS);
    }

    // The ad is an activity of its own: the lock activity's next resume means it was closed.
    private void watchReturn() {
        resumeWatcher = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(@NonNull Activity resumed) {
                if (resumed == activity && showing) {
                    finish();
                }
            }

            @Override
            public void onActivityCreated(@NonNull Activity a, @Nullable Bundle state) {
            }

            @Override
            public void onActivityStarted(@NonNull Activity a) {
            }

            @Override
            public void onActivityPaused(@NonNull Activity a) {
            }

            @Override
            public void onActivityStopped(@NonNull Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity a, @NonNull Bundle state) {
            }

            @Override
            public void onActivityDestroyed(@NonNull Activity a) {
                if (a == activity) {
                    release();
                }
            }
        };
        activity.getApplication().registerActivityLifecycleCallbacks(resumeWatcher);
    }

    private void stopWatching() {
        if (resumeWatcher != null) {
            activity.getApplication().unregisterActivityLifecycleCallbacks(resumeWatcher);
            resumeWatcher = null;
        }
    }

    private void finish() {
        if (finished || released) {
            return;
        }
        finished = true;
        loading = false;
        boolean wasShowing = showing;
        showing = false;
        stopWatching();
        handler.removeCallbacksAndMessages(null);
        DimensionUtils.hide(content);
        List<ScreenAdsCallback> callbacks = new ArrayList<>(finishedCallbacks);
        List<Runnable> actions = new ArrayList<>(closedActions);
        finishedCallbacks.clear();
        closedActions.clear();
        for (ScreenAdsCallback callback : callbacks) {
            callback.onFinished(!wasShowing || !activity.isFinishing());
        }
        for (Runnable action : actions) {
            action.run();
        }
    }
}
