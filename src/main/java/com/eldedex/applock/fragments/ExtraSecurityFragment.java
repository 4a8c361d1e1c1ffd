/*
 * Builds the extra-security settings screen from an XML resource. On every resume it refreshes the
 * email summary and reinstalls change listeners on the lock-type, fingerprint, lock-frequency and
 * new-app-alert preferences, plus a click listener on the email entry. Accepted changes are sent
 * as analytics events and user properties. Choosing PIN lock while the stored PIN is "0" is
 * refused and opens the PIN reset screen instead, and the next resume completes that switch if a
 * PIN now exists. The email entry saves the current address before opening the email screen so
 * that the following resume can detect a change.
 */
package com.eldedex.applock.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;

import com.syvano.analytics.Analytics;
import com.syvano.core.BGNBasePreferenceFragment;
import com.eldedex.applock.AppClass;
import com.eldedex.applock.R;
import com.eldedex.applock.activities.ResetPINActivity;
import com.eldedex.applock.activities.SetMailActivity;
import unnamed.AppSettings;
import unnamed.FingerprintAuth;
import unnamed.ToastUtils;

/**
 * Settings screen for lock type, fingerprint, lock frequency, new-app alerts and the security
 * email. Each accepted change is logged and also stored as an analytics user property.
 */
public class ExtraSecurityFragment extends BGNBasePreferenceFragment {

    /**
     * Set when a PIN-lock choice is sent to the reset screen. The next onResume reads it and
     * clears it at its end, so it lasts for exactly one resume.
     */
    private boolean pinResetPending = false;
    /**
     * Address captured when the email entry is clicked. Empty means onResume has nothing to
     * compare.
     */
    private String lastEmail = "";

    /**
     * FingerprintAuth.init runs before isSupported is queried. Without support, the checkbox is
     * unchecked, disabled and given the "unsupported" summary.
     */
    private void setupFingerprintPreference() {
        CheckBoxPreference fingerPreference = (CheckBoxPreference) findPreference("fingerprint_unlock");

        FingerprintAuth.init(requireContext());
        if (!FingerprintAuth.isSupported()) {
            fingerPreference.setEnabled(false);
            fingerPreference.setChecked(false);
            fingerPreference.setSummary(getString(R.string.unsupported_settings));
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.applock_fragment_settings_with_extra_security);
        // Runs after the XML is added because it looks up the fingerprint preference by its key.
        setupFingerprintPreference();
    }

    @Override
    public void onDestroyView() {
        // The listeners set in onResume are anonymous classes and lambdas that hold this fragment,
        // so they are detached before the view goes away. These keys must match the ones used in
        // onResume.
        findPreference("lock_type").setOnPreferenceChangeListener(null);
        findPreference("fingerprint_unlock").setOnPreferenceChangeListener(null);
        findPreference("lock_frequency").setOnPreferenceChangeListener(null);
        findPreference("notify_new_app_installed").setOnPreferenceChangeListener(null);
        findPreference("email").setOnPreferenceClickListener(null);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs only when an email click stored a non-empty address and the saved recovery email
        // now differs, e.g. "a@x" before and "b@x" after. lastEmail is then cleared so
        // onEmailChanged fires once per change.
        if (!lastEmail.isEmpty() && !lastEmail.equals(AppSettings.getRecoveryEmail())) {
            AppSettings.onEmailChanged();
            lastEmail = "";
        }

        final Preference lockTypePreference = findPreference("lock_type");
        final Preference emailPreference = findPreference("email");

        final String currentEmail = AppSettings.getRecoveryEmail();
        // An empty address shows the "not set" text instead of a blank summary.
        emailPreference.setSummary(currentEmail.isEmpty() ? getString(R.string.email_not_set) : currentEmail);

        lockTypePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(final Preference preference, final Object newValue) {
                final Context context = preference.getContext();

                // Picking "pin_lock" while the stored PIN is "0" is intercepted. The reset screen
                // opens with NO_HISTORY so it leaves no back-stack entry, and any failure to
                // launch it or show the toast is swallowed. Returning false keeps the old lock
                // type selected.
                if (AppSettings.getPin().equals("0") && "pin_lock".equals(newValue)) {
                    pinResetPending = true;
                    try {
                        context.startActivity(
                                new Intent(context, ResetPINActivity.class)
                                        .addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                                        .putExtra("com.eldedex.applock.SuppressMoveTaskToBack", true));
                        ToastUtils.showIconToast(context, context.getString(R.string.you_gotto_setup_your_mail_id_to_receive_pin), R.drawable.ic_about
                                , androidx.core.content.ContextCompat.getColor(context, R.color.colorAccent));
                    } catch (Exception ignored) {
                    }
                    return false;
                } else {
                    // Logs user_choice 1 for "pin_lock" and 0 for any other value, but only while
                    // the fragment is attached.
                    if (isAdded()) {
                        Analytics.event(context, "ExtraSecurity_LockScreenType_change")
                                .param("user_choice", "pin_lock".equals(newValue) ? 1 : 0)
                                .send();
                        Analytics.setUserProperty(context, "AL_Lock_Type", newValue);
                    }
                }

                return true;
            }
        });


        // After a redirected PIN-lock choice, a PIN other than "0" means the reset screen stored
        // one, so index 1 is selected in code. setValueIndex does not call the change listener, so
        // the event (user_choice 1) and the user property are sent here instead.
        if (lockTypePreference instanceof ListPreference && pinResetPending && !AppSettings.getPin().equals("0")) {
            ((ListPreference) lockTypePreference).setValueIndex(1);
            Analytics.event(getActivity(),"ExtraSecurity_LockScreenType_change")
                    .param("user_choice", 1)
                    .send();
            Analytics.setUserProperty(lockTypePreference.getContext(), "AL_Lock_Type", ((ListPreference) lockTypePreference).getValue());
        }

        Preference fingerprintPreference = findPreference("fingerprint_unlock");
        // The checkbox is re-read from AppSettings on each resume. After that, changes are only
        // logged and always accepted.
        if (fingerprintPreference != null && getBaseActivity() != null) {
            ((CheckBoxPreference) fingerprintPreference).setChecked(AppSettings.isFingerprintEnabled(getBaseActivity()));
            fingerprintPreference.setOnPreferenceChangeListener(
                    new Preference.OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(Preference preference, Object o) {
                            if (isAdded() && getActivity() != null) {
                                Analytics.event(getActivity(), "ExtraSecurity_Fingerprint_change")
                                        .param("user_choice", o)
                                        .send();
                                Analytics.setUserProperty(getActivity(), "AL_FingerprintUnlock", o);
                            }
                            return true;
                        }
                    }
            );
        }

        // Lock-frequency and new-app-alert changes are logged with their raw new value and always
        // accepted.
        findPreference("lock_frequency").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                if (isAdded() && getActivity() != null) {
                    Analytics.event(getActivity(), "ExtraSecurity_LockFrequency_change")
                            .param("user_choice", o)
                            .send();
                    Analytics.setUserProperty(getActivity(), "AL_LockFrequency", o);
                }
                return true;
            }
        });

        findPreference("notify_new_app_installed").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                if (isAdded() && getActivity() != null) {
                    Analytics.event(getActivity(), "ExtraSecurity_NewAppAlert_change")
                            .param("user_choice", o)
                            .send();
                    Analytics.setUserProperty(getActivity(), "AL_NewAppAlert", o);
                }
                return true;
            }
        });

        emailPreference.setOnPreferenceClickListener(
                preference -> {
                    // Captures the address before the email screen opens, so the next onResume can
                    // compare against it.
                    lastEmail = AppSettings.getRecoveryEmail();
                    startActivity(new Intent(preference.getContext(), SetMailActivity.class));
                    Analytics.event(preference.getContext(), "ExtraSecurity_security_email_click")
                            .send();
                    return true;
                });

        // Cleared after the check above, so a later resume that did not follow a redirect cannot
        // reapply PIN lock.
        pinResetPending = false;
    }
}
