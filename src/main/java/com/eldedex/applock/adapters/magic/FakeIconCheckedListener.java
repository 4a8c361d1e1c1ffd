/*
 * Handles the fake icon switch of a FakeIconViewHolder, reading and writing that holder's fields
 * directly. Turning on while no icon is chosen (fake icon type 0) reverts the switch and clicks
 * the holder's card to open the selection screen. Any other change saves the setting, applies the
 * icon state through the package manager and sends analytics. Enabling also opens the
 * feature-activated screen and shows a toast naming the active icon; disabling shows a visible
 * toast. When FakeIconLifecycleCallbacks drives the change, the toasts are skipped.
 */
package com.eldedex.applock.adapters.magic;

import android.text.TextUtils;
import android.widget.CompoundButton;

import com.syvano.analytics.Analytics;
import com.eldedex.applock.R;
import com.eldedex.applock.activities.FeatureOpenedActivity;

import java.util.Locale;

import unnamed.AppIconManager;
import unnamed.AppSettings;
import unnamed.ToastUtils;
import unnamed.CommonUtils;

public class FakeIconCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final FakeIconViewHolder viewHolder;

    public FakeIconCheckedListener(FakeIconViewHolder viewHolder) {
        this.viewHolder = viewHolder;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only turning on needs a fake icon chosen on the fake icon screen. Turning off is always
        // saved, even while none is chosen.
        if (isChecked && AppSettings.getFakeIconType() == 0) {
            viewHolder.fakeIconSwitch.setOnCheckedChangeListener(null);
            viewHolder.fakeIconSwitch.setChecked(false);
            viewHolder.fakeIconSwitch.setOnCheckedChangeListener(this);
            viewHolder.isFromCheckedChanged = true;
            viewHolder.fakeIconToggleCardView.callOnClick();
            viewHolder.isFromCheckedChanged = false;
            return;
        }
        AppSettings.setFakeIconEnabled(isChecked);
        // The user property is set on a background thread, and any exception from it is swallowed
        // so the toggle itself still completes.
        CommonUtils.runInBackground(() -> {
            try {
                Analytics.setUserProperty(viewHolder.getContext(), "fake_icon_enable", isChecked);
            } catch (Exception ignored) { }
        });

        AppIconManager.applyIconState(viewHolder.getContext().getPackageManager());
        if (isChecked) {
            if (viewHolder.isActivatedAutomatically) {
                // During a sync this listener runs inside FakeIconLifecycleCallbacks.onResume, so
                // the screen is started through the activity's postToMainThread rather than called
                // directly there.
                viewHolder.getBaseActivity().postToMainThread(() -> FeatureOpenedActivity.start(viewHolder.getBaseActivity(), R.string.fake_icon_activated, "fake_icon"));
            } else
                FeatureOpenedActivity.start(viewHolder.getBaseActivity(), R.string.fake_icon_activated, "fake_icon");
            // Read now: the flag is reset before the background task runs
            boolean activatedAutomatically = viewHolder.isActivatedAutomatically;
            CommonUtils.runInBackground(() -> {
                String appName = AppIconManager.getActiveIconName(viewHolder.getContext());
                if (!TextUtils.isEmpty(appName) && !activatedAutomatically)
                    CommonUtils.runOnMainThread(() -> ToastUtils.show(viewHolder.getApplication(), viewHolder.getContext().getString(R.string.app_locker_hidden_as, appName)));
                Analytics.event(viewHolder.getContext(), "fake_icon_feature_manage")
                        .param("icon", appName.toLowerCase(Locale.ROOT))
                        .param("state", "enable")
                        .send();
            });
        } else {
            if (!viewHolder.isActivatedAutomatically)
                ToastUtils.show(viewHolder.getContext(), viewHolder.getContext().getString(R.string.app_locker_visible));
            Analytics.event(viewHolder.getContext(), "fake_icon_feature_manage")
                    .param("state", "disable")
                    .send();
        }
    }
}
