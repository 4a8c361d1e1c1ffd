/*
 * Window-insets listener attached by the View form of setContentViewWithInsets. The first dispatch
 * stores the top inset on the activity, pads and records the given view when trackView is set,
 * makes the status bar transparent and drains the activity's ready queue. Every dispatch pads the
 * root view's bottom and returns the insets with the top consumed.
 */
package com.syvano.core;

import android.graphics.Color;
import android.view.View;
import android.view.WindowInsets;

import unnamed.CommonUtils;
import unnamed.DimensionUtils;

public class SingleViewInsetsListener implements View.OnApplyWindowInsetsListener {
    public final BGNBaseActivity activity;
    public final boolean trackView;
    public final View view;
    public final View rootView;
    public boolean insetsApplied;

    public SingleViewInsetsListener(final BGNBaseActivity activity, final boolean trackView, final View view, final View rootView) {
        this.activity = activity;
        this.trackView = trackView;
        this.view = view;
        this.rootView = rootView;
        this.insetsApplied = false;
    }

    @Override
    public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
        if (!insetsApplied) {
            // Example: a top inset of 24 px and a bottom inset of 48 px give statusBarInset 24,
            // view top padding 24, and root bottom padding 48.
            BGNBaseActivity.setStatusBarInset(activity, insets.getSystemWindowInsetTop());
            activity.onStatusBarInsetApplied();
            if (trackView) {
                BGNBaseActivity.getInsetViewKeys(activity).add(CommonUtils.viewKey(this.view));
                DimensionUtils.setTopPadding(this.view, BGNBaseActivity.readStatusBarInset(activity));
            }
            activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
            BGNBaseActivity.onInsetsApplied(activity);
            insetsApplied = true;
        }
        // Runs on every dispatch, so only the bottom padding tracks later inset changes.
        DimensionUtils.setBottomPadding(this.rootView, insets.getSystemWindowInsetBottom());
        // consume the top inset, it is applied as padding
        return insets.replaceSystemWindowInsets(
                insets.getSystemWindowInsetLeft(), 0,
                insets.getSystemWindowInsetRight(),
                insets.getSystemWindowInsetBottom());
    }
}
