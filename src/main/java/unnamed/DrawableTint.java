package unnamed;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.DrawableCompat;

/**
 * Drawable tinting on every API level (delegates to DrawableCompat).
 */
public final class DrawableTint {

    private DrawableTint() {
    }

    /** Returns a drawable that can be tinted with {@link #setTint} and {@link #setTintList}. */
    @NonNull
    public static Drawable wrap(@NonNull Drawable drawable) {
        return DrawableCompat.wrap(drawable);
    }

    public static void setTint(@NonNull Drawable drawable, @ColorInt int color) {
        DrawableCompat.setTint(drawable, color);
    }

    public static void setTintList(@NonNull Drawable drawable, @Nullable ColorStateList tint) {
        DrawableCompat.setTintList(drawable, tint);
    }
}
