package unnamed;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.eldedex.applock.R;
import com.eldedex.applock.activities.FeedbackActivity;

import hg.RatingHelper;

/**
 * The answer of a star rating card: a good rating (logged as liked) leads to the app's store page to
 * rate it there, a poor one (logged as disliked) to the feedback screen, to tell what is wrong.
 * Either answer stops the other rating prompts (RatingHelper).
 */
public final class RatingFeedback {
    private RatingFeedback() {
    }

    /** {@code place} names the card in the rating events, {@code rating} is the number of stars. */
    public static void submitPositive(@NonNull Activity activity, @NonNull String place, @NonNull String answer, float rating) {
        RatingHelper.logLike(activity, place, answer, rating);
        RatingBarHelper.openStorePage(activity);
    }

    public static void submitNegative(@NonNull Activity activity, @NonNull String place, @NonNull String answer, float rating) {
        RatingHelper.logDislike(activity, place, answer, rating);
        activity.startActivity(new Intent(activity, FeedbackActivity.class)
                .putExtra(FeedbackActivity.EXTRA_EMAIL, activity.getString(R.string.support_mail_address)));
    }
}
