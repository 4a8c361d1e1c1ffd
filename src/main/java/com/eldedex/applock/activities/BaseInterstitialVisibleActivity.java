/*
 * Hosts an interstitial screen opened from the lock screen. launch records a start time and builds
 * an intent with the mode under extra "a" and the fade flag under "b"; onCreate reads these back,
 * restores saved flags, drops a stale launch and then registers the command bus. LOCK_POPUP mode
 * sends a begin-transition command carrying a token, while every other mode asks the lock to fade
 * away. The bus can later show the InterstitialFragment or finish on home. The end-transition
 * command goes out at most once per instance, from finish or from a destroy that is not a
 * configuration change.
 */
package com.eldedex.applock.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.eldedex.applock.R;
import com.eldedex.applock.activities.abstracts.AppLockerBaseActivity;
import com.eldedex.applock.fragments.InterstitialFragment;

import java.util.UUID;

import unnamed.CommandBus;
import unnamed.CommonUtils;
import unnamed.LockMode;
import unnamed.AdManager;
import unnamed.ThemeColors;

public class BaseInterstitialVisibleActivity extends AppLockerBaseActivity {

    /**
     * Elapsed-realtime stamp of the last launch call, shared by every instance. onCreate treats a
     * fresh instance created more than 1250 ms after it as stale, and finish resets it to 0 so the
     * check is skipped.
     */
    public static long launchTimestamp;

    public LockMode launchMode = LockMode.SUGGESTIONS;
    public CommandBus commandBus;
    public FrameLayout fragmentContainer;

    /**
     * Identifies one lock-popup transition. The same value goes with the begin and end commands
     * and is saved across recreation so the pair matches.
     */
    public String lockPopupToken;

    public boolean hasSavedState = false;
    /**
     * Set once an InterstitialFragment has been committed and saved as isAdShown, so a recreated
     * screen adds another only in the LOCK_POPUP case that showFragment allows.
     */
    public boolean adShown = false;
    public boolean shouldShowFragment = false;
    public boolean fragmentInitialized = false;
    public boolean useFadeTransition = false;
    public boolean wasRestarted = false;
    /**
     * Back is ignored until this is true. It is set by markTransitionDone and saved as isFinished.
     */
    public boolean finishRequested = false;
    public boolean endTransitionSent = false;

    public static Class<? extends BaseInterstitialVisibleActivity> getActivityClass() {
        // API 26 exactly gets its own subclass; every other level uses
        // InterstitialVisibleActivity.
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.O ? InterstitialVisibleActivityV26.class : InterstitialVisibleActivity.class;
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            launchMode = LockMode.fromOrdinal(intent.getIntExtra("a", LockMode.SUGGESTIONS.ordinal()));
            // Only these three modes show the fragment from init. Any other mode waits for the
            // show command.
            shouldShowFragment = launchMode == LockMode.SUGGESTIONS || launchMode == LockMode.GET_PREMIUM || launchMode == LockMode.LOCK_POPUP;
            useFadeTransition = intent.getBooleanExtra("b", false);
            // adShown is restored before this point only for LOCK_POPUP launches, so other modes
            // preload every time they are created.
            if(!adShown) {
                AdManager.preload(this, launchMode.getKey());
            }
        }
    }

    private void restoreState(@Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Any non-null bundle counts, which makes init show the fragment again after
            // recreation.
            hasSavedState = true;
            adShown = savedInstanceState.getBoolean("isAdShown", false);
            finishRequested = savedInstanceState.getBoolean("isFinished", false);
            lockPopupToken = savedInstanceState.getString("lockPopupTransitionToken");
        }
    }

    public static void launch(final Context context, final LockMode lockMode, final boolean skipAnimation) {
        CommonUtils.runOnMainThread(() -> {
            Intent intent = new Intent(context, getActivityClass())
                    .putExtra("redirect_from", "lock_screen")
                    .putExtra("a", lockMode.ordinal())
                    .putExtra("b", skipAnimation)
                    .addFlags((context instanceof Activity ? 0 : Intent.FLAG_ACTIVITY_NEW_TASK));
            // When the flag is false the system animation is suppressed; when true, the same value
            // arrives as useFadeTransition and applyTransition plays fades instead.
            if (!skipAnimation) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            }
            // Stamped just before starting so onCreate can measure the delay.
            launchTimestamp = SystemClock.elapsedRealtime();
            context.startActivity(intent);
        });
    }

    public void markTransitionDone() {
        useFadeTransition = true;
        finishRequested = true;
    }

    @Override
    public String getScreenName() {
        if (launchMode == LockMode.GET_PREMIUM) {
            return "premium_page";
        } else {
            return super.getScreenName();
        }
    }

    public final void sendEndTransition() {
        // Only a screen that began a transition holds a token, so other modes send nothing. The
        // flag stops finish and onDestroy from both sending it.
        if (!endTransitionSent && lockPopupToken != null) {
            endTransitionSent = true;
            CommandBus.sendWithValue(this, "COMMAND_END_LOCK_POPUP_INTERSTITIAL_TRANSITION", lockPopupToken);
        }
    }

    public final void showFragment() {
        // Runs once per instance, whether it is called from init or from the show command. The
        // layout is set only here.
        if (!fragmentInitialized) {
            setContentViewWithInsets(R.layout.activity_lock_suggestions, false);

            fragmentContainer = findViewById(R.id.fragmentContainer);

            ThemeColors.applyWindowTheme(this);

            // Needs LOCK_POPUP mode and a null result from the lookup by the InterstitialFragment
            // tag.
            boolean shouldAnimateIn = launchMode == LockMode.LOCK_POPUP
                    && getSupportFragmentManager().findFragmentByTag(InterstitialFragment.class.getName()) == null;

            // Adds a fragment when none has been shown, or in LOCK_POPUP when none is attached
            // under the tag. Example: a recreated LOCK_POPUP screen with isAdShown true and no
            // tagged fragment adds one and plays animateIn; if the fragment is still attached,
            // nothing is added.
            if (!adShown || shouldAnimateIn) {
                FragmentTransaction t = getSupportFragmentManager().beginTransaction();
                t.setTransition(FragmentTransaction.TRANSIT_NONE);
                InterstitialFragment fragment = new InterstitialFragment().setShowMode(launchMode);
                if (shouldAnimateIn && hasSavedState && adShown) {
                    fragment.animateIn();
                }
                t.replace(fragmentContainer.getId(), fragment, InterstitialFragment.class.getName());
                t.commit();
                // Saved by onSaveInstanceState so a recreated screen knows a fragment was already
                // shown.
                adShown = true;
            }

            fragmentInitialized = true;
        }
    }

    public final void applyTransition() {
        // No animation unless fading. Otherwise a different fade-in is used when the screen came
        // back through onRestart. onStart and onResume apply it both before and after super.
        if (!useFadeTransition) {
            // No animation will be used
            overridePendingTransition(0, 0);
        } else if (!wasRestarted) {
            overridePendingTransition(R.anim.fade_in_after_lock, R.anim.fade_out);
        } else {
            overridePendingTransition(R.anim.fade_in_3, R.anim.fade_out);
        }
    }

    public final void beginLockPopupTransition() {
        // Reuses a restored token so the begin command after recreation matches the earlier one. A
        // missing or empty token is replaced by a random UUID.
        if (lockPopupToken == null || lockPopupToken.isEmpty()) {
            lockPopupToken = UUID.randomUUID().toString();
        }
        CommandBus.sendWithValue(this, "COMMAND_BEGIN_LOCK_POPUP_INTERSTITIAL_TRANSITION", lockPopupToken);
    }

    @Override
    public void finish() {
        // Ends the popup transition first; clearing launchTimestamp afterwards keeps a later
        // onCreate from being treated as stale.
        sendEndTransition();
        super.finish();
        launchTimestamp = 0;
        if (useFadeTransition) {
            overridePendingTransition(R.anim.fade_in_2, R.anim.fade_out);
        }
    }

    public final void init() {
        commandBus = new CommandBus(this)
                .on("COMMAND_SHOW_INTERSTITIAL_AFTER_OVERLAY", this::showFragment)
                .on("COMMAND_HOME_DETECTED", this::finish);
        commandBus.register();
        // Example: SUGGESTIONS on a fresh start shows at once. After recreation with isAdShown
        // true it still calls showFragment because hasSavedState is true, but that only sets the
        // layout and adds no fragment.
        if (shouldShowFragment && (!adShown || launchMode == LockMode.LOCK_POPUP || hasSavedState)) {
            showFragment();
        }
    }

    @Override
    public boolean skipsContentSetup() {
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back does nothing until finishRequested is set.
        if(finishRequested) {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        ThemeColors.applyWindowTheme(this);

        int orientation = newConfig.orientation;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Bundle finalSavedInstanceState = savedInstanceState;
        // For LOCK_POPUP launches, a bundle stored in the intent replaces the system one, and
        // super receives it too.
        if(shouldRestoreSavedState()) {
            Bundle intentSavedInstanceState = getIntent().getBundleExtra("com.eldedex.applock.SAVE_INSTANCE_STATE");
            if (intentSavedInstanceState != null) {
                finalSavedInstanceState = intentSavedInstanceState;
            }
        }
        super.onCreate(finalSavedInstanceState);
        if(shouldRestoreSavedState()) {
            restoreState(finalSavedInstanceState);
        }
        readIntentExtras();

        // Only fresh starts are checked. Example: launched at 10,000 ms and created at 11,300 ms
        // exceeds 11,250, so the screen closes without animation and sends no command.
        if (finalSavedInstanceState == null &&
                launchTimestamp != 0 &&
                SystemClock.elapsedRealtime() > launchTimestamp + 1250) {
            finish();
            overridePendingTransition(0, 0);
            return;
        }

        // LOCK_POPUP restores state before beginning so a saved token is reused; other modes send
        // the fade-away command and then restore.
        if (launchMode == LockMode.LOCK_POPUP) {
            restoreState(finalSavedInstanceState);
            beginLockPopupTransition();
        } else {
            CommandBus.send(this, "COMMAND_REMOVE_LOCK_WITH_ALPHA_TRANSITION");
            restoreState(finalSavedInstanceState);
        }

        init();
    }

    @Override
    public void onDestroy() {
        // A configuration change recreates the screen, so the transition is not ended then.
        if (!isChangingConfigurations()) {
            sendEndTransition();
        }
        if (commandBus != null) {
            commandBus.unregister();
        }
        super.onDestroy();
    }

    @Override
    public void onRestart() {
        // Switches applyTransition to its other fade-in and lets onStart resume fragment
        // animation.
        wasRestarted = true;
        super.onRestart();
    }

    @Override
    public void onResume() {
        applyTransition();
        super.onResume();
        applyTransition();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isAdShown", adShown);
        outState.putBoolean("isFinished", finishRequested);
        // Written only when present, so restoreState reads null otherwise.
        if (lockPopupToken != null) {
            outState.putString("lockPopupTransitionToken", lockPopupToken);
        }
    }

    @Override
    public void onStart() {
        applyTransition();
        super.onStart();
        applyTransition();
        // After a restart, non-popup modes resume each InterstitialFragment's animation once
        // resumed, if the fragment is still alive.
        if (wasRestarted && launchMode != LockMode.LOCK_POPUP) {
            CommonUtils.forEachOfType(getSupportFragmentManager().getFragments(),
                InterstitialFragment.class, fragment -> {
                runOrDeferUntilResumed(() -> {
                        if (fragment.isAlive()) {
                            fragment.resumeAnimation();
                        }
                });
            });
        }
    }

    @Override
    public boolean shouldLockOnPause() {
        return false;
    }

    @Override
    public boolean allowsTransitionAnimation() {
        return true;
    }

    @Override
    public boolean shouldRestoreSavedState() {
        // True only when extra "a" holds the LOCK_POPUP ordinal. It decides whether onCreate uses
        // the intent bundle and restores state before reading extras.
        return getIntent() != null &&
               getIntent().getIntExtra("a", LockMode.SUGGESTIONS.ordinal()) == LockMode.LOCK_POPUP.ordinal();
    }

    @Override
    public boolean usesAppTheme() {
        return false;
    }

    public void runSafely(Runnable runnable) {
        CommonUtils.runSafely(runnable);
    }
}
