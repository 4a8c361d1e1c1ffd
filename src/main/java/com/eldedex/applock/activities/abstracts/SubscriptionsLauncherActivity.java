/*
 * Launcher variant of SubscriptionsBaseActivity that repeats its lifecycle steps on top of the
 * inherited ones. It keeps its own one-shot skip flag, always takes the saved state from the
 * launching intent, and runs the lock test again after the inherited onPause. recreate relaunches
 * through the same intent extra that onCreate reads back.
 */
package com.eldedex.applock.activities.abstracts;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.eldedex.applock.AppClass;

import unnamed.SystemUtils;
import unnamed.LocaleHelper;
import unnamed.PremiumState;
import unnamed.ThemeColors;

public abstract class SubscriptionsLauncherActivity extends SubscriptionsBaseActivity {

    private boolean isMainActivity() {
        return getClass().getSimpleName().contains("MainActivity");
    }

    @Override
    public void onFinishing() {
        super.onFinishing();
        getBgnApplication().removeActivity(this);
    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    @Override
    public AppClass getBgnApplication() {
        return (AppClass) getApplication();
    }

    @Override
    public void unregisterFromApp() {
        getBgnApplication().removeActivity(this);
    }

    @Override
    public boolean shouldLockOnPause() {
        // Uses its own skipNextLockCheck2, so setting the inherited skipNextLockCheck does not
        // exempt a pause in this class.
        if (skipNextLockCheck2) {
            skipNextLockCheck2 = false;
            return false;
        }
        return isLeavingApp() || SystemUtils.shouldLock(this);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (SystemUtils.shouldRecreateOnConfigChange()) {
            recreate();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Take the instance state from the intent whenever there is an intent
        if (getIntent() != null) {
            // When the intent lacks the extra, getBundleExtra gives null, so null replaces the
            // framework-saved state before super.onCreate, which only overrides it when the extra
            // is present.
            savedInstanceState = getIntent().getBundleExtra("com.eldedex.applock.SAVE_INSTANCE_STATE");
        }

        ThemeColors.initTheme();
        setTheme(ThemeColors.getThemeRes());

        super.onCreate(savedInstanceState);
        getBgnApplication().addActivity(this);
    }

    @Override
    public void onDestroy() {
        unregisterFromApp();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

        // super.onPause runs the same test first and calls this class's shouldLockOnPause by
        // dynamic dispatch, so a skipNextLockCheck2 that was true is already cleared when this
        // line evaluates it.
        if (!isStartingActivity() && !PremiumState.INSTANCE.isSubscriptionCheckPending() && shouldLockOnPause()) {
            getBgnApplication().onAppLeft();
        }
    }

    @Override
    public void recreate() {
        // Create the intent for the new activity
        Class<?> activityClass = isMainActivity() ? ThemeColors.getMainActivityClass(this) : this.getClass();
        // Simple names containing MainActivity are relaunched as the class from
        // ThemeColors.getMainActivityClass; the saved state goes in the extra that onCreate reads.
        final Intent intent = new Intent(this, activityClass);

        // Add the instance state bundle to the intent
        Bundle outState = new Bundle();
        onSaveInstanceState(outState);
        intent.putExtra("com.eldedex.applock.SAVE_INSTANCE_STATE", outState);

        // Clear the task so only the new instance remains
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // Launch new instance
        startActivity(intent);

        // Finish & clean up
        finish();

        // Fade between the old and the new instance
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        ThemeColors.applyWindowTheme(this);
    }

    /**
     * One-shot flag read and cleared by this class's shouldLockOnPause; true exempts the next
     * evaluated pause from onAppLeft.
     */
    public boolean skipNextLockCheck2 = false;

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        ThemeColors.applyWindowTheme(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        ThemeColors.applyWindowTheme(this);
    }
}
