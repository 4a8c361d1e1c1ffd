/*
 * Binds the fake cover row: an animation chosen by theme, a switch that mirrors the stored fake
 * cover setting, and a card that opens the setup screen. Until the setup tutorial is completed,
 * any toggle is reverted and routed to the card click instead. After that, a toggle saves the
 * setting, updates analytics and, for a manual enable, opens the feature-activated screen. The
 * card click registers a FakeCoverLifecycleCallbacks, which writes the stored state back into the
 * switch on resume.
 */
package com.eldedex.applock.adapters.magic;

import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.syvano.analytics.Analytics;
import com.eldedex.applock.R;
import com.eldedex.applock.activities.FakeCoverActivity;
import com.eldedex.applock.activities.FeatureOpenedActivity;
import com.eldedex.applock.views.TintAwareSwitch;

import unnamed.BaseViewHolder;
import unnamed.AppSettings;
import unnamed.CommonUtils;

class FakeCoverViewHolder extends BaseViewHolder {
    /**
     * Raised by FakeCoverLifecycleCallbacks while it syncs the switch; when it is true, enabling
     * skips the feature-activated screen.
     */
    boolean isActivatedAutomatically = false;
    private LottieAnimationView animationView;
    TintAwareSwitch fakeCoverSwitch;
    private View fakeCoverToggleCardView;
    private boolean isFromCheckedChanged = false;

    public FakeCoverViewHolder(@NonNull RecyclerView.Adapter<?> adapter, @NonNull View itemView) {
        super(adapter, itemView);
    }

    @Override
    public void bind() {
        animationView.setAnimation(isThemeDark() ? R.raw.magic_tab_fake_cover_dark : R.raw.magic_tab_fake_cover_light);

        // Cleared first because a recycled holder still carries its previous listener, which
        // setChecked would otherwise fire, saving or logging a change the user never made.
        fakeCoverSwitch.setOnCheckedChangeListener(null);
        fakeCoverSwitch.setChecked(AppSettings.isFakeCoverEnabled());
        fakeCoverSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!AppSettings.isFakeCoverTutorialCompleted()) {
                    // Revert the switch and open the setup screen instead
                    fakeCoverSwitch.setOnCheckedChangeListener(null);
                    // Runs with no listener attached, so the revert does not re-enter this method;
                    // the same listener object is then reattached.
                    fakeCoverSwitch.setChecked(false);
                    fakeCoverSwitch.setOnCheckedChangeListener(this);
                    isFromCheckedChanged = true;
                    fakeCoverToggleCardView.callOnClick();
                    isFromCheckedChanged = false;
                } else {
                    AppSettings.setFakeCoverEnabled(isChecked);
                    Analytics.setUserProperty(getContext(), "fake_cover_enable", isChecked);
                    if (isChecked) {
                        if (!isActivatedAutomatically)
                            FeatureOpenedActivity.start(getBaseActivity(), R.string.fake_cover_activated_2, "fake_cover");
                        Analytics.event(getContext(), "fake_cover_feature_manage").param("state", "enable").send();
                    } else
                        Analytics.event(getContext(), "fake_cover_feature_manage").param("state", "disable").send();
                }
            }
        });

        // Each click registers a fresh one-shot callback before opening the setup screen. It
        // resyncs the switch when the activity resumes.
        fakeCoverToggleCardView.setOnClickListener(v -> CommonUtils.ifNotNull(getBaseActivity(), activity -> {
            activity.addLifecycleCallbacks(new FakeCoverLifecycleCallbacks(this));
            activity.startActivity(new Intent(getContext(), FakeCoverActivity.class));
        }));
    }

    @Override
    public View getClickableView() {
        return fakeCoverToggleCardView;
    }
}
