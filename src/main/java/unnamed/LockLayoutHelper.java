package unnamed;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.eldedex.applock.R;

/**
 * Lays out the overlay lock screen inside the part of the display the system bars leave free.
 */
public final class LockLayoutHelper {
    /** The layers over the lock container that cover it when shown. */
    private static final int[] LAYERS = {R.id.alertDialogRootView, R.id.fakeCrashContainer, R.id.splashAdContent};

    private LockLayoutHelper() {
    }

    /**
     * Gives the layers over the lock container the same margins as the container: the free area
     * {@code content} inside the whole display {@code screen}.
     */
    public static void applyInsets(@NonNull View lockContainer, @NonNull Rect content, @NonNull Rect screen) {
        if (!(lockContainer.getParent() instanceof ViewGroup) || content.isEmpty()) {
            return;
        }
        ViewGroup root = (ViewGroup) lockContainer.getParent();
        for (int id : LAYERS) {
            View layer = root.findViewById(id);
            if (layer == null || !(layer.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
                continue;
            }
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) layer.getLayoutParams();
            params.setMargins(content.left, content.top,
                    Math.max(0, screen.right - content.right), Math.max(0, screen.bottom - content.bottom));
            layer.setLayoutParams(params);
        }
    }
}
