package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

/**
 * Building and showing AlertDialogs whose custom layouts draw their own background.
 */
public final class DialogUtils {
    private static final String TAG = "DialogUtils";

    private DialogUtils() {
    }

    /**
     * Creates the dialog with a transparent window background, so the rounded background of its
     * custom view is what shows.
     */
    @NonNull
    public static AlertDialog buildDialog(@NonNull AlertDialog.Builder builder) {
        AlertDialog dialog = builder.create();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }

    /**
     * Creates and shows the dialog. Returns null, showing nothing, when the builder's activity is
     * finishing or destroyed or the window can't be added.
     */
    @Nullable
    public static AlertDialog showSafely(@NonNull AlertDialog.Builder builder) {
        Activity activity = findActivity(builder.getContext());
        if (activity != null && (activity.isFinishing() || activity.isDestroyed())) {
            return null;
        }
        AlertDialog dialog = buildDialog(builder);
        try {
            dialog.show();
            return dialog;
        } catch (RuntimeException e) {
            // WindowManager.BadTokenException when the activity's window is gone.
            Log.w(TAG, "dialog not shown", e);
            return null;
        }
    }

    @Nullable
    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Creates and shows the dialog as the builder made it (with its own window background). Returns
     * null, showing nothing, when the builder's activity is finishing or destroyed.
     */
    @Nullable
    public static AlertDialog show(@NonNull AlertDialog.Builder builder) {
        Activity activity = findActivity(builder.getContext());
        if (activity != null && (activity.isFinishing() || activity.isDestroyed())) {
            return null;
        }
        return builder.show();
    }
}
