/*
 * Binds the intruder-selfie card of a list: a switch that turns the feature on or off, a dialog to
 * choose the period, and a summary of recorded intruders. After bind(), the switch only saves its
 * value once selfie permissions are held. Without them, a guard listener resets the switch and
 * opens the tutorial through the card's click handler. That click registers
 * SelfieLifecycleCallbacks, which re-runs handleIntruderSwitch and restores the saved value when
 * the hosting activity resumes. isActivatedAutomatically is shared with those callbacks so that
 * the restore does not open the activated screen. The intruder summary is computed off the main
 * thread and applied only while the holder is attached.
 */
package com.eldedex.applock.adapters.magic;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.syvano.analytics.Analytics;
import com.eldedex.applock.R;
import com.eldedex.applock.activities.FeatureOpenedActivity;
import com.eldedex.applock.activities.IntruderListActivity;
import com.eldedex.applock.activities.IntruderSelfieTutorialActivity;
import com.eldedex.applock.views.TintAwareSwitch;

import java.util.List;

import unnamed.DimensionUtils;
import unnamed.IntruderSelfieSettings;
import unnamed.DialogUtils;
import unnamed.BaseViewHolder;
import unnamed.AppSettings;
import unnamed.CommonUtils;

class IntruderSelfieViewHolder extends BaseViewHolder {

    /**
     * Package-visible so SelfieLifecycleCallbacks can set it to the saved value after the tutorial
     * returns.
     */
    TintAwareSwitch intruderSelfieSwitch;
    private LottieAnimationView intruderSelfieAnimationView;
    private TextView intruderSelfieTextView;
    private TextView intruderSelfieValueTextView;
    private View intruderSelfieToggleCardView;
    private View periodCardView;
    private TextView reviewIntrudersValueTextView;
    private View viewIntrudersCardView;

    private static final int CAMERA_PERM_CODE = 3;

    private static final int CAMERA_PERM_DEFAULT_DISABLE_MILLIS = 300;

    /**
     * SelfieLifecycleCallbacks sets this to true only around its own setChecked call; while it is
     * true, the switch listeners still save the value but skip opening the activated screen.
     */
    boolean isActivatedAutomatically = false;
    /**
     * True only while the guard listener replays the card click below.
     */
    private boolean isFromCheckedChanged = false;

    public IntruderSelfieViewHolder(@NonNull RecyclerView.Adapter<?> adapter, @NonNull View itemView) {
        super(adapter, itemView);
    }

    @Override
    public String TAG() {
        return "IntruderSelfieViewHolder";
    }

    @Override
    public View getClickableView() {
        return intruderSelfieToggleCardView;
    }

    @Override
    public void bind() {
        boolean bool = IntruderSelfieSettings.isEnabled();
        // Detaching the listener first keeps this restore of the saved value from saving it again,
        // sending the user property or opening the activated screen.
        intruderSelfieSwitch.setOnCheckedChangeListener(null);
        intruderSelfieSwitch.setChecked(bool);
        intruderSelfieTextView.setText(bool ? R.string.intruder_selfie_enabled : R.string.intruder_selfie_disabled);
        intruderSelfieValueTextView.setText(IntruderSelfieSettings.getPeriodName());
        intruderSelfieAnimationView.setAnimation(isThemeDark() ? R.raw.magic_tab_intruder_selfie_dark : R.raw.magic_tab_intruder_selfie_light);

        // handleIntruderSwitch, called a few lines below, replaces this listener with one that
        // also updates the status text.
        intruderSelfieSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked && !isActivatedAutomatically) {
                FeatureOpenedActivity.start(getBaseActivity(), R.string.intruder_selfie_activated, "intruder_selfie");
            }
            IntruderSelfieSettings.setEnabled(isChecked);
            Analytics.setUserProperty(getContext(), "intruder_selfie_enable", isChecked);
        });

        handleIntruderCount();
        handleIntruderSwitch();

        intruderSelfieToggleCardView.setOnClickListener(v -> //Take Selfie on Intruders
                CommonUtils.ifNotNull(getBaseActivity(), activity -> {
                    // Registered before the tutorial starts, so that when this activity resumes
                    // the callbacks re-run handleIntruderSwitch and sync the switch with any
                    // permissions granted meanwhile.
                    activity.addLifecycleCallbacks(new SelfieLifecycleCallbacks(this, activity));
                    IntruderSelfieTutorialActivity.launch(activity, "magic_tab");
                }));

        // The names array fills the dialog, and the keys array is passed with the picked position,
        // so both arrays must list the periods in the same order; the dialog opens checked on the
        // current period's index.
        periodCardView.setOnClickListener(v -> {
            // Set Time Period
            final List<String> keys = CommonUtils.listOf(getContext().getResources().getStringArray(R.array.intruderSelfieKeys));
            final List<String> value = CommonUtils.listOf(getContext().getResources().getStringArray(R.array.intruderSelfieNames));
            DialogUtils.show(new AlertDialog.Builder(getContext())
                    .setSingleChoiceItems(value.toArray(new String[0]), IntruderSelfieSettings.getPeriodIndex(), (dialogInterface, i) -> {
                        dialogInterface.dismiss();
                        IntruderSelfieSettings.setPeriod(keys, i);
                        intruderSelfieValueTextView.setText(IntruderSelfieSettings.getPeriodName());
                    })
                    .setTitle(R.string.take_picture_on_wrong_locks)
                    .setNegativeButton(R.string.cancel, null));
        });

        viewIntrudersCardView.setOnClickListener(v -> {
            //View Intruders
            IntruderListActivity.launch(getActivity(), "magic_tab");
        });
    }

    private void handleIntruderCount() {
        CommonUtils.runInBackground(() -> {
            final long recentIntruderCount = AppSettings.getRecentIntruderCount();
            final long intruderCount = AppSettings.getIntruderCount();
            final String dateString = AppSettings.getIntruderSinceDate();
            // Example: a recent count of 0 and a total of 0 gives the no-intruders text; a recent
            // count of 3 shows 3 entries since the stored date; a recent count of 0 and a total of
            // 5 shows the no-recent text with 5.
            String entryFoundString = recentIntruderCount == 0 && intruderCount == 0
                    ? getString(R.string.no_intruders_found)
                    : recentIntruderCount > 0
                    ? getString(R.string.intruder_entries_found_since, dateString, recentIntruderCount)
                    : getString(R.string.no_recent_intruders_found, intruderCount);

            CommonUtils.runOnMainThread(() -> {
                // The holder may be detached or rebound by the time the background read ends, so
                // the text is set only while it is attached.
                if (isAttached())
                    reviewIntrudersValueTextView.setText(entryFoundString);
            });
        });
    }

    final void handleIntruderSwitch() {
        // Listener used once permissions are held: it updates the status text, saves the setting
        // and the user property, and opens the activated screen unless the change is automatic.
        Runnable applyState = () -> intruderSelfieSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            intruderSelfieTextView.setText(isChecked ? R.string.intruder_selfie_enabled : R.string.intruder_selfie_disabled);
            if (isChecked && !isActivatedAutomatically)
                FeatureOpenedActivity.start(getBaseActivity(), R.string.intruder_selfie_activated, "intruder_selfie");

            IntruderSelfieSettings.setEnabled(isChecked);
            Analytics.setUserProperty(getContext(), "intruder_selfie_enable", isChecked);
        });

        if (AppSettings.hasIntruderSelfiePermissions()) {
            applyState.run();
        } else intruderSelfieSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!AppSettings.hasIntruderSelfiePermissions()) {
                    // Resets the switch to off without running this listener again, then opens the
                    // tutorial through the card click, which also registers
                    // SelfieLifecycleCallbacks.
                    DimensionUtils.setCheckedSilently(buttonView, false, this);
                    // Permissions are not granted. Open the tutorial
                    // to ensure the user gives the permission.
                    isFromCheckedChanged = true;
                    intruderSelfieToggleCardView.callOnClick();
                    isFromCheckedChanged = false;
                    return;
                }
                // Permissions are granted. Restore the previous value, then apply the new one.
                DimensionUtils.setCheckedSilently(buttonView, !isChecked, null);
                applyState.run();
                // The value differs from the one restored above, so this change reaches the
                // listener attached by applyState, which updates the text and saves the setting.
                // It is posted: a change made inside this callback would reach no listener.
                buttonView.post(() -> buttonView.setChecked(isChecked));
            }
        });
    }
}
