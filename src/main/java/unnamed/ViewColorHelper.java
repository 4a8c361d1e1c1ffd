package unnamed;

import android.content.res.ColorStateList;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.google.android.material.button.MaterialButton;

/**
 * Gives the call-to-action buttons inside an ad view (the ads' CTA buttons are MaterialButtons)
 * the app's colour.
 */
public final class ViewColorHelper {
    private ViewColorHelper() {
    }

    /** Tints every button in the view's tree with the colour, its text in contrast. */
    public static void applyColor(@NonNull View adView, @ColorInt int color) {
        DimensionUtils.forEachView(adView, view -> {
            if (view instanceof MaterialButton) {
                MaterialButton button = (MaterialButton) view;
                button.setBackgroundTintList(ColorStateList.valueOf(color));
                button.setTextColor(ThemeColors.getContrastColor(color));
            }
        });
    }
}
