package dg;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.eldedex.applock.R;
import com.syvano.analytics.Analytics;
import com.syvano.core.rate.BGNRateDialog;

import hg.RatingHelper;
import u4.RatingDialogs;
import unnamed.AppSettings;
import unnamed.RateListener;
import unnamed.ThemeColors;

/**
 * What the main screen does for its permission overlay card.
 */
public final class OverlayUtils {
    private OverlayUtils() {
    }

    /** The card came on screen: the permission flow has started from the main screen. */
    public static void onShown(@NonNull FragmentActivity activity) {
        Analytics.event(activity, "permission_flow_start").param("from", "home_overlay").send();
    }

    /**
     * The lock was set up through the card: the rating dialog is offered, unless the user has
     * answered it before.
     */
    public static void onRateRequested(@NonNull FragmentActivity activity) {
        if (AppSettings.isRatingDone()) {
            return;
        }
        String place = "permissions_granted";
        RatingDialogs.show(activity, new BGNRateDialog()
                .withDarkTheme(ThemeColors.isDarkTheme())
                .withButtonColors(ThemeColors.getPrimaryColor(), ThemeColors.getContrastColor(ThemeColors.getPrimaryColor()))
                .withCustomTitle(activity.getString(R.string.qa_rate_this_app, activity.getString(R.string.app_name))),
                new RateListener() {
                    @Override
                    public void onShown() {
                        Analytics.event(activity, "rating_request").param("place", place).send();
                    }

                    @Override
                    public void onLikeClicked() {
                        RatingHelper.logLike(activity, place, "like_it", -1f);
                    }

                    @Override
                    public void onRated() {
                        Analytics.event(activity, "rating_store_open").param("place", place).send();
                    }

                    @Override
                    public void onNoClicked() {
                        RatingHelper.logDislike(activity, place, "no", -1f);
                    }

                    @Override
                    public void onCancelled() {
                        Analytics.event(activity, "rating_cancel").param("place", place).send();
                    }

                    @Override
                    public void onDismiss() {
                        Analytics.event(activity, "rating_dismiss").param("place", place).send();
                    }
                });
    }
}
