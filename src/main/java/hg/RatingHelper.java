package hg;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.eldedex.applock.R;

import com.syvano.analytics.Analytics;
import com.syvano.core.rate.BGNRateDialog;

import u4.RatingDialogs;
import unnamed.AppSettings;
import unnamed.RateListener;
import unnamed.ThemeColors;

/**
 * Records the answer to the rating popup: it is sent as an analytics event and the popup is not
 * offered again.
 */
public final class RatingHelper {
    private RatingHelper() {
    }

    /** "Like it" was chosen; {@code stars} is -1 when the popup had no stars. */
    public static void logLike(@NonNull Context context, @NonNull String place, @NonNull String answer, float stars) {
        log(context, "rating_like", place, answer, stars);
    }

    /** "No" was chosen; {@code stars} is -1 when the popup had no stars. */
    public static void logDislike(@NonNull Context context, @NonNull String place, @NonNull String answer, float stars) {
        log(context, "rating_dislike", place, answer, stars);
    }

    private static void log(Context context, String event, String place, String answer, float stars) {
        AppSettings.markRatingDone();
        Analytics.Event e = Analytics.event(context, event)
                .param("place", place)
                .param("answer", answer);
        if (stars >= 0) {
            e.param("stars", stars);
        }
        e.send();
    }

    /**
     * The user asked to rate the app from a card on a screen ({@code place}); {@code answer} names
     * the card's button and {@code stars} is -1 when the card had none. The card tap is reported
     * and the rating dialog is shown; its answers are logged like the other rating prompts.
     */
    public static void showRating(@Nullable FragmentActivity activity,
                                  @NonNull String place, @NonNull String answer, float stars) {
        if (activity == null) {
            return;
        }
        Analytics.Event event = Analytics.event(activity, "rating_card_click")
                .param("place", place)
                .param("answer", answer);
        if (stars >= 0) {
            event.param("stars", stars);
        }
        event.send();
        RatingDialogs.show(activity, new BGNRateDialog()
                        .withDarkTheme(ThemeColors.isDarkTheme())
                        .withButtonColors(ThemeColors.getPrimaryColor(),
                                ThemeColors.getContrastColor(ThemeColors.getPrimaryColor()))
                        .withCustomTitle(activity.getString(R.string.qa_rate_this_app,
                                activity.getString(R.string.app_name))),
                new RateListener() {
                    @Override
                    public void onShown() {
                        Analytics.event(activity, "rating_request").param("place", place).send();
                    }

                    @Override
                    public void onLikeClicked() {
                        logLike(activity, place, "like_it", stars);
                    }

                    @Override
                    public void onRated() {
                        Analytics.event(activity, "rating_store_open").param("place", place).send();
                    }

                    @Override
                    public void onNoClicked() {
                        logDislike(activity, place, "no", stars);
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
