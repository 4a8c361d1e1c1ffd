/*
 * Handles window insets for an activity's content. The first dispatch caches the top inset on the
 * activity, notifies it, optionally pads and records one view, makes the status bar transparent
 * and flushes deferred runnables. Each dispatch after that applies only the bottom inset to the
 * root view. The insets it returns keep left, right and bottom but drop the top.
 */
package com.syvano.core;

import android.graphics.Color;
import android.view.View;
import android.view.WindowInsets;

import utils.ActivityUtils;
import utils.ViewUtils;

class StatusBarInsetListener implements View.OnApplyWindowInsetsListener {
    final BGNBaseActivity activity;
    final boolean registerView;
    final View view;
    final View rootView;
    /**
     * Keeps the one-time setup from running on repeated inset dispatches.
     */
    private boolean applied;

    StatusBarInsetListener(BGNBaseActivity activity, boolean registerView, View view, View rootView) {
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
            // Runs after the cache is written, so the activity already sees the current
            // statusBarInset.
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
        // Example: a top of 63 and a bottom of 126 give the root a bottom inset of 126 and return
        // the insets with a top of 0.
        return insets.replaceSystemWindowInsets(insets.getSystemWindowInsetLeft(),
                0,
                insets.getSystemWindowInsetRight(),
                insets.getSystemWindowInsetBottom());
    }
}
