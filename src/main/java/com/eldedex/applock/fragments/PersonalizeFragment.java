/*
 * Shows the lock preference screen, which is built from the pref_lock XML resource when the
 * preferences are created.
 */
package com.eldedex.applock.fragments;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import com.eldedex.applock.R;

public class PersonalizeFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.pref_lock);
    }

}
