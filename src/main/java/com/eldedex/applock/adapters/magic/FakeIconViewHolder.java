/*
 * Binds the fake icon row: an animation chosen by theme, a switch handled by
 * FakeIconCheckedListener, and a card that opens the icon selection screen. Its package-visible
 * fields are state shared with that listener and with FakeIconLifecycleCallbacks.
 */
package com.eldedex.applock.adapters.magic;

import android.content.Intent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.syvano.core.BGNBaseActivity;
import com.eldedex.applock.R;
import com.eldedex.applock.activities.FakeIconActivity;
import com.eldedex.applock.views.TintAwareSwitch;

import unnamed.BaseViewHolder;
import unnamed.AppSettings;
import unnamed.CommonUtils;

class FakeIconViewHolder extends BaseViewHolder {
    boolean isFromCheckedChanged = false;
    boolean isActivatedAutomatically = false;
    private LottieAnimationView animationView;
    View fakeIconToggleCardView;
    TintAwareSwitch fakeIconSwitch;

    public FakeIconViewHolder(@NonNull RecyclerView.Adapter<?> adapter, @NonNull View itemView) {
        super(adapter, itemView);
    }

    @Override
    public void bind() {
        animationView.setAnimation(isThemeDark() ? R.raw.magic_tab_fake_icon_dark : R.raw.magic_tab_fake_icon_light);

        fakeIconSwitch.setOnCheckedChangeListener(null);
        // Set with no listener attached, so rebinding a recycled holder does not save, apply icons
        // or send analytics.
        fakeIconSwitch.setChecked(AppSettings.isFakeIconEnabled());
        fakeIconSwitch.setOnCheckedChangeListener(new FakeIconCheckedListener(this));

        fakeIconToggleCardView.setOnClickListener(v -> {
            BGNBaseActivity activity = CommonUtils.findContext(getActivity(), BGNBaseActivity.class);
            if (activity != null) {
                // Registered before the screen starts, so the callback is already in place for the
                // resume that follows its return; if no BGNBaseActivity is found, the click does
                // nothing.
                activity.addLifecycleCallbacks(new FakeIconLifecycleCallbacks(this));
                startActivity(new Intent(activity, FakeIconActivity.class));
            }
        });
    }

    @Override
    public View getClickableView() {
        return fakeIconToggleCardView;
    }
}
