package com.eldedex.applock;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Configuration;

import com.bumptech.glide.Glide;
import com.eldedex.applock.activities.BaseLockActivity;
import com.eldedex.applock.activities.LauncherLockActivity;
import com.eldedex.applock.engine.lock.engine3.fingerprint.FingerprintActivity;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesConfiguration;

import io.embrace.android.embracesdk.Embrace;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.ActivityHost;
import unnamed.AdConfigValue;
import unnamed.AdManager;
import unnamed.AdSize;
import unnamed.AdUnitIds;
import unnamed.AppIconManager;
import unnamed.AppPrefs;
import unnamed.AppRecords;
import unnamed.AppSettings;
import unnamed.BGNApplicationInterface;
import unnamed.CompositionProvider;
import unnamed.DailyCheck;
import unnamed.DimensionUtils;
import unnamed.ForceLock;
import unnamed.PremiumState;
import unnamed.RemoteConfigHolder;
import unnamed.RemoteConfigManager;

/**
 * The application: sets up preferences and the app's parts once per process, and serves the base
 * activities as their BGNApplicationInterface.
 */
public class AppClass extends Application implements BGNApplicationInterface, Configuration.Provider, RemoteConfigHolder {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate() {
        super.onCreate();
        AppPrefs.initialize(this);
        AppRecords.preload(this);
        // Launcher entry as the fake icon settings ask (they may come back from a backup without it).
        AppIconManager.applyIconState(getPackageManager());
        configureBilling();
    }

    @Override
    public void schedule(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    @Override
    public void cancel(Object token) {
        if (token instanceof Runnable) mainHandler.removeCallbacks((Runnable) token);
        mainHandler.removeCallbacksAndMessages(token);
    }

    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        // The app runs in one process, named like the package: WorkManager runs its work there.
        return new Configuration.Builder().setMinimumLoggingLevel(Log.INFO).setDefaultProcessName(getPackageName()).build();
    }

    // What the last lock container (lock screen root) reported: true when its screen turned on.
    private volatile boolean lockContainerShown = false;
    private CompositionProvider compositionProvider;

    /** A lock container's screen turned on. */
    public void onLockContainerShown() {
        lockContainerShown = true;
    }

    /** A lock container's screen turned off. */
    public void onLockContainerHidden() {
        lockContainerShown = false;
    }

    /** Whether the last lock container that reported is on a screen that is on. */
    public boolean isLockContainerShown() {
        return lockContainerShown;
    }

    /** The app's cache of parsed Lottie animations. */
    public synchronized CompositionProvider getCompositionProvider() {
        if (compositionProvider == null) {
            compositionProvider = new CompositionProvider(this);
        }
        return compositionProvider;
    }

    // The app's own screens that are open now, oldest first (main thread only).
    private final List<Activity> openActivities = new ArrayList<>();

    /**
     * A screen of the app was created. A screen that shows premium state starts a billing check.
     */
    public void addActivity(@NonNull Activity activity) {
        if (openActivities.contains(activity)) return;
        openActivities.add(activity);
        launchState = openActivities.size();
        if (activity instanceof ActivityHost
                && ((ActivityHost) activity).shouldInitializeBillingClient()) {
            PremiumState.INSTANCE.refresh();
        }
    }

    /** A screen of the app is finishing or destroyed. */
    public void removeActivity(@NonNull Activity activity) {
        openActivities.remove(activity);
        launchState = openActivities.size();
    }

    /**
     * The user left the app's screens (home, another app, screen off). The lock service forgets
     * which app was in front, so coming back counts as opening this app and self-lock applies.
     */
    public void onAppLeft() {
        Intent reset = new Intent("com.eldedex.applock.ACTION_SELF_LOCK")
                .setPackage(getPackageName())
                .putExtra("com.eldedex.applock.SELF_LOCK_PACKAGE_NAME", "com.eldedex.applock.RESET_LAST_PACKAGE");
        LocalBroadcastManager.getInstance(this).sendBroadcast(reset);
    }

    /**
     * Connects billing when a RevenueCat key is given as meta-data "revenuecat_api_key" of the
     * application; without one, billing stays unconfigured and the user unpaid.
     */
    private void configureBilling() {
        try {
            Bundle meta = getPackageManager()
                    .getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
            String apiKey = meta != null ? meta.getString("revenuecat_api_key") : null;
            if (apiKey != null && !apiKey.isEmpty()) {
                Purchases.configure(
                        new PurchasesConfiguration.Builder(this, apiKey).build());
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.w("AppClass", "own package not found", e);
        }
    }

    // ---- Features and consent (main screen, after-lock screen) ------------------------------

    /** A switchable feature of the app. */
    public static final class Feature {
        private final String key;

        Feature(@NonNull String key) {
            this.key = key;
        }

        /**
         * On unless switched off under "feature.KEY" in the preferences (where the app's
         * configuration stores it).
         */
        public boolean isEnabled() {
            return !AppPrefs.isInitialized() || AppPrefs.getBoolean("feature." + key, true);
        }
    }

    /** The feature with this key (see bg.PreferenceKeys). */
    @NonNull
    public Feature getFeature(@NonNull String key) {
        return new Feature(key);
    }

    public boolean isFeatureEnabled(@NonNull String key) {
        return this.getFeature(key).isEnabled();
    }

    /** Whether the after-lock and result screens show a banner (else a native ad). */
    public boolean isBannerAdEnabled() {
        return this.getFeature("banner_ads").isEnabled();
    }

    /** The ad consent flow of the main screen has ended: screens may set up their ads. */
    public void onConsentFinished() {
        PremiumState.INSTANCE.notifyAdsConsentReady();
    }

    // ---- Ads of the lock screens -----------------------------------------------------------------
    // Ad units whose loading was set up for this process (see initAdManagers).
    private final Set<String> adUnits = new HashSet<>();

    /** Whether the ads of a lock screen may be shown now: the user sees ads and they were set up. */
    public static boolean canShowAds(@NonNull Context context) {
        Context app = context.getApplicationContext();
        return AppSettings.shouldShowAds(context)
                && app instanceof AppClass && ((AppClass) app).isAdsInitialized();
    }

    /** Whether ads were set up in this process. */
    public synchronized boolean isAdsInitialized() {
        return !adUnits.isEmpty();
    }

    /** Whether the ads of the unit were set up. */
    public synchronized boolean hasAdManagerFor(@NonNull String adUnitId) {
        return adUnits.contains(adUnitId);
    }

    /** Whether the ad units are set up already (at start or by an earlier lock screen). */
    public boolean hasStartupAdManagers() {
        return isAdsInitialized();
    }

    /** Sets up the ad units of the lock screens (banner and full-screen); premium users get none. */
    public synchronized void initAdManagers() {
        if (PremiumState.INSTANCE.isPremium()) {
            return;
        }
        adUnits.add(AdUnitIds.banner());
        adUnits.add(AdUnitIds.interstitial());
    }

    /** Takes the banner out of a lock screen's ad container. */
    public void destroyBanner(@Nullable FrameLayout container, boolean hideContainer) {
        if (container == null) {
            return;
        }
        container.removeAllViews();
        if (hideContainer) {
            DimensionUtils.hide(container);
        }
    }

    /**
     * Finishes the open lock screens of the kinds asked for: the lock activities of other apps,
     * the invisible fingerprint carriers and the app's own launcher lock.
     */
    public void finishLockScreens(boolean appLocks, boolean fingerprintCarriers, boolean launcherLock) {
        for (Activity activity : new ArrayList<>(openActivities)) {
            boolean isLauncherLock = activity instanceof LauncherLockActivity;
            boolean isAppLock = activity instanceof BaseLockActivity && !isLauncherLock;
            boolean isCarrier = activity instanceof FingerprintActivity;
            if ((appLocks && isAppLock) || (fingerprintCarriers && isCarrier) || (launcherLock && isLauncherLock)) {
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
        }
    }

    /**
     * Sets up what a lock screen needs before the first-run setup did it: the ad units and the
     * premium state.
     */
    public void initializeComponents() {
        this.initAdManagers();
        PremiumState.INSTANCE.refresh();
    }

    // ---- Lock service -------------------------------------------------------------------
    /** How many screens of the app are open; 0 while none is (kept by addActivity and removeActivity). */
    public static volatile int launchState = 0;

    // Native ad units whose ad is loaded and not shown yet.
    private final Set<String> readyNativeUnits =
            Collections.synchronizedSet(new HashSet<>());

    /**
     * Whether a lock was forced (a lock screen was left without unlocking, see ForceLock): the lock
     * service then locks with its overlay for every user.
     */
    public boolean isLockEnforced() {
        return ForceLock.isRequested();
    }

    /** An overlay lock of a user who sees ads closed: the ad units are set up for the next one. */
    public void onLockScreenClosed() {
        this.initAdManagers();
    }

    /** The lock service's periodic check: the premium state is refreshed once a day. */
    public void runPeriodicChecks() {
        if (DailyCheck.INSTANCE.isDue(24)) {
            DailyCheck.INSTANCE.markDone();
            PremiumState.INSTANCE.refresh();
        }
    }

    /** The screen went off: the image and animation caches give their memory back. */
    public void clearCaches() {
        Glide.get(this).clearMemory();
        synchronized (this) {
            compositionProvider = null;
        }
    }

    /** Whether a native ad of the unit is loaded and waits to be shown. */
    public boolean isNativeAdReady(@NonNull String adUnitId) {
        return readyNativeUnits.contains(adUnitId) && AppSettings.shouldShowAds(this);
    }

    /** Loads the native ad of the overlay lock; with {@code showWhenLoaded} it is placed once loaded. */
    public void loadNativeAd(@Nullable FrameLayout container,
                             @Nullable ImageView appIcon,
                             @Nullable TextView appName, boolean showWhenLoaded) {
        AdManager.loadNative(this, AdUnitIds.nativeUnitId(), new AdManager.LoadListener() {
            @Override
            public void onAdLoaded(@NonNull String adUnitId) {
                readyNativeUnits.add(adUnitId);
                if (showWhenLoaded) {
                    AppClass.this.showNativeAd(container, appIcon, appName);
                }
            }

            @Override
            public void onAdFailed(@NonNull String adUnitId, @NonNull String reason) {
                readyNativeUnits.remove(adUnitId);
            }
        });
    }

    /**
     * Places the loaded native ad in the container, in place of the locked app's icon and name;
     * without an ad the icon and name stay.
     */
    public void showNativeAd(@Nullable FrameLayout container,
                             @Nullable ImageView appIcon,
                             @Nullable TextView appName) {
        String unit = AdUnitIds.nativeUnitId();
        ViewGroup ad = container != null && isNativeAdReady(unit)
                ? AdManager.getBanner(AdSize.MEDIUM_RECTANGLE, unit, true) : null;
        if (ad == null) {
            DimensionUtils.hide(container);
            DimensionUtils.show(appIcon);
            DimensionUtils.show(appName);
            return;
        }
        readyNativeUnits.remove(unit);
        if (ad.getParent() instanceof ViewGroup) {
            ((ViewGroup) ad.getParent()).removeView(ad);
        }
        container.removeAllViews();
        container.addView(ad);
        DimensionUtils.show(container);
        DimensionUtils.hide(appIcon);
        DimensionUtils.hide(appName);
    }

    /** Whether the lock screen's native ad is loaded and waits to be shown. */
    public boolean isAdReady() {
        return isNativeAdReady(AdUnitIds.nativeUnitId());
    }

    /** Whether an ad of the unit is loaded and can be shown now. */
    public boolean isAdLoaded(@NonNull String adUnitId) {
        return AdManager.isAdReady(this, adUnitId);
    }

    public void loadAd(@Nullable FrameLayout container, @Nullable ImageView appIcon,
                       @Nullable TextView appName, boolean showWhenLoaded) {
        loadNativeAd(container, appIcon, appName, showWhenLoaded);
    }

    public void showLoadedAd(@Nullable FrameLayout container, @Nullable ImageView appIcon,
                             @Nullable TextView appName) {
        showNativeAd(container, appIcon, appName);
    }

    /** Sets the ad units up again, so the lock screens' ads load anew. */
    public void reloadAd() {
        initAdManagers();
    }

    public void releaseAd(@Nullable FrameLayout container, boolean hideContainer) {
        destroyBanner(container, hideContainer);
    }

    /** The first-run setup finished: set up what the app's screens need from now on. */
    public static void onSetupFinished(AppClass app) {
        app.initializeComponents();
    }

    /** The user agreed to the data disclosure: Embrace may record the app's sessions from now on. */
    public static void startEmbrace(AppClass app) {
        Embrace.getInstance().start(app);
    }

    // ---- Remote configuration --------------------------------------------------------
    private RemoteConfigManager remoteConfigManager;

    /** The app's remote configuration (no config server is reachable here: it keeps its stored values and defaults). */
    @NonNull
    public synchronized RemoteConfigManager getRemoteConfigManager() {
        if (remoteConfigManager == null) {
            remoteConfigManager = new RemoteConfigManager();
        }
        return remoteConfigManager;
    }

    @NonNull
    @Override
    public Map<String, AdConfigValue> configs() {
        return getRemoteConfigManager().getAll();
    }

    /** The configuration value of the key; null when the configuration has none. */
    @Nullable
    public AdConfigValue getConfig(@NonNull String key) {
        return configs().get(key);
    }
}
