package unnamed;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * Keeps a screen's content clear of the system bars and the keyboard when the window draws behind
 * them: the bottom view gets the bottom inset as extra bottom padding, the top view the top inset
 * as extra top padding. Where the system already keeps the window clear, the insets are 0.
 */
public final class WindowInsetsHelper {
    private WindowInsetsHelper() {
    }

    /**
     * @param bottomOffsetDp added to the bottom inset (negative values let the bottom view reach
     *                       into the inset); the padding never drops below the view's own.
     */
    public static void applyInsets(@NonNull Activity activity, @NonNull View bottomView, @NonNull View topView,
                                   int bottomOffsetDp) {
        final int offsetPx = DimensionUtils.dpToPx(activity, bottomOffsetDp);
        final int bottomStart = bottomView.getPaddingBottom();
        final int topStart = topView.getPaddingTop();
        View content = activity.findViewById(android.R.id.content);
        ViewCompat.setOnApplyWindowInsetsListener(content, (view, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.ime());
            int extraBottom = bars.bottom > 0 ? Math.max(0, bars.bottom + offsetPx) : 0;
            bottomView.setPadding(bottomView.getPaddingLeft(), bottomView.getPaddingTop(),
                    bottomView.getPaddingRight(), bottomStart + extraBottom);
            topView.setPadding(topView.getPaddingLeft(), topStart + bars.top,
                    topView.getPaddingRight(), topView.getPaddingBottom());
            return insets;
        });
        ViewCompat.requestApplyInsets(content);
    }
}
