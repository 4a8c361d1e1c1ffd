package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.eldedex.applock.R;

/**
 * Toasts made with the application context, so they outlive the screen that shows them.
 */
public final class ToastUtils {
    private ToastUtils() {
    }

    @NonNull
    public static Toast makeText(@NonNull Context context, @NonNull CharSequence text, int duration) {
        return Toast.makeText(context.getApplicationContext(), text, duration);
    }

    /** Shows a short toast with the string resource. */
    public static void show(@NonNull Context context, @StringRes int textRes) {
        makeText(context, context.getString(textRes), Toast.LENGTH_SHORT).show();
    }

    /** Shows a short toast with the text. */
    public static void show(@NonNull Context context, @NonNull CharSequence text) {
        makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /** The same as {@link #show(Context, CharSequence)}. */
    public static void showToast(@NonNull Context context, @NonNull CharSequence text) {
        show(context, text);
    }

    /** Shows a short toast that reports something done. */
    public static void showSuccessToast(@NonNull Context context, @NonNull CharSequence text) {
        ToastUtils.showIconToast(context, text, R.drawable.ic_check, 0xFF2E7D32);
    }

    /** Shows a long toast that reports an error. */
    public static void showErrorToast(@NonNull Context context, @NonNull CharSequence text) {
        ToastUtils.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    /** Shows a long toast that says something went wrong, without details. */
    public static void showGenericErrorToast(@NonNull Context context) {
        ToastUtils.showErrorToast(context, context.getString(R.string.something_went_wrong));
    }

    /** Shows a short toast with information. */
    public static void showInfoToast(@NonNull Context context, @StringRes int textRes) {
        ToastUtils.show(context, textRes);
    }

    /**
     * Shows a short toast with an icon before the text, on a rounded background of the given
     * colour (text in black or white, whichever reads better on it).
     */
    public static void showIconToast(@NonNull Context context, @NonNull CharSequence text,
                                     @DrawableRes int iconRes, @ColorInt int backgroundColor) {
        Context app = context.getApplicationContext();
        TextView view = new TextView(app);
        int padding = DimensionUtils.dpToPx(app, 12f);
        view.setPadding(padding, padding / 2, padding, padding / 2);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setText(text);
        int textColor = ThemeColors.getContrastColor(backgroundColor);
        view.setTextColor(textColor);
        GradientDrawable background = new GradientDrawable();
        background.setColor(backgroundColor);
        background.setCornerRadius(padding * 2f);
        view.setBackground(background);
        Drawable icon = ContextCompat.getDrawable(app, iconRes);
        if (icon != null) {
            icon = DrawableCompat.wrap(icon.mutate());
            DrawableCompat.setTint(icon, textColor);
            int size = DimensionUtils.dpToPx(app, 20f);
            icon.setBounds(0, 0, size, size);
            view.setCompoundDrawablesRelative(icon, null, null, null);
            view.setCompoundDrawablePadding(padding / 2);
        }
        Toast toast = new Toast(app);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(view);
        toast.show();
    }
}
