package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Loads and shows the app's ads through the ads SDK (AppLovin MAX): one full-screen ad and one
 * banner per ad unit are kept for the process. Premium users get no ads. The SDK serves ads only
 * with the app's SDK key; without one every load ends in "no fill".
 */
public final class AdManager {
    private static final String TAG = "AdManager";

    /** Told how a banner or native load ended. */
    public interface LoadListener {
        void onAdLoaded(@NonNull String adUnitId);

        default void onAdFailed(@NonNull String adUnitId, @NonNull String reason) {}
    }

    private static final Map<String, MaxInterstitialAd> interstitials = new HashMap<>();
    private static final Map<String, MaxAdView> banners = new HashMap<>();

    private AdManager() {
    }

    /** The message of a load that got no ad. */
    private static final String NO_FILL = "No Fill: the ads SDK has no SDK key";
    /** The application meta-data that gives the ads SDK its key. */
    private static final String SDK_KEY = "applovin.sdk.key";
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Whether the ads SDK can serve ads: the app gives it its SDK key. Without one no ad comes, and
     * the SDK is not started at all.
     */
    private static boolean canLoad(@NonNull Context context) {
        try {
            Bundle meta = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return meta != null && !TextUtils.isEmpty(meta.getString(SDK_KEY));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Starts loading the full-screen ad of the unit, unless it is loaded or loading already. */
    public static void preload(@NonNull Activity activity, @NonNull String adUnitId) {
        if (PremiumState.INSTANCE.isPremium() || interstitials.containsKey(adUnitId)) {
            return;
        }
        if (!canLoad(activity)) {
            // No ad comes: the listeners hear it as they hear a network's "no fill".
            Log.i(TAG, "no ad for " + adUnitId + ": " + NO_FILL);
            mainHandler.post(() -> {
                for (AdListener l : listenersOf(adUnitId)) l.onAdFailed(NO_FILL);
            });
            return;
        }
        MaxInterstitialAd ad = new MaxInterstitialAd(adUnitId, activity);
        interstitials.put(adUnitId, ad);
        ad.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd loaded) {
                Log.i(TAG, "loaded " + adUnitId);
                for (AdListener l : listenersOf(adUnitId)) l.onAdLoaded(adUnitId);
            }

            @Override
            public void onAdLoadFailed(String unit, MaxError error) {
                // Dropped, so a later preload tries again.
                interstitials.remove(adUnitId);
                ad.destroy();
                Log.i(TAG, "no ad for " + unit + ": " + error.getMessage());
                for (AdListener l : listenersOf(adUnitId)) l.onAdFailed(error.getMessage());
            }

            @Override
            public void onAdDisplayed(MaxAd shown) {
                for (AdListener l : listenersOf(adUnitId)) l.onAdShown(adUnitId);
                // Screens waiting behind a full-screen ad (the lock count popup) show their content.
                LocalBroadcastManager.getInstance(activity.getApplicationContext()).sendBroadcast(new Intent("interstitial_show"));
            }

            @Override
            public void onAdHidden(MaxAd hidden) {
                // A shown ad is used up; the next preload loads a new one.
                interstitials.remove(adUnitId);
                ad.destroy();
                for (AdListener l : listenersOf(adUnitId)) l.onAdClosed();
            }

            @Override
            public void onAdClicked(MaxAd clicked) {
            }

            @Override
            public void onAdDisplayFailed(MaxAd failed, MaxError error) {
                interstitials.remove(adUnitId);
                ad.destroy();
                for (AdListener l : listenersOf(adUnitId)) l.onAdFailed(error.getMessage());
            }
        });
        ad.loadAd();
    }

    /** Whether a full-screen ad of the unit is loaded and can be shown now. */
    public static boolean isAdReady(@NonNull Context context, @NonNull String adUnitId) {
        MaxInterstitialAd ad = interstitials.get(adUnitId);
        return ad != null && ad.isReady() && !PremiumState.INSTANCE.isPremium();
    }

    /** Shows the loaded full-screen ad of the unit; false when none is ready. */
    public static boolean show(@NonNull Activity activity, @NonNull String adUnitId) {
        if (!isAdReady(activity, adUnitId)) {
            return false;
        }
        MaxInterstitialAd ad = interstitials.get(adUnitId);
        // The SDK shows the ad from the screen it was loaded for. One loaded for a screen that has
        // gone since is dropped, so the next preload loads it for a live screen.
        Activity loadedFor = ad.getActivity();
        if (loadedFor != activity && (loadedFor == null || loadedFor.isFinishing() || loadedFor.isDestroyed())) {
            interstitials.remove(adUnitId);
            ad.destroy();
            return false;
        }
        ad.showAd();
        return true;
    }

    /**
     * Loads a banner of the unit and keeps it for the screen that places it. A failed load is
     * tried again up to {@code retries} times; with {@code autoRefresh} a loaded banner keeps
     * refreshing itself.
     */
    public static void loadBanner(@NonNull Context context, @NonNull String adUnitId, @NonNull AdSize size,
                                  int retries, boolean autoRefresh, @Nullable LoadListener listener) {
        if (PremiumState.INSTANCE.isPremium()) {
            return;
        }
        if (!canLoad(context)) {
            // No ad comes: the listener hears it as it hears a network's "no fill".
            setLoadListener(adUnitId, listener);
            mainHandler.post(() -> {
                LoadListener current = loadListenerOf(adUnitId);
                if (current != null) {
                    current.onAdFailed(adUnitId, NO_FILL);
                }
            });
            return;
        }
        MaxAdView view = banners.get(adUnitId);
        if (view == null) {
            view = new MaxAdView(adUnitId, size.format, context.getApplicationContext());
            banners.put(adUnitId, view);
        }
        final MaxAdView banner = view;
        setLoadListener(adUnitId, listener);
        final int[] attemptsLeft = {Math.max(0, retries)};
        banner.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                loadedBanners.add(adUnitId);
                if (!autoRefresh) {
                    banner.stopAutoRefresh();
                }
                LoadListener current = loadListenerOf(adUnitId);
                if (current != null) {
                    current.onAdLoaded(adUnitId);
                }
            }

            @Override
            public void onAdLoadFailed(String unit, MaxError error) {
                if (attemptsLeft[0]-- > 0) {
                    banner.loadAd();
                    return;
                }
                if (autoRefresh && loadedBanners.contains(adUnitId)) {
                    // A failed refresh: the banner keeps the ad it shows, and refreshes again later.
                    return;
                }
                banners.remove(adUnitId);
                loadedBanners.remove(adUnitId);
                banner.destroy();
                LoadListener current = loadListenerOf(adUnitId);
                if (current != null) {
                    current.onAdFailed(adUnitId, error.getMessage());
                }
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
            }

            @Override
            public void onAdHidden(MaxAd ad) {
            }

            @Override
            public void onAdClicked(MaxAd ad) {
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            }

            @Override
            public void onAdExpanded(MaxAd ad) {
            }

            @Override
            public void onAdCollapsed(MaxAd ad) {
            }
        });
        banner.loadAd();
    }

    /** Loads a native ad of the unit (shown as a medium banner). */
    public static void loadNative(@NonNull Context context, @NonNull String adUnitId, @Nullable LoadListener listener) {
        loadBanner(context, adUnitId, AdSize.MEDIUM_RECTANGLE, 0, false, listener);
    }


    /**
     * The loaded native ad of the unit, if it is of the size asked for, taken out of the screen
     * that shows it now; empty when there is none or the user sees no ads.
     */
    @NonNull
    public static OptionalValue<ViewGroup> findNativeAd(@NonNull Context context, @NonNull String adUnitId, @NonNull AdSize size) {
        if (!AppSettings.shouldShowAds(context)) {
            return OptionalValue.ofNullable(null);
        }
        return OptionalValue.ofNullable(getBanner(size, adUnitId, true));
    }

    // Banner units whose banner has loaded an ad (see getBanner).
    private static final Set<String> loadedBanners =
            Collections.synchronizedSet(new HashSet<>());

    /**
     * The banner of the unit that has loaded an ad, if it is of the size asked for; null when there
     * is none (nothing loaded yet, a failed load, or premium). With {@code detach} it is taken out
     * of the screen that shows it now, ready to be placed elsewhere.
     */
    @Nullable
    public static ViewGroup getBanner(@NonNull AdSize size, @NonNull String adUnitId, boolean detach) {
        MaxAdView banner = banners.get(adUnitId);
        if (banner == null || PremiumState.INSTANCE.isPremium() || !loadedBanners.contains(adUnitId)
                || banner.getAdFormat() != size.format) {
            return null;
        }
        if (detach && banner.getParent() instanceof ViewGroup) {
            ((ViewGroup) banner.getParent()).removeView(banner);
        }
        return banner;
    }

    // Listeners of the units' full-screen ads, by unit (see addListener).
    private static final Map<String, List<AdListener>> adListeners = new HashMap<>();

    /**
     * Tells the listener what happens to the unit's full-screen ad (loaded, shown, failed, closed)
     * until it is removed again.
     */
    public static void addListener(@NonNull String adUnitId, @NonNull AdListener listener) {
        synchronized (adListeners) {
            List<AdListener> list = adListeners.get(adUnitId);
            if (list == null) {
                list = new ArrayList<>();
                adListeners.put(adUnitId, list);
            }
            if (!list.contains(listener)) list.add(listener);
        }
    }

    /** Stops telling the listener about any unit. */
    public static void removeListener(@NonNull AdListener listener) {
        synchronized (adListeners) {
            for (List<AdListener> list : adListeners.values()) list.remove(listener);
        }
    }

    private static List<AdListener> listenersOf(String adUnitId) {
        synchronized (adListeners) {
            List<AdListener> list = adListeners.get(adUnitId);
            return list == null ? Collections.emptyList() : new ArrayList<>(list);
        }
    }

    // The listener told about the current banner load of each unit (see loadBanner).
    private static final Map<String, LoadListener> loadListeners = new HashMap<>();

    private static void setLoadListener(String adUnitId, @Nullable LoadListener listener) {
        synchronized (loadListeners) {
            if (listener != null) {
                loadListeners.put(adUnitId, listener);
            } else {
                loadListeners.remove(adUnitId);
            }
        }
    }

    @Nullable
    private static LoadListener loadListenerOf(String adUnitId) {
        synchronized (loadListeners) {
            return loadListeners.get(adUnitId);
        }
    }

    /** Stops telling the listener about the banner or native load it was given to. */
    public static void removeLoadListener(@NonNull LoadListener listener) {
        synchronized (loadListeners) {
            loadListeners.values().remove(listener);
        }
    }

    /**
     * Drops the banner (or native ad) of the unit: it leaves the screen that shows it and is
     * destroyed; the next loadBanner of the unit loads a new one.
     */
    public static void destroyBanner(@NonNull String adUnitId) {
        MaxAdView banner = banners.remove(adUnitId);
        loadedBanners.remove(adUnitId);
        setLoadListener(adUnitId, null);
        if (banner == null) {
            return;
        }
        if (banner.getParent() instanceof ViewGroup) {
            ((ViewGroup) banner.getParent()).removeView(banner);
        }
        banner.destroy();
    }
}
