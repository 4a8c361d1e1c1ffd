package common;

import android.view.View;

import androidx.annotation.Nullable;

import unnamed.DimensionUtils;

/** View checks of the lock's listeners. */
public final class ViewUtils {
    private ViewUtils() {
    }

    /** Whether the view is there and shown. */
    public static boolean isViewReady(@Nullable View view) {
        return DimensionUtils.isVisible(view);
    }
}
