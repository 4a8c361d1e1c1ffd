/*
 * Trial-only paywall shown with a single try-free button. onCreate binds the views, fetches the
 * trial product to fill the trial texts, preloads the other products and styles the button and
 * badge with the accent color. The try-free button resets the purchase bookkeeping in AppSettings,
 * then starts the trial purchase with fixed analytics parameters. Both the "no thanks" button and
 * back navigation open OneTimeOfferActivity for non-premium users before finishing, and
 * onPremiumStateChanged closes the screen once a subscription is active.
 */
package com.eldedex.applock.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.syvano.analytics.Analytics;
import com.eldedex.applock.R;
import com.eldedex.applock.activities.abstracts.SubscriptionsBaseActivity;

import unnamed.AnimationHelper;
import unnamed.AppSettings;
import unnamed.BackgroundHelper;
import unnamed.ButtonWrapper;
import unnamed.DimensionUtils;
import com.eldedex.applock.adapters.premium.PremiumFeaturesAdapter;
import unnamed.LayoutHelper;
import unnamed.PremiumState;
import unnamed.ScrollViewHelper;
import unnamed.SkuType;
import unnamed.ThemeColors;

public class PremiumOpeningActivity extends SubscriptionsBaseActivity {

    /**
     * True when the launching intent carries the GO_BACK action; set in onCreate.
     */
    public boolean fromGoBackAction = false;
    public ButtonWrapper tryFreeButton = null;
    public AppCompatImageView noThanksImageView = null;
    public TextView freeTrialTextView = null;
    public View trialSaveLayout = null;
    public TextView trialSaveTextView = null;
    /**
     * Null until loadTrialOffer succeeds, then formatted into the trial text.
     */
    public String trialPriceFormatted = null;
    public TextView explanationTextView = null;
    public RecyclerView featuresRecyclerView;

    @Override
    public String getScreenName() {
        return "trial_screen";
    }

    @Override
    public void onFinishing() {
        super.onFinishing();
    }

    @Override
    public boolean shouldRequestPermissions() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // Pops a fragment if one is on the back stack; otherwise it shows the one-time offer to
        // non-premium users and then closes.
        if (!getSupportFragmentManager().popBackStackImmediate()) {
            if (!PremiumState.instance.isPremium()) {
                Intent intent = new Intent(this, OneTimeOfferActivity.class);
                startActivity(intent);
            }
            finish();
        }
    }

    /**
     * Static accessors used by the anonymous layout callback in onCreate.
     */
    public static View getTrialSaveLayout(PremiumOpeningActivity premiumOpeningActivity) {
        return premiumOpeningActivity.trialSaveLayout;
    }

    public static TextView getTrialSaveTextView(PremiumOpeningActivity premiumOpeningActivity) {
        return premiumOpeningActivity.trialSaveTextView;
    }

    /**
     * On success it stores the formatted trial price, then fills the texts; on error nothing
     * changes.
     */
    private void loadTrialOffer() {
        PremiumState.instance.fetchPackage(SkuType.TRIAL, billingError -> null,
                offer -> {
                    trialPriceFormatted = offer.getProduct().getPrice().getFormatted();
                    setTrialTexts();
                    return null;
                });
    }

    /**
     * Requires the views bound in onCreate to be set, since it writes to three of them.
     */
    private void setTrialTexts() {
        freeTrialTextView.setText(R.string.subscribe_3_day_trial);
        trialSaveTextView.setText(getString(R.string.premium_trial_text, trialPriceFormatted));
        explanationTextView.setText(R.string.subscribe_consent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Checks for a null intent first, and comparing from the literal also handles a null
        // action.
        fromGoBackAction = getIntent() != null && "com.eldedex.applock.GO_BACK".equals(getIntent().getAction());

        setContentView(R.layout.activity_premium_opening);

        // Here the accent color is used for the button, the badge and the trial text.
        int themeColor = ThemeColors.getAccentColor();

        tryFreeButton = findViewById(R.id.try_free_button);
        noThanksImageView = findViewById(R.id.no_thanks_text_view);
        freeTrialTextView = findViewById(R.id.free_trial_text_view);
        trialSaveLayout = findViewById(R.id.trialSaveLayout);
        trialSaveTextView = findViewById(R.id.trialSaveTextView);
        explanationTextView = findViewById(R.id.explanationTextView);
        featuresRecyclerView = findViewById(R.id.premiumFeaturesRecyclerView);

        ViewGroup animationContainer = findViewById(R.id.animationContainer);
        LayoutHelper.prepare(animationContainer);

        // Started after the views are bound because the callback writes to them.
        loadTrialOffer();

        PremiumState.instance.preloadProducts();
        DimensionUtils.updateVisibility(findViewById(R.id.usersCanSeeCrossPromotionAdsTextView));

        PremiumFeaturesAdapter.setup(this, featuresRecyclerView, findViewById(R.id.premiumFeaturesLinearLayout));
        BackgroundHelper.applyBackground(this, animationContainer);
        AnimationHelper.start(animationContainer);
        ScrollViewHelper.setup(findViewById(R.id.scrollView));

        // Waits for layout so the badge radius can be half the button's measured height, giving a
        // pill shape.
        DimensionUtils.doOnLayout(tryFreeButton.asView(), new DimensionUtils.LayoutCallback() {
            @Override
            public void onLayout(View view) {
                getTrialSaveLayout(PremiumOpeningActivity.this).setBackground(ThemeColors.createRoundedBackground(themeColor, view.getHeight() / 2f));
                getTrialSaveTextView(PremiumOpeningActivity.this).setTextColor(ThemeColors.toColorStateList(ThemeColors.getContrastColor(ThemeColors.getAccentColor())));
            }
        });

        tryFreeButton.setCardBackgroundColor(themeColor);
        tryFreeButton.setRippleColor(ThemeColors.getRippleColor(themeColor));

        freeTrialTextView.setTextColor(ThemeColors.toColorStateList(themeColor));

        noThanksImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Non-premium users see the one-time offer before this screen closes; premium
                // users just close it.
                if (!PremiumState.instance.isPremium()) {
                    Intent intent = new Intent(PremiumOpeningActivity.this, OneTimeOfferActivity.class);
                    startActivity(intent);
                }
                PremiumOpeningActivity.this.finish();
            }
        });

        tryFreeButton.setOnClickListener(view -> {
            // Order before the flow starts: reset the purchase state, mark a new attempt, then
            // clear the left-app flag.
            AppSettings.resetPurchaseState();
            AppSettings.markPurchaseAttempt();
            AppSettings.setLeftAppDuringPurchase(false);
            // Analytics always report redirect_from as trial_screen and sku_type as trial; the
            // last callback closes the screen.
            PremiumState.instance.purchase(PremiumOpeningActivity.this, SkuType.TRIAL.getSku(),
                    error -> {
                        Analytics.event(this, "purchase_fail")
                                .param("redirect_from", "trial_screen")
                                .param("sku_type", "trial")
                                .send();
                        return null;
                    }, () -> {
                        Analytics.event(this, "purchase_success")
                                .param("redirect_from", "trial_screen")
                                .param("sku_type", "trial")
                                .send();
                        return null;
                    }, () -> {
                        finish();
                        return null;
                    });
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onPremiumStateChanged() {
        super.onPremiumStateChanged();
        if (PremiumState.instance.isSubscribed()) {
            finish();
        }
    }
}
