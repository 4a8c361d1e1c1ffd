package unnamed;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

/**
 * View helpers built on {@link ViewCompat}.
 */
public final class ViewCompatUtils {
    private ViewCompatUtils() {
    }

    /**
     * Marks whether the view, now attached, must be kept for attaching again: a view with
     * transient state is not dropped or recycled by its parent list when it leaves the window.
     */
    public static void applyAttachState(@NonNull View view, boolean keepForReattach) {
        ViewCompat.setHasTransientState(view, keepForReattach);
    }
}
