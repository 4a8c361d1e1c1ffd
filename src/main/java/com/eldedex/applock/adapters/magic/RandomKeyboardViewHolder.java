/*
 * Binds the random-keyboard card, whose switch saves the setting and reports to analytics on each
 * change. Unlike the other cards, the listener stays attached while bind() restores the saved
 * value, and isCheckedFromBind keeps that restore from sending an event. A change made while the
 * holder is detached marks an animation as pending, and the pin view's reveal plays once the
 * holder is attached again.
 */
package com.eldedex.applock.adapters.magic;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.syvano.analytics.Analytics;
import com.eldedex.applock.R;
import com.eldedex.applock.activities.FeatureOpenedActivity;
import com.eldedex.applock.views.DesignPinView;
import com.eldedex.applock.views.TintAwareSwitch;

import unnamed.BaseViewHolder;
import unnamed.AppSettings;

class RandomKeyboardViewHolder extends BaseViewHolder {
    private View randomKeyboardCardView;
    private DesignPinView randomKeyboardPinView;
    private TintAwareSwitch randomKeyboardSwitch;

    public RandomKeyboardViewHolder(@NonNull RecyclerView.Adapter<?> adapter, @NonNull View itemView) {
        super(adapter, itemView);
    }

    @Override
    public View getClickableView() {
        return randomKeyboardCardView;
    }

    /**
     * Set by the listener when a change arrives while the holder is detached; playAnimation clears
     * it, so the reveal plays once for each such change.
     */
    private boolean mAnimationPending = false;
    // Set while bind() restores the saved state, so that change is not logged.
    private boolean isCheckedFromBind = false;

    @Override
    public void bind() {
        // Opening the activated screen needs an attached holder; when the holder is detached, the
        // change is still saved and only the animation is deferred.
        randomKeyboardSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            AppSettings.setRandomKeyboardEnabled(isChecked);
            if (isAttached()) {
                if (isChecked)
                    FeatureOpenedActivity.start(getBaseActivity(), R.string.random_keyboard_activated, "random_keyboard");
            } else {
                // Play the pending animation when the view gets attached again.
                mAnimationPending = true;
            }

            if (!isCheckedFromBind) {
                // Log only actual changes made by the user.
                Analytics.event(getContext(), "random_keyboard_feature_manage")
                        .param("state", isChecked ? "enable" : "disable")
                        .send();
            }

            Analytics.setUserProperty(getContext(), "random_keyboard_enable", isChecked);
        });

        isCheckedFromBind = true;
        // The listener runs only if the stored value differs from the switch's current state. It
        // then saves the same value, sets the user property and, if the holder is attached and the
        // value is on, opens the activated screen, but no event is sent.
        randomKeyboardSwitch.setChecked(AppSettings.isRandomKeyboardEnabled());
        isCheckedFromBind = false;

        randomKeyboardCardView.setOnClickListener(v -> randomKeyboardSwitch.toggle());
    }

    private void playAnimation() {
        randomKeyboardPinView.scheduleReveal();
        mAnimationPending = false;
    }

    private boolean mFromAnimation = false;

    /**
     * Called when attachment changes; the deferred reveal plays only when the holder becomes
     * attached with an animation pending.
     */
    @Override
    public void onAttachedChanged() {
        if (isAttached() && mAnimationPending)
            playAnimation();
    }
}
