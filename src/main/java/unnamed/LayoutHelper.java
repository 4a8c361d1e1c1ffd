package unnamed;

import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.Nullable;

/**
 * Layout preparation for animated headers.
 */
public final class LayoutHelper {
    private LayoutHelper() {
    }

    /**
     * Lets the container's children be drawn beyond its bounds (and its parents'), so floating
     * pictures are not cut off while they move.
     */
    public static void prepare(@Nullable ViewGroup container) {
        if (container == null) {
            return;
        }
        container.setClipChildren(false);
        container.setClipToPadding(false);
        ViewParent parent = container.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).setClipChildren(false);
        }
    }
}
