package com.eldedex.applock.adapters.magic;

import androidx.annotation.NonNull;

import com.syvano.core.BGNBaseActivity;

import unnamed.ActivityCallbacks;
import unnamed.AppSettings;

/**
 * Used while the selfie tutorial is open. It removes itself on the first resume, stop or destroy
 * of that activity.
 */
public class SelfieLifecycleCallbacks implements ActivityCallbacks<BGNBaseActivity> {
    public final IntruderSelfieViewHolder holder;
    public final BGNBaseActivity activity;

    public SelfieLifecycleCallbacks(IntruderSelfieViewHolder holder, BGNBaseActivity activity) {
        this.holder = holder;
        this.activity = activity;
    }

    @Override
    public void onActivityDestroyedCleanup(@NonNull BGNBaseActivity activity) {
        unregister();
    }

    @Override
    public void onActivityStoppedCleanup(@NonNull BGNBaseActivity activity) {
        unregister();
    }

    @Override
    public void onActivityResumedSync(@NonNull BGNBaseActivity activity) {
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
