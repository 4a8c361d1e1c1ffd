package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

/**
 * Loads drawables for a context's theme, on every API level (delegates to ContextCompat).
 */
public final class DrawableLoader {

    private DrawableLoader() {
    }

    @Nullable
    public static Drawable load(@NonNull Context context, @DrawableRes int resId) {
        return ContextCompat.getDrawable(context, resId);
    }
}
