/*
 * Runs a boost animation and then its result screen. start passes a boost type in extra "a" and
 * the starting screen's name in "b"; onCreate and onNewIntent check both, put a BoostFragment in
 * the container and log a per-type analytics event. switchToFinalStateWhenResumed later swaps in a
 * TaskResultFragment. inFinalState, saved across recreation, keeps a recreated activity from
 * adding the boost again. A configuration change before the final state finishes the activity, and
 * every finish ends with the same fade pair.
 */
package com.eldedex.applock.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.syvano.analytics.Analytics;
import com.syvano.core.BGNBaseActivity;
import com.eldedex.applock.AppClass;
import com.eldedex.applock.R;
import com.eldedex.applock.fragments.BoostFragment;
import com.eldedex.applock.fragments.TaskResultFragment;

import java.util.Random;

import unnamed.ActivityUtils;
import unnamed.AdUnitIds;
import unnamed.ThemeColors;
import unnamed.CommonUtils;

public class BoostActivity extends BGNBaseActivity {

    /**
     * Title pool for the result screen; one is drawn at random each time the final state is
     * entered.
     */
    public static final int[] completeMessages = new int[]{R.string.superb,
            R.string.good_job,
            R.string.excellent,
            R.string.wonderful,
            R.string.magnificent,
            R.string.great,
            R.string.exceptional,
            R.string.perfect};

    public static final int[] startMessages = new int[]{R.string.pretty_good_start,
            R.string.today_is_another_great_day,
            R.string.keep_going,
            R.string.its_going_well};

    /**
     * Set just before the result fragment is committed. It blocks a second swap and is saved as
     * isInFinalState.
     */
    public boolean inFinalState = false;
    /**
     * Start screen of the current boost, saved as boostCompleteScreenName.
     */
    public String boostScreenName;

    /**
     * Opens the boost of the type (1 CPU, 2 battery, 3 RAM); {@code startScreen} names the screen
     * it was started from.
     */
    public static void start(Activity activity, int boostType, String startScreen) {
        activity.startActivity(new Intent(activity, BoostActivity.class)
                .putExtra("a", boostType)
                .putExtra("b", startScreen));
        activity.overridePendingTransition(R.anim.fade_in_2, R.anim.fade_out);
    }

    /**
     * Replaces the boost with its result screen once the activity is resumed: a title from
     * completeMessages and a line from startMessages, picked at random, with the result screens'
     * ad unit.
     */
    public void switchToFinalStateWhenResumed(int boostType) {
        runOrDeferUntilResumed(() -> {
            // The deferred work can run after finishing has begun or after an earlier swap, so
            // both cases return early.
            if (inFinalState || isFinishing()) return;
            inFinalState = true;

            Random random = new Random();
            String title = getString(completeMessages[random.nextInt(completeMessages.length)]);
            String text = getString(startMessages[random.nextInt(startMessages.length)]);
            AppClass app = getApplicationAs(AppClass.class);
            // Banner unit when the app enables banner ads. If ads are off or the application is
            // not an AppClass, the native unit is used.
            String adUnit = app != null && app.isBannerAdEnabled() ? AdUnitIds.banner() : AdUnitIds.nativeUnitId();

            getSupportFragmentManager()
                    .beginTransaction()
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                    .replace(R.id.fragmentContainer, TaskResultFragment.create(boostType, title, text, adUnit),
                            TaskResultFragment.class.getName())
                    .commitAllowingStateLoss();
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // -1 marks a missing type.
        int boostType = getIntent().getIntExtra("a", -1);
        String boostStartScreen = CommonUtils.getStringExtra(getIntent(), "b");


        // A missing type or an empty start screen finishes before any content is set.
        if (boostType == -1 || boostStartScreen.isEmpty()) {
            finish();
            return;
        }

        if (savedInstanceState != null) {
            inFinalState = savedInstanceState.getBoolean("isInFinalState", false);
            boostScreenName = savedInstanceState.getString("boostCompleteScreenName", "");
        }


        setContentViewWithInsets(R.layout.activity_boost, false);
        if (getWindow() != null)
            getWindow().setBackgroundDrawable(new ColorDrawable(ThemeColors.getBackgroundColor()));

        // In the final state the boost fragment is not added again.
        if (!inFinalState) {
            showBoostFragment(boostType, boostStartScreen);
        }

        // The callback finishes through onBoostFinished, which ignores its flag.
        ActivityUtils.attachCallback(this, this::onBoostFinished);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean("isInFinalState", inFinalState);
        outState.putString("boostCompleteScreenName", boostScreenName);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null)
            handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        int boostType = intent.getIntExtra("a", -1);
        String boostStartScreen = CommonUtils.getStringExtra(intent, "b");

        // Same check as onCreate. A valid intent replaces the shown fragment with a new boost and
        // leaves inFinalState as it is.
        if (boostType == -1 || boostStartScreen.isEmpty()) {
            finish();
            return;
        }

        showBoostFragment(boostType, boostStartScreen);
    }

    public final void showBoostFragment(int boostType, String boostStartScreen) {
        getSupportFragmentManager()
                .beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .replace(R.id.fragmentContainer, new BoostFragment()
                                .setAnimationType(boostType)
                        , BoostFragment.class.getName())
                .commit();

        // Types outside 1 to 3 still show the fragment but send no event.
        switch (boostType) {
            case 1:
                Analytics.event(this, "cpu_cool_down_use")
                        .param("place", boostStartScreen)
                        .send();
                break;
            case 2:
                Analytics.event(this, "battery_optimize_use")
                        .param("place", boostStartScreen)
                        .send();
                break;
            case 3:
                Analytics.event(this, "ram_boost_use")
                        .param("place", boostStartScreen)
                        .send();
                break;
        }

        boostScreenName = boostStartScreen;
    }

    public void onBoostFinished(boolean swipeToDismiss) {
        finish();
    }

    public void runSafely(Runnable runnable) {
        CommonUtils.runSafely(runnable);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fade_in_2, R.anim.fade_out);
    }

    @Override
    public void onStop() {
        // A configuration change before the final state finishes instead of recreating mid-boost.
        // onPause runs the same check.
        if (!inFinalState && isChangingConfigurations())
            finish();

        if (isFinishing())
            overridePendingTransition(R.anim.fade_in_2, R.anim.fade_out);

        super.onStop();
    }

    @Override
    public void onPause() {
        if (!inFinalState && isChangingConfigurations())
            finish();

        super.onPause();

        if (isFinishing())
            overridePendingTransition(R.anim.fade_in_2, R.anim.fade_out);
    }

    @Override
    public void finish() {
        super.finish();

        // Every finish, including the early ones in onCreate and handleIntent, ends with this fade
        // pair.
        overridePendingTransition(R.anim.fade_in_2, R.anim.fade_out);
    }
}
