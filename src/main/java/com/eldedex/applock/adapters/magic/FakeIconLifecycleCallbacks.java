package com.eldedex.applock.adapters.magic;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.annotation.NonNull;

import com.syvano.core.BGNBaseActivity;

import unnamed.LifecycleCallbacks;
import unnamed.AppSettings;

/**
 * One-shot callback bound to a single FakeIconViewHolder and registered on each click of the fake
 * icon card. Every override except syncSwitchWithSetting only forwards to the LifecycleCallbacks
 * default, so no other lifecycle event is changed.
 */
public class FakeIconLifecycleCallbacks implements LifecycleCallbacks<BGNBaseActivity> {
    public final FakeIconViewHolder holder;

    public FakeIconLifecycleCallbacks(FakeIconViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onActivityDestroyed(@NonNull BGNBaseActivity activity) {
        LifecycleCallbacks.super.onActivityDestroyed(activity);
    }

    @Override
    public void onActivityResult(@NonNull BGNBaseActivity activity, int requestCode, int resultCode, Intent data) {
        LifecycleCallbacks.super.onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onActivityPaused(@NonNull BGNBaseActivity activity) {
        LifecycleCallbacks.super.onActivityPaused(activity);
    }

    @Override
    public void onActivityStopped(@NonNull BGNBaseActivity activity) {
        LifecycleCallbacks.super.onActivityStopped(activity);
    }

    @Override
    public void onActivityCreated(@NonNull BGNBaseActivity activity, Bundle savedInstanceState) {
        LifecycleCallbacks.super.onActivityCreated(activity, savedInstanceState);
    }

    @Override
    public void onActivityResumed(@NonNull BGNBaseActivity activity) {
        LifecycleCallbacks.super.onActivityResumed(activity);
    }

    @Override
    public void onActivityStarted(@NonNull BGNBaseActivity activity) {
        LifecycleCallbacks.super.onActivityStarted(activity);
    }

    @Override
    public void onMultiWindowModeChanged(@NonNull BGNBaseActivity activity, boolean isInMultiWindowMode) {
        LifecycleCallbacks.super.onMultiWindowModeChanged(activity, isInMultiWindowMode);
    }

    @Override
    public void syncSwitchWithSetting(@NonNull BGNBaseActivity bgnBaseActivity) {
        // The flag brackets setChecked so that a listener call inside it is treated as automatic.
        // Here that does not suppress the "activated" screen; the screen is posted instead, and
        // the name toast and the "visible" toast are skipped. The flag is cleared right after.
        holder.isActivatedAutomatically = true;
        // The switch is on only if the feature is enabled and the mode is non-zero. A mode of 0
        // shows it off even when the setting is enabled.
        holder.fakeIconSwitch.setChecked(AppSettings.isFakeIconEnabled() && AppSettings.getFakeIconMode() != 0);
        holder.isActivatedAutomatically = false;
        // The callback removes itself, so the sync runs at most once per registration.
        bgnBaseActivity.removeLifecycleCallbacks(this);
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull BGNBaseActivity activity, @NonNull Bundle outState) {
        LifecycleCallbacks.super.onActivitySaveInstanceState(activity, outState);
    }

    @Override
    public boolean onActivityKeyEvent(@NonNull BGNBaseActivity activity, @NonNull KeyEvent event) {
        return LifecycleCallbacks.super.onActivityKeyEvent(activity, event);
    }

    @Override
    public void onActivityPostResume(@NonNull BGNBaseActivity activity) {
        LifecycleCallbacks.super.onActivityPostResume(activity);
    }

    @Override
    public void onActivityRequestPermissionsResult(@NonNull BGNBaseActivity activity, int requestCode, @NonNull String[] permission, @NonNull int[] grantResult) {
        LifecycleCallbacks.super.onActivityRequestPermissionsResult(activity, requestCode, permission, grantResult);
    }

    @Override
    public void onActivityPrePause(@NonNull BGNBaseActivity activity) {
        LifecycleCallbacks.super.onActivityPrePause(activity);
    }

    @Override
    public void onActivityPostStop(@NonNull BGNBaseActivity activity) {
        LifecycleCallbacks.super.onActivityPostStop(activity);
    }

    @Override
    public void onActivityPreStart(@NonNull BGNBaseActivity activity) {
        LifecycleCallbacks.super.onActivityPreStart(activity);
    }

    @Override
    public void onActivityPostCreate(@NonNull BGNBaseActivity activity, Bundle savedInstanceState) {
        LifecycleCallbacks.super.onActivityPostCreate(activity, savedInstanceState);
    }

    @Override
    public void onActivityPreResume(@NonNull BGNBaseActivity activity) {
        LifecycleCallbacks.super.onActivityPreResume(activity);
    }

    @Override
    public void onActivityPostSaveInstanceState(@NonNull BGNBaseActivity activity, @NonNull Bundle outState) {
        LifecycleCallbacks.super.onActivityPostSaveInstanceState(activity, outState);
    }

    @Override
    public void onActivityPreStop(@NonNull BGNBaseActivity activity) {
        LifecycleCallbacks.super.onActivityPreStop(activity);
    }
}
