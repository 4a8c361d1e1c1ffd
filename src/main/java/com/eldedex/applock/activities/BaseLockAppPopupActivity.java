/*
 * Shows lock-app popups in a transparent activity. launch starts it with an app name in extra "a",
 * and onCreate and onNewIntent each add one DialogLockAppPopup for that name unless one is already
 * shown. shownAppNames keeps repeated launches for the same app from stacking popups. Close,
 * unlock and Back all go through removeFragment, which removes the popup; when it is the last
 * counted fragment, it clears the names and, for a BGNAsyncBaseFragment, finishes the activity
 * once that fragment is destroyed. Lifecycle steps keep re-applying the same fade pair.
 */
package com.eldedex.applock.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.eldedex.applock.R;
import com.eldedex.applock.activities.abstracts.AppLockerBaseActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.eldedex.applock.dialogs.DialogLockAppPopup;
import unnamed.ActivityUtils;
import unnamed.DebugFlags;
import com.bumptech.glide.manager.SupportRequestManagerFragment;
import unnamed.OptionalValue;
import com.syvano.core.async.BGNAsyncBaseFragment;
import com.syvano.core.LifecycleCallbacks;
import unnamed.LockPopupListener;
import unnamed.ToastUtils;
import unnamed.CommonUtils;

/**
 * Shows one DialogLockAppPopup per app name. The activity finishes once the last fragment that is not
 * Glide's request-manager fragment is removed.
 */
public class BaseLockAppPopupActivity extends AppLockerBaseActivity
        implements LockPopupListener {
    /**
     * Names that currently have a popup added. A name is dropped only after its removal commits,
     * and the set is cleared when the last popup goes.
     */
    public final Set<String> shownAppNames = new HashSet<>();

    private void applyFadeIn() {
        overridePendingTransition(R.anim.fade_in_2, R.anim.fade_out);
    }

    public static void launch(Context caller, @NonNull String appName) {
        // The API 26 flag picks the subclass, and NEW_TASK is added for callers that are not
        // Activities. Any failure to start is swallowed.
        Class activityToLaunchClass = DebugFlags.IS_SDK_26 ?
                LockAppPopupActivityV26.class : LockAppPopupActivity.class;
        try {
            caller.startActivity(new Intent(caller, activityToLaunchClass)
                    .addFlags((caller instanceof Activity ? 0 : Intent.FLAG_ACTIVITY_NEW_TASK))
                    .putExtra("a", appName));
        } catch (Exception e) {
            // Ignored
        }
    }

    @Override
    public boolean skipsContentSetup() {
        return true;
    }

    public final void removeFragment(Fragment fragment, String appName) {
        // Finish the activity if the fragment is the only fragment on screen or if contains only ignored fragments
        List<Fragment> fragmentList = new ArrayList<>(getSupportFragmentManager().getFragments());
        // Works on a copy of the list with Glide request-manager fragments filtered out, so they
        // are not counted.
        CommonUtils.filter(fragmentList, iFragment -> !(iFragment instanceof SupportRequestManagerFragment));
        // A fragment no longer listed is ignored, so closing the same popup twice does nothing
        // more. Example: with two popups, closing one removes it and its name; closing the other
        // then takes the size-1 branch.
        if (fragmentList.contains(fragment)) {
            int remainingFragments = fragmentList.size();
            if (remainingFragments == 1) {
                this.shownAppNames.clear();

                if (fragment instanceof BGNAsyncBaseFragment) {
                    BGNAsyncBaseFragment cpFragment = (BGNAsyncBaseFragment) fragment;
                    // The callback is added before the removal is committed, so finish waits until
                    // the fragment is destroyed.
                    cpFragment.addLifecycleCallbacks(new LifecycleCallbacks<BGNAsyncBaseFragment>() {
                        @Override
                        public void onDestroy(@NonNull BGNAsyncBaseFragment fragment2) {
                            LifecycleCallbacks.super.onDestroy(fragment2);
                            BaseLockAppPopupActivity.this.finish();
                        }
                    });
                }

                getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.anim.fade_in_short, R.anim.fade_out_short, R.anim.fade_in_short, R.anim.fade_out_short)
                        .remove(fragment)
                        .commitAllowingStateLoss();
            } else {
                try {
                    getSupportFragmentManager()
                            .beginTransaction()
                            .setCustomAnimations(R.anim.fade_in_short, R.anim.fade_out_short, R.anim.fade_in_short, R.anim.fade_out_short)
                            .remove(fragment)
                            .commitAllowingStateLoss();

                    // Reached only if the commit did not throw, so a failed removal keeps blocking
                    // a duplicate popup for that name.
                    this.shownAppNames.remove(appName);
                } catch (Exception e) {
                    // Ignored
                }
            }
        }
    }

    public final void showFragmentFromIntent(Intent intent) {
        // A missing intent, a missing extra or an empty extra yields null, and nothing is added.
        String appName = OptionalValue.of(intent)
                .map(i -> i.getStringExtra("a"))
                .map(s -> s.isEmpty() ? null : s)
                .orElse(null);
        if (appName != null && !this.shownAppNames.contains(appName)) {
            // The tag joins the class name and app name, so each app's popup has its own tag.
            getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.fade_in_short, R.anim.fade_out_short, R.anim.fade_in_short, R.anim.fade_out_short)
                    .add(R.id.content, new DialogLockAppPopup().setPackageName(appName), DialogLockAppPopup.class.getName() + "_" + appName)
                    .commit();

            this.shownAppNames.add(appName);
        }
    }

    @Override
    public void onFinishing() {
        super.onFinishing();
        try {
            // commitAllowingStateLoss lets this run even after state has been saved, and any error
            // is ignored.
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
            }
        } catch (Exception e) {
            // Ignored
        }
    }

    @Override
    public void onFragmentClosed(Fragment fragment, String appName) {
        removeFragment(fragment, appName);
    }

    @Override
    public void onAppUnlocked(Fragment fragment, String appName, String fullAppName) {
        // Toasts the full app name through locked_app_formatted, then removes the popup the same
        // way a close does.
        ToastUtils.makeText(getApplicationContext(),
                getString(R.string.locked_app_formatted, fullAppName), Toast.LENGTH_SHORT).show();
        removeFragment(fragment, appName);
    }

    @Override
    public void onBackPressed() {
        // Back never calls super. It only removes an added DialogLockAppPopup, and the activity
        // closes through removeFragment.
        CommonUtils.anyMatch(getSupportFragmentManager().getFragments(), fragment -> {
            if (fragment instanceof DialogLockAppPopup && fragment.isAdded()) {
                removeFragment(fragment, ((DialogLockAppPopup) fragment).getPackageName());
                return true;
            }
            return false;
        });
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
    public void onCreate(@Nullable Bundle savedInstanceState) {
        applyFadeIn();

        super.onCreate(savedInstanceState);

        setContentViewWithInsets(R.layout.activity_lock_app_popup, false);

        View content = findViewById(R.id.content);

        // Make status and navigation bars transparent and move the content id to the decor view
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().setNavigationBarColor(Color.TRANSPARENT);
        getWindow().getDecorView().setId(R.id.content);

        // The original content view gives up the id so that only the decor view carries
        // R.id.content when showFragmentFromIntent adds a popup to it.
        if (content != null && content != getWindow().getDecorView()) {
            content.setId(View.NO_ID);
        }

        showFragmentFromIntent(getIntent());

        // The callback finishes the activity whatever flag it passes.
        ActivityUtils.attachCallback(this, z -> finish());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent delivered to this instance adds a popup for its app, so popups for several
        // apps can be shown together.
        showFragmentFromIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        applyFadeIn();
    }

    @Override
    public void onRestart() {
        // The fade is set before and after super here and in onStart, and after super in onPause
        // and onStop.
        applyFadeIn();
        super.onRestart();
        applyFadeIn();
    }

    @Override
    public void onStart() {
        applyFadeIn();
        super.onStart();
        applyFadeIn();
    }

    @Override
    public void onStop() {
        super.onStop();
        applyFadeIn();
    }

    @Override
    public boolean usesAppTheme() {
        return false;
    }
}
