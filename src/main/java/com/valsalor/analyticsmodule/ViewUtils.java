package com.valsalor.analyticsmodule;

import android.view.View;

import androidx.annotation.Nullable;

import unnamed.DimensionUtils;

/** View helpers of the lock screens. */
public final class ViewUtils {
    private ViewUtils() {
    }

    /** Whether the view is there and shown. */
    public static boolean isShown(@Nullable View view) {
        return DimensionUtils.isVisible(view);
    }

    /** Clears what an ad did to the view: it is shown again. */
    public static void clear(@Nullable View view) {
        DimensionUtils.show(view);
    }
}
