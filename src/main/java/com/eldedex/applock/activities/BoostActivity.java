package com.eldedex.applock.activities;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.syvano.analytics.Analytics;
import com.syvano.core.BGNBaseActivity;
import com.eldedex.applock.R;

import unnamed.BoostFragment;
import unnamed.BoostListener;
import unnamed.ActivityUtils;
import unnamed.ThemeColors;
import unnamed.CommonUtils;

/**
 * Needs extras "a" (boost type) and "b" (start screen name). Without either it finishes at once.
 */
public class BoostActivity extends BGNBaseActivity
        implements BoostListener {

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

    public boolean inFinalState = false;
    public String boostScreenName;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int boostType = getIntent().getIntExtra("a", -1);
        String boostStartScreen = CommonUtils.getStringExtraSafe(getIntent(), "b");


        // -1 marks a missing type. An empty start screen is rejected as well.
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

        // Once the final state is restored, the boost fragment is not added again.
        if (!inFinalState) {
            showBoostFragment(boostType, boostStartScreen);
        }

        ActivityUtils.attachListener(this);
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
        String boostStartScreen = CommonUtils.getStringExtraSafe(intent, "b");

        // An invalid new intent finishes even a boost already on screen.
        if (boostType == -1 || boostStartScreen.isEmpty()) {
            finish();
            return;
        }

        showBoostFragment(boostType, boostStartScreen);
    }

    public final void showBoostFragment(int boostType, String boostStartScreen) {
        getSupportFragmentManager()
                .o()
                .y(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .s(R.id.fragmentContainer, new BoostFragment()
                                .setBoostType(boostType)
                        , BoostFragment.class.getName())
                .j();

        // Only types 1 to 3 are logged. Any other type still shows the fragment, but without an
        // event.
        switch (boostType) {
            case 1:
                Analytics.event(this, "cpu_cool_down_use")
                        .put("place", boostStartScreen)
                        .send();
                break;
            case 2:
                Analytics.event(this, "battery_optimize_use")
                        .put("place", boostStartScreen)
                        .send();
                break;
            case 3:
                Analytics.event(this, "ram_boost_use")
                        .put("place", boostStartScreen)
                        .send();
                break;
        }

        // Saved as "boostCompleteScreenName" and restored into this field.
        boostScreenName = boostStartScreen;
    }

    @Override
    public void onBoostFinished(boolean swipeToDismiss) {
        finish();
    }

    public void runSafely(Runnable runnable) {
        executeSafely(runnable);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fade_in_2, R.anim.fade_out);
    }

    @Override
    public void onStop() {
        // A configuration change before the final state finishes the activity instead of
        // recreating it mid-boost. onPause applies the same rule.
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
        // The fade is set on every finish. onPause and onStop set it again when finishing.
        super.finish();

        overridePendingTransition(R.anim.fade_in_2, R.anim.fade_out);
    }
}
