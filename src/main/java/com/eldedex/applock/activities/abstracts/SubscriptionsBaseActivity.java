/*
 * Base for subscription-aware screens: it wraps the context with LocaleHelper, sets the app theme
 * before creation and applies the window theme after every setContentView, and adds itself to
 * AppClass's activity list in onCreate and removes itself on finishing or destroy. While resumed
 * it listens to PremiumState and switches between free-state and premium settings when billing,
 * consent, entitlement or premium state changes. On pause it calls onAppLeft when the lock
 * conditions hold. recreate relaunches the screen with its saved state packed in an intent extra
 * that onCreate reads back.
 */
package com.eldedex.applock.activities.abstracts;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.syvano.core.BGNBaseActivity;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;
import com.eldedex.applock.AppClass;
import com.revenuecat.purchases.EntitlementInfo;
import com.revenuecat.purchases.PurchasesError;

import unnamed.DelayedAction;
import unnamed.PurchaseListener;
import unnamed.SystemUtils;
import unnamed.AppSettings;
import unnamed.LocaleHelper;
import unnamed.PremiumState;
import unnamed.ThemeColors;
import unnamed.CommonUtils;

public abstract class SubscriptionsBaseActivity extends BGNBaseActivity implements PurchaseListener {
    /**
     * Starts true and is set back to true in every onStop; consumeLockPending reads and clears it,
     * so the delayed report in logRedirectAnalytics is sent at most once for each true value.
     */
    public boolean lockPending = true;
    /**
     * Filled from the User Messaging Platform after super.onCreate in onCreate, so it is null
     * before that point.
     */
    public ConsentInformation consentInfo;
    /**
     * The redirect_from extra is read now, but nothing is sent until the DelayedAction runs and
     * consumeLockPending returns true; a screen view is then always sent, and a "<screen>_view"
     * event is added only for a non-empty extra, e.g. redirect_from "widget" on screen "Home"
     * gives screenView with noRedirect false plus event "Home_view".
     */
    private void logRedirectAnalytics() {
        String redirectFrom = CommonUtils.getStringExtra(getIntent(), "redirect_from");
        boolean noRedirect = TextUtils.isEmpty(redirectFrom);
        new DelayedAction(this) {
            @Override
            public void onRun() {
                if (SubscriptionsBaseActivity.this.consumeLockPending()) {
                    com.syvano.analytics.Analytics.screenView(SubscriptionsBaseActivity.this.getBgnApplication(),
                            SubscriptionsBaseActivity.this.getScreenName(), noRedirect);
                    if (!noRedirect) {
                        com.syvano.analytics.Analytics.event(SubscriptionsBaseActivity.this.getBgnApplication(),
                                SubscriptionsBaseActivity.this.getScreenName() + "_view")
                                .param("redirect_from", redirectFrom)
                                .send();
                    }
                }
            }
        };
    }

    /**
     * Applies the free-state settings; reached from onAdsConsentReady, onEntitlementChanged and
     * non-premium state changes.
     */
    private void initAds() {
        AppSettings.applyFreeState();
    }

    /**
     * Applies the premium state and then asks for it to be refreshed; reached from onBillingReady
     * and from premium state changes.
     */
    private void initAdsAndPurchases() {
        AppSettings.applyPremiumState();
        AppSettings.refreshPremiumState();
    }
    @Override
    public void onSubscriptionsLoaded() {
    }

    @Override
    public void onBillingReady() {
        initAdsAndPurchases();
    }

    @Override
    public void onFinishing() {
        super.onFinishing();
        getBgnApplication().removeActivity(this);
    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    @Override
    public void onAdsConsentReady() {
        initAds();
    }

    @Override
    public AppClass getBgnApplication() {
        // An application object that is not an AppClass makes this cast throw ClassCastException.
        return (AppClass) getApplication();
    }

    @Override
    public void onPurchaseError(@NonNull PurchasesError error) {
    }

    private boolean isMainActivity() {
        return getClass().getSimpleName().contains("MainActivity");
    }

    public void onNavigateBack() {
    }

    public void unregisterFromApp() {
        getBgnApplication().removeActivity(this);
    }

    @Override
    public void onPurchaseFlowFinished() {
    }

    /**
     * With lockPending true, the first call returns true and every later call returns false until
     * onStop sets the flag again.
     */
    public boolean consumeLockPending() {
        boolean result = lockPending;
        lockPending = false;
        return result;
    }

    /**
     * The skip flag is one-shot: when set, this call returns false and clears it, so only the next
     * evaluated pause is exempt.
     */
    public boolean shouldLockOnPause() {
        if (skipNextLockCheck) {
            skipNextLockCheck = false;
            return false;
        }
        return isLeavingApp() || SystemUtils.shouldLock(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        onNavigateBack();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (SystemUtils.shouldRecreateOnConfigChange()) {
            recreate();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Scheduled first, while lockPending is still true from its initializer, so the first run
        // of the delayed report sends.
        logRedirectAnalytics();

        // Take the instance state from the intent whenever the intent carries it
        if (getIntent() != null && getIntent().hasExtra("com.eldedex.applock.SAVE_INSTANCE_STATE")) {
            // Only an intent with the extra replaces savedInstanceState; otherwise the
            // framework-saved state is kept.
            savedInstanceState = getIntent().getBundleExtra("com.eldedex.applock.SAVE_INSTANCE_STATE");
        }

        // The theme is set before super.onCreate so that views created during creation use it.
        ThemeColors.initTheme();
        setTheme(ThemeColors.getThemeRes());

        super.onCreate(savedInstanceState);
        consentInfo = UserMessagingPlatform.getConsentInformation(this);
        getBgnApplication().addActivity(this);
    }

    @Override
    public void onDestroy() {
        // Drops the listener added in onResume before the activity leaves AppClass's list.
        PremiumState.INSTANCE.removeListener(this);
        unregisterFromApp();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) onNavigateBack();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        PremiumState premiumState = PremiumState.INSTANCE;
        // The listener is removed on every pause and added again in onResume, so premium callbacks
        // only reach a resumed activity.
        premiumState.removeListener(this);

        // Short-circuiting means shouldLockOnPause, which clears skipNextLockCheck, is only
        // evaluated when no activity is being started and no subscription check is pending, so the
        // flag survives those pauses.
        if (!isStartingActivity() && !premiumState.isSubscriptionCheckPending() && shouldLockOnPause()) {
            getBgnApplication().onAppLeft();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        PremiumState.INSTANCE.addListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        lockPending = true;
    }

    @Override
    public void recreate() {
        // Create the intent for the new activity
        Class<?> activityClass = isMainActivity() ? ThemeColors.getMainActivityClass(this) : this.getClass();
        // A class whose simple name contains MainActivity, such as HomeMainActivity, is relaunched
        // as the class ThemeColors.getMainActivityClass returns instead of its own class.
        final Intent intent = new Intent(this, activityClass);

        // Add the instance state bundle to the intent
        Bundle outState = new Bundle();
        // The state saved here travels in the intent extra that onCreate reads back into
        // savedInstanceState.
        onSaveInstanceState(outState);
        intent.putExtra("com.eldedex.applock.SAVE_INSTANCE_STATE", outState);

        // Clear the task so only the new instance remains
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // Launch new instance
        startActivity(intent);

        // Finish & clean up
        finish();

        // Fade between the old and the new instance
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onPremiumStateChanged() {
        ThemeColors.initTheme();

        // Premium applies and refreshes the premium state; any other state applies the free-state
        // settings.
        if (PremiumState.INSTANCE.isPremium()) initAdsAndPurchases();
        else initAds();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        ThemeColors.applyWindowTheme(this);
    }

    @Override
    public void onEntitlementChanged(@NonNull EntitlementInfo entitlementInfo) {
        // Applies the free-state settings whatever the entitlement holds.
        initAds();
    }

    /**
     * Read and cleared by shouldLockOnPause; setting it true exempts the next evaluated pause from
     * onAppLeft.
     */
    public boolean skipNextLockCheck = false;

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        ThemeColors.applyWindowTheme(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        ThemeColors.applyWindowTheme(this);
    }
}
