package unnamed;

import android.view.View;

import androidx.annotation.Nullable;

/**
 * Scrolling of the premium screens.
 */
public final class ScrollViewHelper {
    private ScrollViewHelper() {
    }

    /** No overscroll glow, and the content fades out under the top and bottom edges. */
    public static void setup(@Nullable View scrollView) {
        if (scrollView == null) {
            return;
        }
        scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        scrollView.setVerticalFadingEdgeEnabled(true);
        scrollView.setFadingEdgeLength(DimensionUtils.dpToPx(scrollView.getContext(), 24f));
    }
}
