package unnamed;

import android.view.View;

import androidx.annotation.NonNull;

/**
 * The view shown in place of a screen's content while that content is still being inflated,
 * with the size it is shown at (pixels or a LayoutParams constant).
 */
public interface LogoViewProvider {
    @NonNull
    View createView();

    int getWidth();

    int getHeight();
}
