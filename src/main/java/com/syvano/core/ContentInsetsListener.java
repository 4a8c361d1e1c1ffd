/*
 * Reacts to window insets on a view. The first dispatch stores the status bar height on the
 * activity and tells the activity the insets have arrived. It also pads the given view's top when
 * asked, makes the status bar transparent and runs the activity's deferred work. Every dispatch
 * then pads the root view's bottom and passes on the insets with the top part removed.
 */
package com.syvano.core;

import android.graphics.Color;
import android.view.View;
import android.view.WindowInsets;

import utils.ActivityUtils;
import utils.ViewUtils;

class ContentInsetsListener implements View.OnApplyWindowInsetsListener {
    final BGNBaseActivity activity;
    final boolean registerView;
    final View view;
    final View rootView;
    /**
     * Set after the first dispatch, so later dispatches only refresh the bottom padding.
     */
    private boolean applied;

    ContentInsetsListener(BGNBaseActivity activity, boolean registerView, View view, View rootView) {
        this.activity = activity;
        this.registerView = registerView;
        this.view = view;
        this.rootView = rootView;
        applied = false;
    }

    @Override
    public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
        if (!applied) {
            // On first apply, cache the top inset and notify the activity.
            activity.statusBarInset = insets.getSystemWindowInsetTop();
            // statusBarInset is assigned first so that onInsetsApplied and setTopInset both read
            // the new height.
            activity.onInsetsApplied();

            // Add top padding to the view passed.
            if (registerView) {
                activity.insetAppliedKeys.add(ActivityUtils.getViewKey(view));
                ViewUtils.setTopInset(view, activity.statusBarInset);
            }

            // Make status bar transparent.
            activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
            // Run deferred runnables.
            activity.flushDeferredRunnables();
            applied = true;
        }

        // Add bottom padding to the root view.
        ViewUtils.setBottomInset(rootView, insets.getSystemWindowInsetBottom());
        // Zeroing the top means views that get these insets next do not add the status bar gap
        // again; for example, (0, 63, 0, 126) comes out as (0, 0, 0, 126).
        return insets.replaceSystemWindowInsets(insets.getSystemWindowInsetLeft(),
                0,
                insets.getSystemWindowInsetRight(),
                insets.getSystemWindowInsetBottom());
    }
}
