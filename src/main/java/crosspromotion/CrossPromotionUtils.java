package crosspromotion;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.eldedex.applock.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import crosspromotionitems.ColorSelectableItem;
import unnamed.AppSettings;
import unnamed.CommonUtils;

/**
 * The security suggestions: things that raise the device's security score, each worth a share of
 * it. One is a feature of this app (intruder selfie, package "intruder.selfie"), the others are
 * apps to install. A suggestion counts as done when the feature is on or the app is installed; the
 * score is the base the lock itself gives plus the shares of the done suggestions.
 */
public final class CrossPromotionUtils {
    /** The pseudo package of the intruder selfie feature. */
    public static final String INTRUDER_SELFIE = "intruder.selfie";

    /** The score the app lock gives on its own. */
    private static final float BASE_SCORE = 0.55f;

    /** The suggestions in the order they are shown; the shares add up to 1 with the base. */
    private static final Map<String, Suggestion> SUGGESTIONS = new LinkedHashMap<>();

    static {
        add(new Suggestion(INTRUDER_SELFIE, 0.20f, R.color.suggestion_intruder_selfie,
                R.drawable.ic_suggestion_intruder_selfie, R.string.suggestion_intruder_selfie_title,
                R.string.suggestion_intruder_selfie_desc, R.string.suggestion_intruder_selfie_cta));
        add(new Suggestion("com.syvano.hypervpn", 0.15f, R.color.suggestion_vpn,
                R.drawable.ic_suggestion_vpn, R.string.suggestion_vpn_title,
                R.string.suggestion_vpn_desc, R.string.suggestion_install_cta));
        add(new Suggestion("mobi.evnetor.launcher", 0.10f, R.color.suggestion_launcher,
                R.drawable.ic_suggestion_launcher, R.string.suggestion_launcher_title,
                R.string.suggestion_launcher_desc, R.string.suggestion_install_cta));
    }

    /** The ids the last load offered, in order (see getSelectedPackages). */
    private static volatile List<String> lastOffered = Collections.emptyList();

    private CrossPromotionUtils() {
    }

    /** What a load found: the open suggestions, the score and the share of every suggestion. */
    public static final class CrossPromotionConfig {
        private final List<ColorSelectableItem> items;
        private final float score;
        private final int remaining;
        private final Map<String, Float> mappings;

        CrossPromotionConfig(List<ColorSelectableItem> items, float score, int remaining, Map<String, Float> mappings) {
            this.items = items;
            this.score = score;
            this.remaining = remaining;
            this.mappings = mappings;
        }

        /** The suggestions not done yet, in order. */
        @NonNull
        public List<ColorSelectableItem> getItems() {
            return items;
        }

        /** The security score reached (0 to 1). */
        @NonNull
        public Float getPrimaryItem() {
            return score;
        }

        /** The number of suggestions not done yet. */
        @NonNull
        public Integer getSecondaryItem() {
            return remaining;
        }

        /** The share of the score of every suggestion, by id. */
        @NonNull
        public Map<String, Float> getMappings() {
            return mappings;
        }
    }

    /**
     * Works out the suggestions off the main thread and hands the result to the callback on the
     * main thread. {@code placement} is the campaign the cards' store links are counted under;
     * {@code place} names the screen in the cards' reports.
     */
    public static void loadCrossPromotion(@NonNull Context context, @NonNull String placement, @NonNull String place,
                                          @NonNull CommonUtils.Callback<CrossPromotionConfig> callback) {
        Context appContext = context.getApplicationContext();
        CommonUtils.runInBackground(() -> {
            List<ColorSelectableItem> items = new ArrayList<>();
            List<String> offered = new ArrayList<>();
            Map<String, Float> mappings = new LinkedHashMap<>();
            float score = BASE_SCORE;
            for (Suggestion suggestion : SUGGESTIONS.values()) {
                mappings.put(suggestion.id, suggestion.share);
                if (isDone(appContext, suggestion.id)) {
                    score += suggestion.share;
                } else {
                    items.add(createItem(context, suggestion.id, placement, place, suggestion.share));
                    offered.add(suggestion.id);
                }
            }
            lastOffered = Collections.unmodifiableList(offered);
            CrossPromotionConfig config = new CrossPromotionConfig(Collections.unmodifiableList(items),
                    Math.min(1f, score), items.size(), Collections.unmodifiableMap(mappings));
            CommonUtils.runOnMainThread(() -> callback.call(config));
        });
    }

    /** The ids of the suggestions the last load offered, in order; empty before the first load. */
    @NonNull
    public static List<String> getSelectedPackages() {
        return lastOffered;
    }

    /** Whether the id (an app's package or "intruder.selfie") is one of the suggestions. */
    public static boolean isAvailable(@Nullable String id) {
        return id != null && SUGGESTIONS.containsKey(id);
    }

    /**
     * The card of the suggestion. {@code urlSuffix} is the campaign its store link is counted
     * under (the place when null); {@code percent} is the share shown on the card (0 shows none).
     */
    @NonNull
    public static ColorSelectableItem createItem(@NonNull Context context, @NonNull String id, @Nullable String urlSuffix,
                                                 @NonNull String place, float percent) {
        Suggestion suggestion = SUGGESTIONS.get(id);
        if (suggestion == null) {
            throw new IllegalArgumentException("Not a suggestion: " + id);
        }
        return new ColorSelectableItem(id, percent, ContextCompat.getColor(context, suggestion.colorRes),
                context.getText(suggestion.titleRes), context.getText(suggestion.descriptionRes),
                context.getText(suggestion.ctaRes), urlSuffix != null ? urlSuffix : place);
    }

    /** Where the suggestion goes in the list so that the list keeps the suggestions' order. */
    public static int indexOf(@NonNull List<ColorSelectableItem> items, @NonNull String id) {
        List<String> order = new ArrayList<>(SUGGESTIONS.keySet());
        int rank = order.indexOf(id);
        for (int i = 0; i < items.size(); i++) {
            int other = order.indexOf(items.get(i).packageName());
            if (rank >= 0 && other > rank) {
                return i;
            }
        }
        return items.size();
    }

    /** The icon of the suggestion's card. */
    @DrawableRes
    public static int getIconRes(@NonNull String id) {
        Suggestion suggestion = SUGGESTIONS.get(id);
        return suggestion != null ? suggestion.iconRes : R.drawable.ic_suggestion_intruder_selfie;
    }

    /** The store page of the app (the campaign is added after a "/", see CrossPromotions.openLink). */
    @NonNull
    public static String getStorePath(@NonNull String packageName) {
        return "https://play.google.com/store/apps/details?id=" + packageName;
    }

    private static boolean isDone(Context context, String id) {
        if (INTRUDER_SELFIE.equals(id)) {
            return AppSettings.isIntruderSelfieEnabled();
        }
        PackageManager packageManager = context.getPackageManager();
        return packageManager.getLaunchIntentForPackage(id) != null;
    }

    private static void add(Suggestion suggestion) {
        SUGGESTIONS.put(suggestion.id, suggestion);
    }

    private static final class Suggestion {
        final String id;
        final float share;
        @ColorRes
        final int colorRes;
        @DrawableRes
        final int iconRes;
        @StringRes
        final int titleRes;
        @StringRes
        final int descriptionRes;
        @StringRes
        final int ctaRes;

        Suggestion(String id, float share, int colorRes, int iconRes, int titleRes, int descriptionRes, int ctaRes) {
            this.id = id;
            this.share = share;
            this.colorRes = colorRes;
            this.iconRes = iconRes;
            this.titleRes = titleRes;
            this.descriptionRes = descriptionRes;
            this.ctaRes = ctaRes;
        }
    }
}
