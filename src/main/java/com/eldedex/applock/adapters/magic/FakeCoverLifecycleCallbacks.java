/*
 * Copies the stored fake cover setting back into a FakeCoverViewHolder's switch when the hosting
 * activity resumes after the setup screen. During that copy it raises the holder's
 * isActivatedAutomatically flag. The holder's change listener then still saves the setting and
 * logs it, but does not open the feature-activated screen. After one resume the callback
 * unregisters itself.
 */
package com.eldedex.applock.adapters.magic;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.annotation.NonNull;

import com.syvano.core.BGNBaseActivity;
import com.syvano.core.LifecycleCallbacks;

import unnamed.AppSettings;

/**
 * One-shot callback bound to a single FakeCoverViewHolder and registered on each click of the fake
 * cover card. Every override except onResume (the switch sync) only forwards to the LifecycleCallbacks
 * default, so other lifecycle events behave as if it were not registered.
 */
public class FakeCoverLifecycleCallbacks implements LifecycleCallbacks<BGNBaseActivity> {
    /**
     * Shared state: this class writes the holder's isActivatedAutomatically flag and drives its
     * switch directly.
     */
    public final FakeCoverViewHolder holder;

    public FakeCoverLifecycleCallbacks(FakeCoverViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onDestroy(@NonNull BGNBaseActivity activity) {
        LifecycleCallbacks.super.onDestroy(activity);
    }

    @Override
    public void onActivityResult(@NonNull BGNBaseActivity activity, int requestCode, int resultCode, Intent data) {
        LifecycleCallbacks.super.onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onPause(@NonNull BGNBaseActivity activity) {
        LifecycleCallbacks.super.onPause(activity);
    }

    @Override
    public void onStop(@NonNull BGNBaseActivity activity) {
        LifecycleCallbacks.super.onStop(activity);
    }

    @Override
    public void onCreate(@NonNull BGNBaseActivity activity, Bundle savedInstanceState) {
        LifecycleCallbacks.super.onCreate(activity, savedInstanceState);
    }

    @Override
    public void onStart(@NonNull BGNBaseActivity activity) {
        LifecycleCallbacks.super.onStart(activity);
    }

    @Override
    public void onResume(@NonNull BGNBaseActivity bgnBaseActivity) {
        // Must be raised before setChecked, because the switch listener runs inside that call and
        // reads this flag to tell a sync from a user tap.
        holder.isActivatedAutomatically = true;
        // If the stored value already matches the switch, nothing changes and no listener runs;
        // only a real difference reaches the holder's listener.
        holder.fakeCoverSwitch.setChecked(AppSettings.isFakeCoverEnabled());
        // Lowered right after, so later taps by the user count as manual again.
        holder.isActivatedAutomatically = false;
        // Removing inside onResume means a later resume does nothing; each card click registers a
        // fresh instance.
        bgnBaseActivity.removeLifecycleCallbacks(this);
    }

    @Override
    public void onSaveInstanceState(@NonNull BGNBaseActivity activity, @NonNull Bundle outState) {
        LifecycleCallbacks.super.onSaveInstanceState(activity, outState);
    }

    @Override
    public boolean onKeyEvent(@NonNull BGNBaseActivity activity, @NonNull KeyEvent event) {
        return LifecycleCallbacks.super.onKeyEvent(activity, event);
    }

    @Override
    public void onRequestPermissionsResult(@NonNull BGNBaseActivity activity, int requestCode, @NonNull String[] permission, @NonNull int[] grantResult) {
        LifecycleCallbacks.super.onRequestPermissionsResult(activity, requestCode, permission, grantResult);
    }
}
