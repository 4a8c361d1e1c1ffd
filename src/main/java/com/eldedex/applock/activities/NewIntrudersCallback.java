package com.eldedex.applock.activities;

import com.eldedex.applock.R;
import com.eldedex.applock.utils.alertdialog.AlertDialogBuilder;

import java.util.concurrent.atomic.AtomicReference;

import unnamed.AppLogger;
import unnamed.CommonUtils;
import unnamed.FeatureManager;

public class NewIntrudersCallback implements CommonUtils.Callback<Long> {

    private final IntruderListActivity activity;
    private final FeatureManager featureManager;
    private final AtomicReference<Boolean> holder;

    public NewIntrudersCallback(IntruderListActivity activity, AtomicReference<Boolean> holder, FeatureManager featureManager) {
        this.activity = activity;
        this.holder = holder;
        this.featureManager = featureManager;
    }

    @Override
    public void call(Long result) {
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
                featureManager.activate(activity.getBgnApplication(), FeatureManager.INTRUDER_SELFIE);
            }
        };
        AlertDialogBuilder
                .create(activity)
                .showHeaderImage()
                .setTitle(title)
                .setMessage(R.string.free_intruder_selfie_reward_message)
                .setHeaderImage(R.drawable.intruder_image)
                .setHeaderImageScale(0.5f)
                .setButtonLayout(AlertDialogBuilder.ButtonLayout.VERTICAL_BUTTONS)
                .setCorners(AlertDialogBuilder.Corners.ALL_CORNERS)
                .setCancelable(false)
                .setPositiveButton(R.string.got_it, (dialog, which) -> unlockRunnable.run())
                .setOnDismissListener(dialog -> unlockRunnable.run())
                .show();
    }

    public void onError(String message, Exception e) {
        AppLogger.error("NewIntrudersCallback", message, e);
    }
}
