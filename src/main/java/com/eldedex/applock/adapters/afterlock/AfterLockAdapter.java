/*
 * Adapter for a list whose first row is a header, which switches the light-status-bar system UI
 * flag as that header scrolls away. On API 23 or later, attaching posts the header's flag and
 * registers a scroll listener. That flag is the inverse of the theme default. On each scroll the
 * listener finds the view at adapter position 0 and measures its window Y. Once the header passes
 * a threshold, it posts either the theme default or the header flag. The listener's cached views
 * and state live in a field, so they persist across detach and reattach.
 */
package com.eldedex.applock.adapters.afterlock;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.eldedex.applock.adapters.core.GeneralAdapter;

import java.util.List;

import tellh.com.stickyheaderview_rv.adapter.DataBean;

import unnamed.DimensionUtils;
import unnamed.OptionalValue;
import unnamed.ThemeColors;

public class AfterLockAdapter extends GeneralAdapter {
    /**
     * Status bar height in pixels from the caller, used for the scroll threshold here and read by
     * the header holder for its top padding.
     */
    private final int statusBarHeight;

    private final RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        private final int[] locationInWindow = new int[2];
        private View headerView = null;
        private View rootView = null;
        // True once the header flag has been posted; it starts true only in the light theme, so in
        // the dark theme the first scroll with the header in view posts the header flag again.
        private boolean isStatusIconsLight = !ThemeColors.isDarkTheme();

        // Sets the theme's own flag: added (dark icons) in the light theme, cleared (light icons)
        // in the dark theme; applyStatusIcons below does the inverse for while the header is in
        // view.
        private void restoreStatusIcons() {
            if (ThemeColors.isDarkTheme()) {
                DimensionUtils.clearSystemUiFlags(rootView, View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                DimensionUtils.addSystemUiFlags(rootView, View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }

        private void applyStatusIcons() {
            if (ThemeColors.isDarkTheme()) {
                DimensionUtils.addSystemUiFlags(rootView, View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                DimensionUtils.clearSystemUiFlags(rootView, View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            if (rootView == null) {
                rootView = recyclerView.getRootView();
            }

            // Looked up once and cached; while position 0 has no laid-out holder it stays null and
            // the scroll is ignored.
            if (headerView == null) {
                headerView = OptionalValue.ofNullable(getViewHolderAtPosition(0))
                        .map(holder -> holder.itemView).orElse(null);
            }

            if (headerView == null) {
                return;
            }

            if (ViewCompat.isAttachedToWindow(headerView)) {
                headerView.getLocationInWindow(locationInWindow);
            } else {
                // A detached header counts as scrolled far out of view
                locationInWindow[1] = 1_000_000;
            }

            // For example, a 600 px header with an 80 px status bar gives 600 - 40 = 560, so the
            // theme flag returns once the header's top is 560 px or more above or below the window
            // top.
            int yHeight = headerView.getHeight() - statusBarHeight / 2;
            // Each branch posts only when the state flips, so a run of scroll events posts a flag
            // once.
            if (isStatusIconsLight && Math.abs(locationInWindow[1]) >= yHeight) {
                // Posted to the root view, so the flag changes after this scroll callback has
                // returned.
                rootView.post(this::restoreStatusIcons);
                isStatusIconsLight = false;
            } else if (!isStatusIconsLight && Math.abs(locationInWindow[1]) <= yHeight) {
                rootView.post(this::applyStatusIcons);
                isStatusIconsLight = true;
            }
        }
    };

    public AfterLockAdapter(List<? extends DataBean> list, int statusBarHeight) {
        super(list);
        this.statusBarHeight = statusBarHeight;
    }

    /**
     * Returns null when the adapter has no recyclerView or no holder is laid out at pos.
     */
    private RecyclerView.ViewHolder getViewHolderAtPosition(int pos) {
        if (recyclerView != null) {
            return recyclerView.findViewHolderForAdapterPosition(pos);
        }

        return null;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Both themes get an initial flag for the header and the listener that switches it
            // once the header scrolls away.
            if (!ThemeColors.isDarkTheme()) {
                recyclerView.getRootView().post(() -> DimensionUtils.clearSystemUiFlags(recyclerView.getRootView(), View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR));
                recyclerView.addOnScrollListener(onScrollListener);
            } else {
                recyclerView.getRootView().post(() -> DimensionUtils.addSystemUiFlags(recyclerView.getRootView(), View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR));
                recyclerView.addOnScrollListener(onScrollListener);
            }
        }
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Stops a detached RecyclerView from toggling flags; the listener keeps its cached views
        // for a later attach.
        recyclerView.removeOnScrollListener(onScrollListener);
    }

    public int getStatusBarHeight() {
        return statusBarHeight;
    }
}
