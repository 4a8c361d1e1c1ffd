package com.syvano.core;

import android.graphics.Color;
import android.view.View;
import android.view.WindowInsets;

import utils.ActivityUtils;
import utils.ViewUtils;

/**
 * Same as StatusBarInsetListener, but it also pads the child views whose ids were passed in.
 */
class InsetsWithIdsListener implements View.OnApplyWindowInsetsListener {
    final BGNBaseActivity activity;
    final boolean registerView;
    final View view;
    final int[] ids;
    final View rootView;
    private boolean applied;

    InsetsWithIdsListener(BGNBaseActivity activity, boolean registerView, View view, int[] ids, View rootView) {
        this.activity = activity;
        this.registerView = registerView;
        this.view = view;
        this.ids = ids;
        this.rootView = rootView;
        applied = false;
    }

    @Override
    public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
        // Runs once per listener. statusBarInset is stored before onInsetsApplied, so overrides
        // see the new value.
        if (!applied) {
            // On first apply, cache the top inset and notify the activity.
            activity.statusBarInset = insets.getSystemWindowInsetTop();
            activity.onInsetsApplied();

            // Add top padding to the view passed.
            if (registerView) {
                activity.insetAppliedKeys.add(ActivityUtils.getViewKey(view));
                ViewUtils.setTopInset(view, activity.statusBarInset);
            }

            // Add top padding to the views with the given ids.
            for (int id : ids) {
                View childView = activity.findViewById(id);
                // The key is recorded so that applyInsetsToViewsDeferred skips this view later.
                activity.insetAppliedKeys.add(ActivityUtils.getViewKey(childView));
                ViewUtils.setTopInset(childView, activity.statusBarInset);
            }

            // Make status bar transparent.
            activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
            // Run deferred runnables.
            activity.flushDeferredRunnables();
            applied = true;
        }

        // Add bottom padding to the root view.
        ViewUtils.setBottomInset(rootView, insets.getSystemWindowInsetBottom());
        // Consumes the top inset so nested views are not padded twice. (0, 63, 0, 126) becomes (0,
        // 0, 0, 126).
        return insets.replaceSystemWindowInsets(insets.getSystemWindowInsetLeft(),
                0,
                insets.getSystemWindowInsetRight(),
                insets.getSystemWindowInsetBottom());
    }
}
