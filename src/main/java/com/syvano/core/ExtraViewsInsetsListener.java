/*
 * Window-insets listener attached by setContentViewWithInsetsAndViews. On its first dispatch it
 * stores the top inset on the activity and pads the content view (when trackView is set) and each
 * view named in extraViewIds with that inset. It also records their keys so trackViewKeys leaves
 * them alone, makes the status bar transparent and drains the activity's ready queue. Every
 * dispatch pads the root view's bottom with the bottom inset and passes on the insets with their
 * top zeroed.
 */
package com.syvano.core;

import android.graphics.Color;
import android.view.View;
import android.view.WindowInsets;

import androidx.annotation.IdRes;

import unnamed.CommonUtils;
import unnamed.DimensionUtils;

public class ExtraViewsInsetsListener implements View.OnApplyWindowInsetsListener {
    public final BGNBaseActivity activity;
    public final boolean trackView;
    public final View view;
    public final @IdRes int[] extraViewIds;
    public final View rootView;
    /**
     * Guards the one-time work. The flag is never reset, so the top padding is set only once for
     * this listener.
     */
    public boolean insetsApplied;

    public ExtraViewsInsetsListener(final BGNBaseActivity activity, final boolean trackView, final View view,
                                    @IdRes int[] extraViewIds, final View rootView) {
        this.activity = activity;
        this.trackView = trackView;
        this.view = view;
        this.extraViewIds = extraViewIds;
        this.rootView = rootView;
        this.insetsApplied = false;
    }

    @Override
    public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
        if (!insetsApplied) {
            // Example: a top inset of 24 px and a bottom inset of 48 px give the view and extra
            // views top padding 24, the root bottom padding 48, and returned insets (left, 0,
            // right, 48).
            BGNBaseActivity.setStatusBarInset(activity, insets.getSystemWindowInsetTop());
            activity.onStatusBarInsetApplied();
            if (trackView) {
                BGNBaseActivity.getInsetViewKeys(activity).add(CommonUtils.viewKey(this.view));
                DimensionUtils.setTopPadding(this.view, BGNBaseActivity.readStatusBarInset(activity));
            }

            for (int extraViewId : extraViewIds) {
                // Looked up in the layout installed by setContentView, which ran before this
                // listener was attached.
                View extraView = activity.findViewById(extraViewId);
                BGNBaseActivity.getInsetViewKeys(activity).add(CommonUtils.viewKey(extraView));
                DimensionUtils.setTopPadding(extraView, BGNBaseActivity.readStatusBarInset(activity));
            }

            activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
            BGNBaseActivity.onInsetsApplied(activity);
            insetsApplied = true;
        }
        // Runs on every dispatch, so the bottom padding follows later inset changes while the top
        // padding keeps its first value.
        DimensionUtils.setBottomPadding(this.rootView, insets.getSystemWindowInsetBottom());
        // consume the top inset, it is applied as padding
        return insets.replaceSystemWindowInsets(
                insets.getSystemWindowInsetLeft(), 0,
                insets.getSystemWindowInsetRight(),
                insets.getSystemWindowInsetBottom());
    }
}
