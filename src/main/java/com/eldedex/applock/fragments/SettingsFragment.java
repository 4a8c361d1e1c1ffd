/*
 * Shows the settings screen from an XML preference resource. On each resume, the email entry's
 * summary shows the saved recovery email, or a hint when none is set, and a tap on it opens the
 * email activity. onDestroyView clears the click listeners that onResume sets.
 */
package com.eldedex.applock.fragments;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.preference.Preference;

import com.syvano.core.BGNBasePreferenceFragment;
import com.eldedex.applock.R;
import com.eldedex.applock.activities.ForgetPasswordMailActivity;

import unnamed.AppSettings;

public class SettingsFragment extends BGNBasePreferenceFragment {

	@Override
	public String getScreenName() {
		return "settings_screen";
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
		addPreferencesFromResource(R.xml.settings_preference);
	}


	@Override
	public void onDestroyView() {
		findPreference("email").setOnPreferenceClickListener(null);
		findPreference("privacy_settings").setOnPreferenceClickListener(null);
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
		final Preference emailPreference = findPreference("email");
		// An empty recovery email shows the hint text instead of a blank summary.
		emailPreference.setSummary(AppSettings.getRecoveryEmail().isEmpty() ? getString(R.string.applock_forgot_pass_email_indicator)	: AppSettings.getRecoveryEmail());
		emailPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				startActivity(new Intent(preference.getContext(), ForgetPasswordMailActivity.class));
				return true;
			}
		});
		findPreference("privacy_settings").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Returning false marks the click as unhandled, so the preference's default click
				// handling still runs.
				return false;
			}
		});
	}
}
