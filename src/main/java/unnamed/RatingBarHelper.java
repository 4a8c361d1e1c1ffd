package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.RatingBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import hg.RatingHelper;

/**
 * Turns a star bar into the app's rating prompt. A rating by the user is logged as liked (4 or 5
 * stars) or disliked (RatingHelper, which also stops the other rating prompts); a liked rating then
 * runs {@code onLiked}, or by default opens the app's store page to rate it there, a disliked one
 * runs {@code onDisliked} if given. The listener hears every change.
 */
public final class RatingBarHelper {
    /** Told about every change of the bar; {@code rating} is the number of stars. */
    public interface Listener {
        void onRatingChanged(boolean fromUser, Float rating);
    }

    private RatingBarHelper() {
    }

    /** {@code place} names the screen in the rating events (null: the activity's class name). */
    public static void bind(@NonNull RatingBar ratingBar, @NonNull Activity activity, @Nullable String place,
                            @Nullable Runnable onLiked, @Nullable Runnable onDisliked, @NonNull Listener listener) {
        final String where = place != null ? place : activity.getClass().getSimpleName();
        ratingBar.setOnRatingBarChangeListener((bar, rating, fromUser) -> {
            if (fromUser && rating > 0f) {
                if (rating >= 4f) {
                    RatingHelper.logLike(activity, where, "stars", rating);
                    if (onLiked != null) {
                        onLiked.run();
                    } else {
                        openStorePage(activity);
                    }
                } else {
                    RatingHelper.logDislike(activity, where, "stars", rating);
                    if (onDisliked != null) {
                        onDisliked.run();
                    }
                }
            }
            listener.onRatingChanged(fromUser, rating);
        });
    }

    /** Opens the app's page in the store app, or in a browser when there is no store app. */
    public static void openStorePage(@NonNull Activity activity) {
        String id = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
        } catch (ActivityNotFoundException e) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + id)));
            } catch (ActivityNotFoundException ignored) {
                // Neither a store nor a browser: there is nowhere to rate.
            }
        }
    }
}
