package com.eldedex.applock.activities;

import com.eldedex.applock.R;
import com.eldedex.applock.utils.alertdialog.AlertDialogBuilder;

import unnamed.AtomicValue;
import unnamed.CallbackUtils;
import unnamed.DimensionUtils;
import unnamed.FeatureManager;
import unnamed.ResultListener;

public class NewIntrudersCallback implements ResultListener<Long> {

    private final IntruderListActivity activity;
    private final FeatureManager featureManager;
    private final AtomicValue holder;

    public NewIntrudersCallback(IntruderListActivity activity, AtomicValue holder, FeatureManager featureManager) {
        this.activity = activity;
        this.holder = holder;
        this.featureManager = featureManager;
    }

    @Override
    public void onResult(Long result) {
        // A finishing activity cannot show the dialog, so the result is dropped.
        if (activity.isFinishing()) {
            return;
        }
        // A positive count goes into the title. Zero or less falls back to the plain selfie title.
        String title = result > 0 ? activity.getString(R.string.new_intruders_formatted, result) : activity.getString(R.string.intruder_selfie);
        // Grants the reward only once, whether the button or the dismissal comes first
        final Runnable unlockRunnable = () -> {
            // The holder comes from onActivityResult, so the first caller grants the reward and
            // later callers see true.
            if (holder.compareAndSet(false, true)) {
                featureManager.grantReward(activity.getBgnApplication());
            }
        };
        AlertDialogBuilder
                .from(activity)
                .withCustomLayout()
                .setTitle(title)
                .withDivider()
                .setMessageRes(R.string.free_intruder_selfie_reward_message)
                .setImage(R.drawable.intruder_image)
                .setImageRatio(0.5f)
                .setButtonLayout(AlertDialogBuilder.ButtonLayout.VERTICAL_BUTTONS)
                .setCornerStyle(AlertDialogBuilder.CornerStyle.ALL_CORNERS)
                .setCornerRadius(DimensionUtils.dpToPx(activity, 12.0f))
                .setCancelable(false)
                .setPositiveButton(R.string.got_it, (dialog, which) -> unlockRunnable.run())
                .setOnDismissListener(dialog -> unlockRunnable.run())
                .show();
    }

    @Override
    public void onError(String message, Exception e) {
        CallbackUtils.handleError(this, message, e);
    }
}
