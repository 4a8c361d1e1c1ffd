package unnamed;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Backgrounds of the premium screens' headers.
 */
public final class BackgroundHelper {
    private BackgroundHelper() {
    }

    /**
     * Paints the header in a top-to-bottom gradient from the theme colour to the screen
     * background, and the status bar in the theme colour.
     */
    public static void applyBackground(@NonNull Activity activity, @Nullable View header) {
        if (header == null) {
            return;
        }
        int top = ThemeColors.getPrimaryColor();
        int bottom = ThemeColors.getBackgroundColor();
        header.setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{top, bottom}));
        if (activity.getWindow() != null) {
            activity.getWindow().setStatusBarColor(top);
        }
    }
}
