package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.eldedex.applock.AppClass;
import com.eldedex.applock.R;

/**
 * The ad slot of the lock service's overlay (the view cardads_nativeAds): it is emptied whenever
 * the overlay goes away or the user no longer sees ads, so no ad view outlives its window.
 */
public final class LockAdManager {

    private LockAdManager() {
    }

    /** A new overlay container takes the place of the old one. */
    public static void attach(@NonNull Context context, @Nullable View container) {
        if (!AppSettings.shouldShowAds(context)) {
            clear(container);
        }
    }

    /** Before the overlay's ads load: the ad units are set up for this process. */
    public static void loadAds(@NonNull Context context, @Nullable View container) {
        Context app = context.getApplicationContext();
        if (container != null && app instanceof AppClass && !((AppClass) app).isAdsInitialized()) {
            ((AppClass) app).initAdManagers();
        }
    }

    /** The premium state or the theme changed: a user without ads loses the ad of the slot. */
    public static void refresh(@Nullable View container) {
        if (container != null && !AppSettings.shouldShowAds(container.getContext())) {
            clear(container);
        }
    }

    /** The overlay is about to leave the window. */
    public static void onViewRemoving(@Nullable View container) {
        clear(container);
    }

    /** The lock service is destroyed. */
    public static void destroy(@Nullable View container) {
        clear(container);
    }

    private static void clear(@Nullable View container) {
        if (container == null) {
            return;
        }
        View slot = container.findViewById(R.id.cardads_nativeAds);
        if (slot instanceof FrameLayout) {
            ((FrameLayout) slot).removeAllViews();
            DimensionUtils.hide(slot);
        }
    }
}
