package unnamed;

import android.view.View;

import androidx.annotation.NonNull;

/**
 * Builds the height spec of a layout that sizes itself to the screen height instead of its
 * parent: the display height minus a custom top and bottom margin, times a percentage.
 */
public final class FullScreenHeightHelper {
    private final View view;
    private int marginTop;
    private int marginBottom;

    public FullScreenHeightHelper(@NonNull View view) {
        this.view = view;
    }

    /** Pixels left out above and below the layout. */
    public void setCustomMargins(int top, int bottom) {
        marginTop = top;
        marginBottom = bottom;
    }

    /**
     * An exact spec of (screen height - margins) x percent, e.g. 2000 px with margins 100 and 100
     * and percent 0.5 gives 900 px. Never negative.
     */
    public int makeHeightMeasureSpec(float percent) {
        int screenHeight = view.getResources().getDisplayMetrics().heightPixels;
        int available = Math.max(0, screenHeight - marginTop - marginBottom);
        int height = Math.max(0, Math.round(available * percent));
        return View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
    }
}
