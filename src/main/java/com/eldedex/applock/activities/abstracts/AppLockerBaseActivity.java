package com.eldedex.applock.activities.abstracts;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.syvano.core.BGNBaseActivity;
import com.eldedex.applock.AppClass;

import unnamed.DelayedAction;
import unnamed.SystemUtils;
import unnamed.LocaleHelper;
import unnamed.ThemeColors;
import unnamed.CommonUtils;

/**
 * Base activity that restores state passed in an intent extra, applies locale and theme, registers
 * with AppClass while alive, and decides on pause whether to call onAppLeft.
 */
public abstract class AppLockerBaseActivity extends BGNBaseActivity {
    public boolean leftForSystemUi = false;
    public boolean lockPending = true;

    public final void logRedirectAnalytics() {
        String redirectFrom = CommonUtils.getStringExtra(getIntent(), "redirect_from");
        boolean noRedirect = TextUtils.isEmpty(redirectFrom);
        com.syvano.analytics.Analytics.screenView(getBgnApplication(), getScreenName(), noRedirect);
        if (!noRedirect) {
            com.syvano.analytics.Analytics.event(getBgnApplication(),
                    getScreenName() + "_view")
                    .param("redirect_from", redirectFrom)
                    .send();
        }
    }

    @Override
    public void onFinishing() {
        getApplicationAs(AppClass.class).removeActivity(this);
    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    public final boolean isMainActivity() {
        // Matches by substring, so any class whose simple name contains "MainActivity" counts,
        // including subclasses named that way.
        return getClass().getSimpleName().contains("MainActivity");
    }

    @Override
    public boolean shouldRequestPermissions() {
        return false;
    }

    public boolean skipsContentSetup() {
        return false;
    }

    public void onNavigateBack() {}

    public void unregisterFromApp() {
        getApplicationAs(AppClass.class).removeActivity(this);
    }

    public void setLeftForSystemUi(boolean leftForSystemUi) {
        // Stored so shouldLockOnPause sees it on the next pause; onResume clears it again.
        this.leftForSystemUi = leftForSystemUi;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        onNavigateBack();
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
        // Runs before super.onCreate; the delayed action logs only if lockPending is still set
        // when it fires, and clears it.
        scheduleLockCheck();

        // Check if there's an instance state in the intent
        if (getIntent() != null) {
            Bundle instanceStateBundle = getIntent().getBundleExtra("com.eldedex.applock.SAVE_INSTANCE_STATE");
            // A bundle carried by recreate() replaces the system one. With no such bundle and
            // shouldRestoreSavedState() false (the default), savedInstanceState becomes null, so
            // framework-saved state is dropped.
            if (instanceStateBundle != null || !shouldRestoreSavedState()) {
                savedInstanceState = instanceStateBundle;
            }
        }

        // The theme must be set before super.onCreate so the window and inflated views pick it up.
        ThemeColors.initTheme();
        if (usesAppTheme())
            setTheme(ThemeColors.getThemeRes());

        super.onCreate(savedInstanceState);
        getApplicationAs(AppClass.class).addActivity(this);
    }

    @Override
    public void onDestroy() {
        unregisterFromApp();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) onNavigateBack();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // shouldLockOnPause clears skipNextLockCheck, but short-circuiting means it is only
        // evaluated when isStartingActivity() is false, so the flag survives those pauses.
        if (!isStartingActivity() && shouldLockOnPause()) {
            getBgnApplication().onAppLeft();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        leftForSystemUi = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Re-arms the one-shot check so the next delayed lock check after returning logs again.
        lockPending = true;
    }

    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        // Default false, so the fade requested in recreate() is dropped unless a subclass opts in.
        if (allowsTransitionAnimation()) {
            super.overridePendingTransition(enterAnim, exitAnim);
        }
    }

    // region Save-state logic

    @Override
    public void recreate() {
        // Create the intent for the new activity
        Class<?> activityClass = isMainActivity() ? ThemeColors.getMainActivityClass(this) : this.getClass();
        final Intent intent = new Intent(this, activityClass);

        // Add the instance state bundle to the intent
        Bundle outState = new Bundle();
        // The new instance is started from a fresh intent, so state travels in this extra;
        // onCreate reads the same key, and both must stay equal.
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

    public boolean shouldRestoreSavedState() {
        return false;
    }

    public boolean allowsTransitionAnimation() {
        return false;
    }

    public boolean usesAppTheme() {return true;}

    // endregion

    public boolean consumeLockPending() {
        // Returns true at most once between onStop calls.
        boolean result = lockPending;
        lockPending = false;
        return result;
    }

    public final void scheduleLockCheck() {
        new DelayedAction(this) {
            @Override
            public void onRun() {
                performLockCheck();
            }
        };
    }

    public final void performLockCheck() {
        if (consumeLockPending()) {
            logRedirectAnalytics();
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        if (!skipsContentSetup())
            ThemeColors.applyWindowTheme(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        if (!skipsContentSetup())
            ThemeColors.applyWindowTheme(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        if (!skipsContentSetup())
            ThemeColors.applyWindowTheme(this);
    }

    public boolean skipNextLockCheck = false;

    public void setSkipNextLockCheck(boolean skipNextLockCheck) {
        this.skipNextLockCheck = skipNextLockCheck;
    }

    public boolean shouldLockOnPause() {
        // One-shot: the first pause that reads it clears it and skips onAppLeft.
        if (skipNextLockCheck) {
            skipNextLockCheck = false;
            return false;
        }
        return leftForSystemUi || isLeavingApp() || SystemUtils.shouldLock(this);
    }

    @Override
    public AppClass getBgnApplication() {
        return (AppClass) super.getBgnApplication();
    }

    @Override
    public SharedPreferences getSharedPreferences(String name, int mode) {
        // Every activity resolves preferences through the application object, so all of them share
        // the same files.
        return getBgnApplication().getSharedPreferences(name, mode);
    }


    // ---- Hooks of the lock screens ---------------------------------------------------------------

    /** Runs {@code action} on the main thread when the next frame starts. */
    public final void runOnNextFrame(Runnable action) {
        // The Choreographer belongs to the main thread; callers may be on a background thread.
        runOnUiThread(() -> android.view.Choreographer.getInstance().postFrameCallback(frameTimeNanos -> action.run()));
    }

    /** Whether the screen is going to another screen of the app (or being recreated) right now. */
    public boolean isNavigatingInternally() {
        return this.isStartingActivity() || this.isChangingConfigurations();
    }

    /** Whether leaving this screen should be followed by an ad; lock screens answer for themselves. */
    public boolean shouldShowAdsOnExit() {
        return false;
    }

    /** Whether this screen locks another app (rather than being a screen of this app). */
    public boolean isLockingOtherApp() {
        return false;
    }

    /** Whether leaving this screen is not a leave of the app (see onAppLeft). */
    public boolean shouldIgnoreLeave() {
        return false;
    }
}
