package utils;

import android.view.View;

import androidx.annotation.Nullable;

/**
 * Turns an ad as AdManager hands it out into the view that shows it.
 */
public final class ViewConverter {
    private ViewConverter() {
    }

    /** The ad's view; null when the ad is not shown by a view of its own. */
    @Nullable
    public static View toView(@Nullable Object ad) {
        return ad instanceof View ? (View) ad : null;
    }
}
