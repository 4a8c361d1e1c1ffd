/*
 * Copies the stored fake icon state back into a FakeIconViewHolder's switch when the hosting
 * activity resumes after the icon selection screen, then unregisters itself. While copying, it
 * raises the holder's isActivatedAutomatically flag. That flag makes FakeIconCheckedListener skip
 * its toasts and post the feature-activated screen instead of starting it directly.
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
 * One-shot callback bound to a single FakeIconViewHolder and registered on each click of the fake
 * icon card. Every override except onResume (the switch sync) only forwards to the LifecycleCallbacks
 * default, so no other lifecycle event is changed.
 */
public class FakeIconLifecycleCallbacks implements LifecycleCallbacks<BGNBaseActivity> {
    public final FakeIconViewHolder holder;

    public FakeIconLifecycleCallbacks(FakeIconViewHolder holder) {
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
        // Raised before setChecked because the switch listener runs inside that call and reads the
        // flag.
        holder.isActivatedAutomatically = true;
        // The switch is on only when the feature is enabled and an icon type is chosen, so enabled
        // with type 0 shows off. A change from off to on runs FakeIconCheckedListener, which then
        // finds a non-zero type and saves and applies the icon; an unchanged value fires no
        // listener.
        holder.fakeIconSwitch.setChecked(AppSettings.isFakeIconEnabled() && AppSettings.getFakeIconType() != 0);
        holder.isActivatedAutomatically = false;
        // Each card click adds a new instance, so removing it here keeps one registration per
        // visit to the selection screen.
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
