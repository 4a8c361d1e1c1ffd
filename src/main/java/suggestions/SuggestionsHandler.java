package suggestions;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.eldedex.applock.views.AppListMagicCardContainer;
import com.syvano.core.LifecycleCallbacks;
import com.syvano.core.async.BGNAsyncBaseFragment;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import unnamed.AppPrefs;
import unnamed.DimensionUtils;
import unnamed.PremiumState;
import unnamed.PurchaseListener;

/**
 * The suggestions card of a screen (the feature shortcut cards shown to users without a
 * subscription): brings the cards up to date with the features' state, and keeps the screen told
 * of purchase changes (so it can hide the card once the user subscribes) while its view lives.
 * Main thread only.
 */
public final class SuggestionsHandler {
    /** Type of the private browser card, which shows only while that feature is on. */
    private static final int PRIVATE_BROWSER_CARD = 5;

    private static final Set<BGNAsyncBaseFragment> listening = Collections.newSetFromMap(new WeakHashMap<>());
    private static final Set<BGNAsyncBaseFragment> watched = Collections.newSetFromMap(new WeakHashMap<>());

    private SuggestionsHandler() {
    }

    /**
     * Refreshes the cards in the view and, when the screen listens to purchases, registers it with
     * the premium state until its view is destroyed. Calling it again is harmless.
     */
    public static void attach(@NonNull BGNAsyncBaseFragment host, @Nullable View suggestionsView) {
        if (suggestionsView != null) {
            refreshCards(suggestionsView);
        }
        if (!(host instanceof PurchaseListener)) {
            return;
        }
        final PurchaseListener listener = (PurchaseListener) host;
        if (watched.add(host)) {
            host.addLifecycleCallbacks(new LifecycleCallbacks<BGNAsyncBaseFragment>() {
                @Override
                public void onDestroyView(@NonNull BGNAsyncBaseFragment fragment) {
                    if (listening.remove(fragment)) {
                        PremiumState.INSTANCE.removeListener(listener);
                    }
                }

                @Override
                public void onDestroy(@NonNull BGNAsyncBaseFragment fragment) {
                    onDestroyView(fragment);
                }

                @Override
                public void onDetach(@NonNull BGNAsyncBaseFragment fragment) {
                    // The fragment drops its callbacks on detach: a later attach adds them anew.
                    onDestroyView(fragment);
                    watched.remove(fragment);
                }
            });
        }
        if (listening.add(host)) {
            PremiumState.INSTANCE.addListener(listener);
        }
    }

    private static void refreshCards(@NonNull View suggestionsView) {
        final boolean privateBrowserEnabled = AppPrefs.getBoolean("private_browser_enabled", false);
        DimensionUtils.forEachView(suggestionsView, view -> {
            if (view instanceof AppListMagicCardContainer) {
                AppListMagicCardContainer card = (AppListMagicCardContainer) view;
                if (card.type == PRIVATE_BROWSER_CARD) {
                    DimensionUtils.setVisibility(card, privateBrowserEnabled ? View.VISIBLE : View.GONE);
                }
                card.updateView();
            }
        });
    }
}
