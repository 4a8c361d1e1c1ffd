/*
 * Builds the settings screen as one flat list of header and setting rows, rendered by a
 * GeneralAdapter with one binder registered per row kind. Some rows are conditional: language only
 * when a language is selectable, ad-settings editing only when consent privacy options are
 * required, and the premium upsell only when nothing is purchased. Row clicks hand off to pickers
 * and callbacks that write back into this list and redraw through the adapter exposed by
 * getAdapter. The ad-settings row resets consent and runs requestAdConsent, which can end by
 * showing the ad-consent prompt.
 */
package com.eldedex.applock.activities;

import android.os.Bundle;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvano.analytics.Analytics;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.eldedex.applock.R;
import com.eldedex.applock.activities.abstracts.SubscriptionsBaseActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.AccountPicker;
import n4.ConsentLoader;
import unnamed.AppSettings;
import unnamed.HeaderBinder;
import unnamed.HeaderItem;
import unnamed.ItemBinder;
import unnamed.LanguageSettings;
import unnamed.PremiumLauncher;
import unnamed.PremiumScreenType;
import unnamed.PremiumState;
import hg.PrivacyLinks;
import com.eldedex.applock.adapters.core.GeneralAdapter;
import unnamed.SettingsItem;
import unnamed.TextFormatter;
import unnamed.ThemeColors;

public class SettingsActivity extends SubscriptionsBaseActivity {
    public RecyclerView settingsRecyclerView;
    public GeneralAdapter adapter;

    public static GeneralAdapter getAdapter(SettingsActivity activity) {
        return activity.adapter;
    }

    @Override
    public String getScreenName() {
        return "settings_screen";
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        settingsRecyclerView = findViewById(R.id.recyclerView);
        settingsRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // A raw List lets header and setting rows share one list. It is also passed to
        // LanguageChangeCallback, which later finds its row's position in it.
        List items = new ArrayList<>();

        if (LanguageSettings.isSelectable()) {
            items.add(new HeaderItem(getString(R.string.app_locker_settings_language_header)));
            // The row shows the current language name. The click lambda captures items so the
            // callback can locate this row after the user picks.
            items.add(new SettingsItem(null,
                    getString(R.string.app_locker_settings_language_header),
                    LanguageSettings.getCurrentLanguageName(this),
                    false)
                    .setOnClick((item, holder) -> LanguageSettings.pickLanguage(this,
                            new LanguageChangeCallback(this, items, item, holder))));
        }

        String email = AppSettings.getRecoveryEmail();
        items.add(new HeaderItem(getString(R.string.security_email)));
        // Shows the stored recovery email, or the not-set text when it is null or empty.
        items.add(new SettingsItem("email", getString(R.string.security_email),
                TextUtils.isEmpty(email) ? getString(R.string.not_set) : email,
                false)
                .setOnClick((item, holder) -> AccountPicker.pickAccount(SettingsActivity.this,
                        new EmailPickCallback(this, item, holder))));

        // The summary is built by TextFormatter from the summary string, the id of its partial
        // string, an accent-colour span and a link span pointing at the policy URL.
        Spannable privacySummary = TextFormatter.format(this,
                R.string.app_settings_privacy_summary,
                new int[]{R.string.app_settings_privacy_summary_partial},
                new ForegroundColorSpan(ThemeColors.getAccentColor()),
                new URLSpan(PrivacyLinks.instance.getPolicyUrl()) {
                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        // Overridden without calling super, so the link is neither underlined nor
                        // given the link colour; the accent span supplies the colour.
                        ds.setUnderlineText(false);
                    }

                    @Override
                    public void onClick(@NonNull View view) {
                        // Does not call super: PrivacyLinks opens the policy URL and logs the
                        // click.
                        PrivacyLinks.instance.logClick(SettingsActivity.this,
                                "Settings_privacy_policy_click");
                    }
                });

        items.add(new HeaderItem(getString(R.string.privacy_settings)));
        items.add(new SettingsItem(null, getString(R.string.personal_privacy), privacySummary, false));
        // consentInfo is inherited. The requirement status is read once here, so whether this row
        // appears is fixed for this onCreate.
        if (consentInfo.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED) {
            items.add(new SettingsItem(null,
                    getString(R.string.edit_ad_settings),
                    getString(R.string.edit_ad_settings_desc),
                    false)
                    .setOnClick((item, holder) -> {
                        // Resetting the stored consent first lets requestAdConsent gather it
                        // again.
                        consentInfo.reset();
                        requestAdConsent();
                    }));
        }

        items.add(new HeaderItem(getString(R.string.app_settings_improvements)));
        // A switch row whose click reads the new checked state. That state is stored in
        // AppSettings, passed as analytics consent and sent as a user-property event.
        items.add(new SettingsItem("third_party_enabled", true,
                null, getString(R.string.app_settings_3rd_party_explanation),
                true)
                .setOnClick((item, holder) -> {
                    boolean enabled = holder.isSwitchChecked();
                    AppSettings.setDataShareEnabled(enabled);
                    Analytics.setUserConsent(getApplication(), enabled);
                    Analytics.event(getApplication(), "user_property")
                            .param("data_share_enable", enabled)
                            .send();
                }));

        // The initial switch state comes from ConsentLoader when an instance exists. Otherwise it
        // is off.
        items.add(new SettingsItem(null, null,
                getString(R.string.app_settings_personalized_ads_explanation), true)
                .withDefaultValue(item -> ConsentLoader.getInstance().map(ConsentLoader::isPersonalizedAds).orElse(Boolean.FALSE))
                .setOnClick((item, holder) -> {
                    boolean enabled = holder.isSwitchChecked();
                    // The setting is applied only once the consent manager is ready, while the
                    // analytics event is sent immediately either way.
                    ConsentLoader.getInstance()
                            .whenReady(adConsentManager -> adConsentManager.setPersonalized(this, enabled));
                    Analytics.event(getApplication(), "user_property")
                            .param("personalized_ads_enable", enabled)
                            .send();
                }));

        if (!PremiumState.instance.isPurchased()) {
            // The header and the row below it both open the same premium screen, with
            // "settings_screen" as the source.
            items.add(new HeaderItem(getString(R.string.get_premium))
                    .setOnClick((header, position) -> PremiumLauncher.open(this, PremiumScreenType.NORMAL, "settings_screen")));
            items.add(new SettingsItem(null, null, getString(R.string.remove_ads_desc), false)
                    .setOnClick((item, holder) -> PremiumLauncher.open(this, PremiumScreenType.NORMAL, "settings_screen")));
        }
        adapter = new GeneralAdapter(items)
                .RegisterItemType(new HeaderBinder())
                .RegisterItemType(new ItemBinder());
        settingsRecyclerView.setAdapter(adapter);

    }

    public void requestAdConsent() {
        ConsentRequestParameters params = new ConsentRequestParameters.Builder().build();
        // Three stages: refresh the consent info, then load and show the form only if it is
        // required, then show the ad prompt if ads may be requested. Errors from a refresh that
        // fails are only logged, and the later stages do not run.
        consentInfo.requestConsentInfoUpdate(
                this,
                params,
                () -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                        this,
                        formError -> {
                            // A form error is logged, but the flow goes on: the gathered message
                            // is logged and canRequestAds is still checked.
                            if (formError != null) {
                                Log.w("SubsBaseActivity", String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
                            }
                            Log.w("SubsBaseActivity", "Consent has been gathered.");
                            if (consentInfo.canRequestAds()) {
                                showPrivacyPromptIfNeeded();
                            }
                        }
                ),
                requestConsentError -> Log.w("SubsBaseActivity", String.format("%s: %s", requestConsentError.getErrorCode(), requestConsentError.getMessage())));
    }

    public void showPrivacyPromptIfNeeded() {
        // Marked as shown before the premium check, so premium users are recorded as having seen
        // the prompt too.
        AppSettings.markPrivacyPromptShown();
        if (!PremiumState.instance.isPremium()) {
            ConsentLoader.getInstance()
                    .whenReady(adConsentManager -> {
                        // Runs once the manager is ready, and shows the prompt only when the
                        // manager reports it has not been shown.
                        if (!adConsentManager.isShown()) {
                            adConsentManager.show(this);
                        }
                    });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
