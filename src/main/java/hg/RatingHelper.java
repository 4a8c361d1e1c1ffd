package hg;

import android.content.Context;

import androidx.annotation.NonNull;

import com.syvano.analytics.Analytics;

import unnamed.AppSettings;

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
}
