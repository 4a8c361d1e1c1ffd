/*
 * Drives one security-settings row where the user picks pattern or PIN lock, turns fingerprint
 * unlock on or off and chooses a lock frequency. The constructor loads three parallel string
 * arrays into a key list, a name list and a key-to-event map. bind() reads AppSettings and
 * FingerprintAuth to set the check boxes, the switch and the labels, then routes the card taps to
 * onClick. If the user picks a lock type whose pattern or PIN is not stored yet, onClick opens the
 * matching reset activity. It also registers a one-shot resume callback on the host activity,
 * which applies the choice once the secret exists.
 */
package com.eldedex.applock.adapters.security;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.syvano.analytics.Analytics;
import com.syvano.core.BGNBaseActivity;
import com.syvano.core.LifecycleCallbacks;
import com.google.android.material.card.MaterialCardView;
import com.eldedex.applock.R;
import com.eldedex.applock.activities.FeatureOpenedActivity;
import com.eldedex.applock.activities.ResetPINActivity;
import com.eldedex.applock.activities.ResetPatternActivity;
import com.eldedex.applock.views.DesignPinView;
import com.eldedex.applock.views.LockPatternView;
import com.eldedex.applock.views.TintAwareRoundedCheckBox;
import com.eldedex.applock.views.TintAwareSwitch;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.BaseViewHolder;
import unnamed.PatternUtils;
import unnamed.DialogUtils;
import unnamed.FingerprintAuth;
import unnamed.ThemeColors;
import unnamed.AppSettings;
import unnamed.CommonUtils;
import unnamed.ToastUtils;

class LockScreenViewHolder extends BaseViewHolder implements View.OnClickListener {
    private TintAwareRoundedCheckBox patternCheckBox;
    private MaterialCardView patternLockCardView;
    private DesignPinView lockScreenPinView;
    private LockPatternView lockScreenLockPatternView;
    private TintAwareRoundedCheckBox pinCheckBox;
    private MaterialCardView pinLockCardView;
    private TintAwareSwitch fingerprintUnlockSwitch;
    private TextView lockFrequencyValueTextView;
    private LottieAnimationView fingerprintAnimationView;
    private MaterialCardView fingerprintUnlockCardView;
    private TextView fingerprintUnlockDescTextView;
    private MaterialCardView lockFrequencyCardView;
    /**
     * Parallel lists: the same index gives a stored frequency key and its display label, used both
     * for the summary text and for the dialog items.
     */
    private final List<String> lockFrequencyKeys, lockFrequencyNames;
    /**
     * Maps each frequency key to the value sent with the lock_frequency_change analytics event;
     * filled once in the constructor.
     */
    private final Map<String, String> lockFrequencyEvents = new HashMap<>();
    /**
     * True only while a resume callback runs applyChange after a new PIN or pattern was created,
     * so the feature screen is posted to the main thread instead of started inline.
     */
    private boolean fromNewPin = false, fromNewPattern = false;

    public LockScreenViewHolder(@NonNull RecyclerView.Adapter<?> adapter, @NonNull View itemView) {
        super(adapter, itemView);

        lockFrequencyKeys = CommonUtils.listOf(getContext().getResources().getStringArray(R.array.LockFrequencyKeys));
        lockFrequencyNames = CommonUtils.listOf(getContext().getResources().getStringArray(R.array.LockFrequencyNames));
        List<String> lockFrequencyEventKeys = CommonUtils.listOf(getContext().getResources().getStringArray(R.array.LockFrequencyEventKeys));

        // Assumes the event-key array is at least as long as the key array; a shorter one throws
        // IndexOutOfBoundsException. Keys [a, b] with event keys [x, y] give the map a→x, b→y.
        for (int i = 0; i < lockFrequencyKeys.size(); i++) {
            lockFrequencyEvents.put(lockFrequencyKeys.get(i), lockFrequencyEventKeys.get(i));
        }

        lockFrequencyEventKeys.clear();

        // The dark animation is used only when the primary color is dark and the theme is not
        // custom; every custom theme gets the light variant. The view fields must already be set
        // when super returns, since this line uses one.
        fingerprintAnimationView.setAnimation(!ThemeColors.isLightColor(ThemeColors.getPrimaryColor()) && !ThemeColors.isCustomTheme(getContext())
                ? R.raw.security_tab_fingerprint_unlock_dark
                : R.raw.security_tab_fingerprint_unlock_light);
    }

    @Override
    public String TAG() {
        return "LockScreenViewHolder";
    }

    @Override
    public void bind() {
        // Any stored lock type other than "pattern_lock" is shown as PIN lock.
        boolean isPatternLockEnabled = AppSettings.getLockType().equals("pattern_lock");
        boolean isFingerprintUnlockEnabled = AppSettings.isFingerprintEnabled(getApplication());
        FingerprintAuth.init(getContext());
        boolean isFingerprintConnected = FingerprintAuth.isSupported() && FingerprintAuth.hasFingerprints();


        // Without a stored PIN, a non-pattern lock type is replaced by pattern lock and saved, so
        // the row never shows PIN lock chosen with no PIN.
        if (!isPatternLockEnabled && !AppSettings.isPinSet()) {
            AppSettings.setLockType("pattern_lock");
            isPatternLockEnabled = true;
        }

        patternCheckBox.setChecked(isPatternLockEnabled);
        pinCheckBox.setChecked(!isPatternLockEnabled);

        // Detaching the listener first keeps the setChecked calls below from saving the setting,
        // logging analytics or opening the feature screen on every bind.
        fingerprintUnlockSwitch.setOnCheckedChangeListener(null);

        // The saved preference is shown only with hardware present and fingerprints enrolled;
        // otherwise the switch is forced off and disabled, while the stored setting is left as it
        // is.
        if (isFingerprintConnected) {
            fingerprintUnlockSwitch.setChecked(isFingerprintUnlockEnabled);
        } else {
            fingerprintUnlockSwitch.setChecked(false);
            fingerprintUnlockSwitch.setEnabled(false);

            if (FingerprintAuth.isSupported()) // fingerprint hardware exists, but no fingerprints registered
                fingerprintUnlockDescTextView.setText(R.string.fingerprint_not_registered_desc);
            else // device doesn't have a fingerprint sensor
                fingerprintUnlockDescTextView.setText(R.string.fingerprint_hardware_does_not_exist);
        }

        // Reattached only after the initial state is set, so only user changes or onClick toggles
        // reach it; enabling also opens the feature-activated screen.
        fingerprintUnlockSwitch.setOnCheckedChangeListener((__, isChecked) -> {
            boolean enabled = fingerprintUnlockSwitch.isChecked();
            AppSettings.setFingerprintEnabled(enabled);
            Analytics.setUserProperty(getContext(), "fingerprint_enable", isChecked);

            if (enabled) {
                FeatureOpenedActivity.start(getBaseActivity(), R.string.fingerprint_unlock_activated, "fingerprint_unlock");
               Analytics.event(getContext(), "fingerprint_unlock_feature_manage").param("state", "enable").send();
            } else {
                Analytics.event(getContext(), "fingerprint_unlock_feature_manage").param("state", "disable").send();
            }
        });

        // indexOf returns -1 when the stored frequency matches no key, which shows an empty label
        // instead of throwing.
        int lockFrequencyIndex = lockFrequencyKeys.indexOf(AppSettings.getLockFrequency());
        lockFrequencyValueTextView.setText(lockFrequencyIndex >= 0 ? lockFrequencyNames.get(lockFrequencyIndex) : "");

        patternLockCardView.setOnClickListener(this);
        pinLockCardView.setOnClickListener(this);
        lockFrequencyCardView.setOnClickListener(this);

        // Without usable fingerprint support the card is made inert with a transparent ripple, so
        // a tap cannot reach onClick and toggle the disabled switch.
        if (isFingerprintConnected) {
            fingerprintUnlockCardView.setClickable(true);
            fingerprintUnlockCardView.setFocusable(true);
            fingerprintUnlockCardView.setOnClickListener(this);
            fingerprintUnlockCardView.setRippleColor(ThemeColors.toColorStateList(ThemeColors.getAccentColor()));
        } else {
            fingerprintUnlockCardView.setClickable(false);
            fingerprintUnlockCardView.setFocusable(false);
            fingerprintUnlockCardView.setOnClickListener(null);
            fingerprintUnlockCardView.setRippleColor(ColorStateList.valueOf(Color.TRANSPARENT));
        }

        // The animated sample pattern and the random PIN buttons are restarted on each bind as
        // previews of the two lock types.
        lockScreenLockPatternView.setPattern(LockPatternView.DisplayMode.Animate, PatternUtils.createSamplePattern(8));
        lockScreenLockPatternView.startPatternAnimation();
        lockScreenPinView.selectRandomButtons();

        // Built-in themes use the primary color and custom themes a themed attribute; the drawable
        // gets two corners at the card radius and two at zero.
        int colorPrimary = !ThemeColors.isCustomTheme(getContext()) ? ThemeColors.getPrimaryColor() :
                ThemeColors.resolveColor(getContext(), R.attr.themedSecurityTabItemBackgroundColor);
        float defaultCornerRadius = getContext().getResources().getDimension(
                R.dimen.card_item_default_radius);

        Drawable mDrawableBG;
        mDrawableBG = ThemeColors.createRoundedDrawable(colorPrimary, defaultCornerRadius, defaultCornerRadius,
                0, 0);
        fingerprintAnimationView.setBackground(mDrawableBG);
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();

        if (vId == R.id.patternLockCardView) {
            // Records whether pattern lock was already active before writing it, so the analytics
            // event and feature screen fire only on a real change.
            Runnable applyChange = () -> {
                boolean alreadyPatternLock = ("pattern_lock").equals(AppSettings.getLockType());
                patternCheckBox.setChecked(true);
                pinCheckBox.setChecked(false);
                AppSettings.setLockType("pattern_lock");

                if (!alreadyPatternLock) {
                    Analytics.event(getContext(), "lock_type_change").param("type", "pattern_lock").send();

                    Runnable r = () -> FeatureOpenedActivity.start(getBaseActivity(), R.string.pattern_lock_activated, "pattern_lock");

                    // When called from the resume callback the feature screen is posted rather
                    // than started directly; with no base activity it is skipped.
                    if (fromNewPattern) {
                        if (getBaseActivity() != null)
                            getBaseActivity().postToMainThread(r);
                    } else {
                        r.run();
                    }
                }
            };

            // Check if pattern lock already exists
            if(AppSettings.getPattern().equals("none")) {
                // The code treats the stored value "none" as no pattern yet.
                ToastUtils.show(getContext().getApplicationContext(), R.string.create_your_pattern);
                Activity activity = getActivity();
                // The callback is registered only for a BGNBaseActivity host; otherwise the reset
                // screen still opens but the choice is not applied on return.
                if (activity instanceof BGNBaseActivity)
                    ((BGNBaseActivity) activity).addLifecycleCallbacks(new LifecycleCallbacks<BGNBaseActivity>() {
                        @Override
                        public void onResume(@NonNull BGNBaseActivity activity) {
                            // The callback removes itself on the first resume whether or not a
                            // pattern was saved, so backing out leaves the lock type unchanged and
                            // a later tap registers a new one.
                            if (!AppSettings.getPattern().equals("none")) {
                                fromNewPattern = true;
                                applyChange.run();
                                fromNewPattern = false;

                                if (adapter.getItemCount() == 3) adapter.notifyItemChanged(2);
                            }

                            activity.removeLifecycleCallbacks(this);
                        }
                    });

                // The callback is added before the reset activity starts, so it is in place for
                // the resume that follows returning from it.
                startActivity(new Intent(getContext(), ResetPatternActivity.class));
            } else
                applyChange.run();
        } else if (vId == R.id.pinLockCardView) {
            // Mirrors the pattern branch, keyed on "pin_lock" and AppSettings.isPinSet().
            Runnable applyChange = () -> {
                boolean alreadyPinLock = ("pin_lock").equals(AppSettings.getLockType());
                patternCheckBox.setChecked(false);
                pinCheckBox.setChecked(true);
                AppSettings.setLockType("pin_lock");

                if (!alreadyPinLock) {
                    Analytics.event(getContext(), "lock_type_change").param("type", "pin_lock").send();

                    Runnable r = () -> {
                        FeatureOpenedActivity.start(getBaseActivity(), R.string.pin_lock_activated, "pin_lock");
                    };

                    if (fromNewPin) {
                        if (getBaseActivity() != null)
                            getBaseActivity().postToMainThread(r);
                    } else {
                        r.run();
                    }
                }
            };

            // Check if PIN already exists
            if (!AppSettings.isPinSet()) {
                ToastUtils.show(getContext().getApplicationContext(), R.string.please_create_a_pin);
                Activity activity = getActivity();
                if (activity instanceof BGNBaseActivity)
                    ((BGNBaseActivity) activity).addLifecycleCallbacks(new LifecycleCallbacks<BGNBaseActivity>() {
                        @Override
                        public void onResume(@NonNull BGNBaseActivity activity) {
                            // Only a PIN actually saved in ResetPINActivity applies the choice;
                            // the flag is reset right after so later direct taps start the feature
                            // screen inline.
                            if (AppSettings.isPinSet()) {
                                fromNewPin = true;
                                applyChange.run();
                                fromNewPin = false;

                                if (adapter.getItemCount() == 3) adapter.notifyItemChanged(2);
                            }

                            activity.removeLifecycleCallbacks(this);
                        }
                    });

                startActivity(new Intent(getContext(), ResetPINActivity.class));
            } else
                applyChange.run();
        } else if (vId == R.id.fingerprintUnlockCardView) {
            // Toggling fires the switch listener, which saves the setting and sends analytics.
            fingerprintUnlockSwitch.toggle();
        } else if (vId == R.id.lockFrequencyCardView) {
            Activity activity = getActivity();

            if (activity != null) {
                // A checkedPosition of -1 leaves no dialog item preselected.
                int checkedPosition = lockFrequencyKeys.indexOf(AppSettings.getLockFrequency());

                AlertDialog.Builder dialog = new AlertDialog.Builder(activity)
                        .setTitle(R.string.lock_frequency)
                        .setSingleChoiceItems(lockFrequencyNames.toArray(new String[0]),
                                checkedPosition, (d, position) -> {
                                    // The position indexes both parallel lists; the key is saved,
                                    // the label updated, the event value defaults to "" for a key
                                    // missing from the map, and the dialog closes. Cancel closes
                                    // it without changes.
                                    String itemKey = lockFrequencyKeys.get(position);
                                    String itemName = lockFrequencyNames.get(position);

                                    AppSettings.setLockFrequency(itemKey);
                                    lockFrequencyValueTextView.setText(itemName);

                                    Analytics.event(getContext(), "lock_frequency_change")
                                            .param("user_choice", CommonUtils.getOrDefault(lockFrequencyEvents, itemKey, "")).send();

                                    d.dismiss();
                                }).setNegativeButton(R.string.cancel, null);

                DialogUtils.show(dialog);
            }
        }
    }
}
