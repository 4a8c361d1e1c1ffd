package unnamed;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads and shows the app's ads through the ads SDK (AppLovin MAX): one full-screen ad and one
 * banner per ad unit are kept for the process. Premium users get no ads.
 */
public final class AdManager {
    private static final String TAG = "AdManager";

    /** Told how a banner or native load ended. */
    public interface LoadListener {
        void onAdLoaded(@NonNull String adUnitId);

        void onAdFailed(@NonNull String adUnitId, @NonNull String reason);
    }

    private static final Map<String, MaxInterstitialAd> interstitials = new HashMap<>();
    private static final Map<String, MaxAdView> banners = new HashMap<>();

    private AdManager() {
    }

    /** Starts loading the full-screen ad of the unit, unless it is loaded or loading already. */
    public static void preload(@NonNull Activity activity, @NonNull String adUnitId) {
        if (PremiumState.INSTANCE.isPremium() || interstitials.containsKey(adUnitId)) {
            return;
        }
        MaxInterstitialAd ad = new MaxInterstitialAd(adUnitId, activity);
        interstitials.put(adUnitId, ad);
        ad.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd loaded) {
                Log.i(TAG, "loaded " + adUnitId);
            }

            @Override
            public void onAdLoadFailed(String unit, MaxError error) {
                // Dropped, so a later preload tries again.
                interstitials.remove(adUnitId);
                ad.destroy();
                Log.i(TAG, "no ad for " + unit + ": " + error.getMessage());
            }

            @Override
            public void onAdDisplayed(MaxAd shown) {
            }

            @Override
            public void onAdHidden(MaxAd hidden) {
                // A shown ad is used up; the next preload loads a new one.
                interstitials.remove(adUnitId);
                ad.destroy();
            }

            @Override
            public void onAdClicked(MaxAd clicked) {
            }

            @Override
            public void onAdDisplayFailed(MaxAd failed, MaxError error) {
                interstitials.remove(adUnitId);
                ad.destroy();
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
        interstitials.get(adUnitId).showAd();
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
        MaxAdView view = banners.get(adUnitId);
        if (view == null) {
            view = new MaxAdView(adUnitId, size.format, context.getApplicationContext());
            banners.put(adUnitId, view);
        }
        final MaxAdView banner = view;
        final int[] attemptsLeft = {Math.max(0, retries)};
        banner.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                if (!autoRefresh) {
                    banner.stopAutoRefresh();
                }
                if (listener != null) {
                    listener.onAdLoaded(adUnitId);
                }
            }

            @Override
            public void onAdLoadFailed(String unit, MaxError error) {
                if (attemptsLeft[0]-- > 0) {
                    banner.loadAd();
                    return;
                }
                banners.remove(adUnitId);
                banner.destroy();
                if (listener != null) {
                    listener.onAdFailed(adUnitId, error.getMessage());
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
}
