/*
 * Shows an about screen with a version label, a privacy policy link and an open-source licenses
 * link. onCreateView inflates the layout, and initViews looks up and tints the views. onResume
 * then fills the version text and attaches the click handlers through loadValues, so the views
 * must already exist before the first resume.
 */
package com.eldedex.applock.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.syvano.core.BGNBaseFragment;
import com.syvano.core.debugpanel.DebugPanelConfig;
import com.eldedex.applock.R;
import com.eldedex.applock.activities.OpenSourceLicenseActivity;

import unnamed.ThemeColors;

import hg.PrivacyLinks;

public class AboutFragment extends BGNBaseFragment {

    private TextView mAboutVersionTW;
    private TextView mPrivacyPolicy;

    private TextView mOpenSourceLicenses;

    /**
     * Returns a fixed literal that is shown as the version label.
     */
    public String getVersion() {
        return "6162r";
    }


    private void initViews(View aboutView) {
        mAboutVersionTW = aboutView.findViewById(R.id.about_version);
        mPrivacyPolicy = aboutView.findViewById(R.id.privacy_policy_tw);
        mPrivacyPolicy.setTextColor(ThemeColors.getTextColor());
        mOpenSourceLicenses = aboutView.findViewById(R.id.open_source_licenses_tw);
        mOpenSourceLicenses.setTextColor(ThemeColors.getTextColor());
        // The debug panel is attached only while a host activity is present; without one this step
        // is skipped.
        if(getBaseActivity() != null) {
            DebugPanelConfig.attach(getBaseActivity(), aboutView.findViewById(R.id.linear_about));
        }
    }

    private void loadValues() {
        mAboutVersionTW.setText(getVersion());
        // Runs on every resume, and each call replaces the previous listener, so handlers do not
        // pile up.
        mPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks that arrive after the fragment is detached are ignored. A clicked privacy
                // link opens the policy and logs an analytics event.
                if (isAdded()) {
                    PrivacyLinks.instance.openPrivacyPolicy(requireActivity(), "About_privacypolicy_click");
                }
            }
        });
        mOpenSourceLicenses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks after detach are dropped, because starting an activity from a detached
                // fragment throws.
                if (isAdded()) {
                    Context ctx = v.getContext();
                    startActivity(new Intent(ctx, OpenSourceLicenseActivity.class));
                }
            }
        });

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View aboutView = inflater.inflate(R.layout.about_fragment, container, false);
        initViews(aboutView);
        getVersion();
        return aboutView;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadValues();
    }

    @Override
    public String getScreenName() {
        return "about_popup";
    }
}
