package com.eldedex.applock.adapters.magic;

import androidx.annotation.NonNull;

import com.syvano.core.BGNBaseActivity;
import com.syvano.core.LifecycleCallbacks;

import unnamed.AppSettings;

/**
 * Used while the selfie tutorial is open. It removes itself on the first resume, finishing or
 * destroy of that activity (not on stop: the tutorial covers the activity, which stops meanwhile).
 */
public class SelfieLifecycleCallbacks implements LifecycleCallbacks<BGNBaseActivity> {
    public final IntruderSelfieViewHolder holder;
    public final BGNBaseActivity activity;

    public SelfieLifecycleCallbacks(IntruderSelfieViewHolder holder, BGNBaseActivity activity) {
        this.holder = holder;
        this.activity = activity;
    }

    @Override
    public void onDestroy(@NonNull BGNBaseActivity activity) {
        unregister();
    }

    @Override
    public void onFinishing(@NonNull BGNBaseActivity activity) {
        unregister();
    }

    @Override
    public void onResume(@NonNull BGNBaseActivity activity) {
        // Permissions may have been granted in the tutorial, so the switch listener is chosen
        // again.
        holder.handleIntruderSwitch();

        if (AppSettings.hasIntruderSelfiePermissions()) {
            // The flag surrounds setChecked so that restoring the saved value does not open
            // FeatureOpenedActivity.
            holder.isActivatedAutomatically = true;
            holder.intruderSelfieSwitch.setChecked(AppSettings.isIntruderSelfieEnabled());
            holder.isActivatedAutomatically = false;
        }

        unregister();
    }

    /**
     * Removes these callbacks from the activity.
     */
    public final void unregister() {
        activity.removeLifecycleCallbacks(this);
    }
}
