// Stand-in for the StatusBarCompat library (qiu.niorgai), which no served repository has: the
// status bar colour is set on the activity's window.
package qiu.niorgai;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

public final class StatusBarCompat {
    private StatusBarCompat() {
    }

    /** Colours the activity's status bar (drawn by the window, not translucent). */
    public static void setStatusBarColor(@NonNull Activity activity, @ColorInt int statusColor) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(statusColor);
    }
}
