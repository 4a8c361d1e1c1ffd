package unnamed;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * Counts the entries of the suggestions screen for the badge of the lock screen's suggestions
 * button: the app's own premium card for users without premium. Offers of other apps come from
 * the maker's promotion service, which this build does not reach, so none are counted.
 */
public final class SuggestionsCounter {

    private SuggestionsCounter() {
    }

    /** Counts in the background and hands the count to {@code callback} on the main thread. */
    public static void count(@NonNull Context context, @NonNull CommonUtils.Callback<Integer> callback) {
        CommonUtils.runInBackground(() -> {
            int count = AppSettings.isOwnSuggestionCounted() ? 1 : 0;
            CommonUtils.runOnMainThread(() -> callback.call(count));
        });
    }
}
