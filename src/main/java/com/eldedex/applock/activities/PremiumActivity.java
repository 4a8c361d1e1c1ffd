/*
 * Paywall screen that offers a short-period plan, a long-period plan and a trial. onCreate reads
 * the launch extras, binds the views and the purchase buttons through initViews, then starts two
 * asynchronous fetches: loadTrialOffer fills the trial texts and trialPriceMicros, and
 * loadOfferings fills the period and price labels through applyOfferings and buildPriceLabel. Each
 * button click runs purchase, which sends an analytics event for failure or success and finishes
 * the activity from its third callback. The static launchers open the screen only when
 * PremiumState reports the user is not premium, and the lifecycle overrides track whether the user
 * left the app while the screen was open.
 */
package com.eldedex.applock.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.syvano.analytics.Analytics;
import com.eldedex.applock.R;
import com.eldedex.applock.activities.abstracts.SubscriptionsBaseActivity;
import com.revenuecat.purchases.models.StoreProduct;

import java.text.DecimalFormat;
import java.util.Locale;
import java.util.Map;

import unnamed.AdManager;
import unnamed.AdUnitIds;
import unnamed.AppSettings;
import unnamed.BackgroundHelper;
import unnamed.ButtonWrapper;
import unnamed.InterstitialHelper;
import unnamed.LayoutHelper;
import unnamed.DimensionUtils;
import unnamed.PremiumState;
import unnamed.ScrollViewHelper;
import com.eldedex.applock.adapters.premium.PremiumFeaturesAdapter;
import unnamed.AnimationHelper;
import unnamed.SkuType;
import unnamed.ThemeColors;

public class PremiumActivity extends SubscriptionsBaseActivity {

    public final String TAG = "PremiumActivity";
    /**
     * Created in onCreate and used there to show an interstitial ad when the screen came from the
     * lock count popup.
     */
    public InterstitialHelper billingManager;
    /**
     * Both flags default to false and are overwritten from intent extras in onCreate; only
     * startFromLockCountPopup puts these extras.
     */
    public boolean useAlphaTransition = false;
    public boolean fromLockCountPopup = false;
    public ButtonWrapper premiumShortPeriodButton, premiumLongPeriodButton, tryFreeButton;
    public TextView shortPeriodDisplayTextView, shortPeriodValueTextView, longPeriodDisplayTextView, longPeriodValueTextView, freeTrialTextView;
    public TextView explanationTextView;
    public TextView saveTextView;
    public TextView trialSaveTextView;
    public RecyclerView featuresRecyclerView;
    /**
     * Value of the "redirect_from" extra, attached to every purchase analytics event; null when
     * the launcher passed none.
     */
    public String redirectFrom;
    public final boolean unusedFlag = false;
    /**
     * Trial product price in micros (millionths of the currency unit), set by loadTrialOffer;
     * stays 0 until that fetch succeeds, and buildPriceLabel divides by it.
     */
    public double trialPriceMicros = 0;
    public String trialPriceFormatted = null;
    public boolean purchaseInProgress = false;
    /**
     * Set by onUserLeaveHint when the user leaves without this activity starting another; onPause
     * then reports the app as left.
     */
    public boolean leftWhileOpen = false;
    /**
     * When set, onResume clears it 300 ms after resuming.
     */
    public boolean resumePending = false;

    /**
     * Static accessors used by the anonymous layout callbacks in onCreate to reach the text views.
     */
    public static TextView getSaveTextView(PremiumActivity mainActivity) {
        return mainActivity.saveTextView;
    }

    public static TextView getTrialSaveTextView(PremiumActivity mainActivity) {
        return mainActivity.trialSaveTextView;
    }

    @Override
    public String getScreenName() {
        return "premium_page";
    }

    /**
     * Must run after setContentView, since every lookup reads the inflated layout; each button is
     * bound to its SKU together with the label sent to analytics.
     */
    private void initViews() {
        shortPeriodDisplayTextView = findViewById(R.id.premium_short_period_display_textView);
        shortPeriodValueTextView = findViewById(R.id.premium_short_period_value_textView);
        longPeriodDisplayTextView = findViewById(R.id.premium_long_period_display_textView);
        longPeriodValueTextView = findViewById(R.id.premium_long_period_value_textView);
        freeTrialTextView = findViewById(R.id.free_trial_text_view);
        explanationTextView = findViewById(R.id.explanationTextView);
        saveTextView = findViewById(R.id.saveTextView);
        trialSaveTextView = findViewById(R.id.trialSaveTextView);
        premiumShortPeriodButton = findViewById(R.id.premium_short_period_button);
        premiumLongPeriodButton = findViewById(R.id.premium_long_period_button);
        tryFreeButton = findViewById(R.id.try_free_button);
        featuresRecyclerView = findViewById(R.id.premiumFeaturesRecyclerView);
        bindPurchaseButton(premiumShortPeriodButton, SkuType.SHORT_SKU.getSku(), "quarterly");
        bindPurchaseButton(premiumLongPeriodButton, SkuType.LONG_SKU.getSku(), "annual");
        bindPurchaseButton(tryFreeButton, SkuType.TRIAL.getSku(), "trial");
    }

    /**
     * Does nothing for premium users, so callers need not check first.
     */
    public static void start(Context context, String redirectFrom) {
        if (PremiumState.instance.isPremium())
            return;

        Intent intent = new Intent(context, PremiumActivity.class)
                .putExtra("redirect_from", redirectFrom);

        context.startActivity(intent);
    }

    /**
     * Same premium guard as start, and also marks the launch so onCreate may show an interstitial
     * ad.
     */
    public static void startFromLockCountPopup(Context context, boolean useAlphaTransition, String redirectFrom) {
        if (PremiumState.instance.isPremium())
            return;

        Intent intent = new Intent(context, PremiumActivity.class)
                .putExtra("use_alpha_transition", useAlphaTransition)
                .putExtra("from_lock_count_popup", true)
                .putExtra("redirect_from", redirectFrom);

        context.startActivity(intent);
    }

    /**
     * For premium users no activity starts, so no result ever arrives for requestCode.
     */
    public static void startForResult(Activity activity, int requestCode, String redirectFrom) {
        if (PremiumState.instance.isPremium())
            return;

        activity.startActivityForResult(new Intent(activity, PremiumActivity.class)
                .putExtra("redirect_from", redirectFrom), requestCode);
    }

    @Override
    public void onBackPressed() {
        // Pops a fragment if one is on the back stack; the activity closes only when the stack is
        // empty.
        if (!getSupportFragmentManager().popBackStackImmediate())
            finish();
    }

    // Monthly price of the product and its saving against the trial product's price
    public final String buildPriceLabel(StoreProduct product) {
        double amountMicros = product.getPrice().getAmountMicros();
        // Months in the billing period times 1e6, so dividing the micros price by it gives a
        // monthly price in whole currency units.
        double totalPeriodMicros = periodToMonths(product.getPeriod().getIso8601()) * 1e6;

        DecimalFormat decimalFormat = (DecimalFormat) DecimalFormat.getInstance(Locale.getDefault());
        // "###.00" always prints two decimals using the default locale's separator; 0.5 prints as
        // ".50".
        decimalFormat.applyPattern("###.00");

        String pricePerMonth = decimalFormat.format(amountMicros / totalPeriodMicros);

        decimalFormat.applyPattern("###");

        // Example: a P1Y product at 24,000,000 micros gives 24e6 / 12e6 = 2.00 per month; with
        // trialPriceMicros 4,000,000 the ratio is 2 / 4 = 0.5, so the saving prints as 50.
        String savePercent = decimalFormat.format(
                100.0 - ((amountMicros / totalPeriodMicros) / (trialPriceMicros / 1e6)) * 100.0
        );

        return product.getPrice().getCurrencyCode() + " "
                + pricePerMonth + " / "
                + getString(R.string.month)
                + " - save %" + savePercent;
    }

    /**
     * On success the offerings map goes to applyOfferings; the error callback only reads the
     * message, so a failed fetch leaves the screen unchanged.
     */
    public final void loadOfferings() {
        purchaseInProgress = true;
        PremiumState.instance.fetchPackages(error -> {
            String message = error.getMessage();
            return null;
        }, offerings -> {
            applyOfferings(offerings);
            return null;
        });
    }

    // Converts an ISO-8601 period such as "P3M" into months; only a single digit count is read
    public final double periodToMonths(String isoPeriod) {
        // Needs at least "P", a count and a unit letter, e.g. "P3M"; anything shorter or not
        // starting with "P" yields 0.
        if (!isoPeriod.startsWith("P") || isoPeriod.length() < 3) {
            return 0;
        }

        // The unit is read from index 2 and the count from index 1, so the layout assumed is P,
        // digit, unit.
        char unit = isoPeriod.charAt(2);
        double value = Character.isDigit(isoPeriod.charAt(1))
                ? Integer.parseInt(String.valueOf(isoPeriod.charAt(1)))
                : 0;

        // Examples: "P1Y" gives 12, "P3M" gives 3 and "P2W" gives 0.5; any other unit letter, such
        // as D, gives 0.
        switch (unit) {
            case 'W':
                return value * 0.25;
            case 'M':
                return value;
            case 'Y':
                return value * 12;
            default:
                return 0;
        }
    }

    /**
     * Both trial fields are stored before setTrialTexts runs, so the text shows the fetched price;
     * on error nothing changes.
     */
    public final void loadTrialOffer() {
        PremiumState.instance.fetchPackage(SkuType.TRIAL, error -> null, result -> {
            trialPriceMicros = result.getProduct().getPrice().getAmountMicros();
            trialPriceFormatted = result.getProduct().getPrice().getFormatted();
            setTrialTexts();
            return null;
        });
    }

    /**
     * The attempt is marked in AppSettings before the flow starts, and onPause clears that mark.
     */
    public final void purchase(String sku, String skuTypeForAnalytics) {
        AppSettings.markPurchaseAttempt();
        // Callbacks in order: failure sends purchase_fail, success sends purchase_success, and the
        // last one closes the screen.
        PremiumState.instance.purchase(this, sku,
                billingError -> {
                    Analytics.event(this, "purchase_fail")
                            .param("redirect_from", redirectFrom)
                            .param("sku_type", skuTypeForAnalytics)
                            .send();
                    return null;
                }, () -> {
                    Analytics.event(this, "purchase_success")
                            .param("redirect_from", redirectFrom)
                            .param("sku_type", skuTypeForAnalytics)
                            .send();
                    return null;
                }, () -> {
                    finish();
                    return null;
                });
    }

    /**
     * Requires initViews to have run, since it writes to three bound text views.
     */
    public final void setTrialTexts() {
        freeTrialTextView.setText(R.string.subscribe_3_day_trial);
        trialSaveTextView.setText(getString(R.string.premium_trial_text, trialPriceFormatted));
        explanationTextView.setText(R.string.subscribe_consent);
    }

    public final void bindPurchaseButton(ButtonWrapper button, String sku, String skuTypeForAnalytics) {
        button.setOnClickListener(view -> purchase(sku, skuTypeForAnalytics));
    }

    /**
     * Expects entries keyed by both the long and the short SKU; if either is missing, get returns
     * null and the chained calls throw.
     */
    @SuppressLint("DefaultLocale")
    public final void applyOfferings(Map<String, com.revenuecat.purchases.Package> offerings) {
        String primaryPriceLabel = buildPriceLabel(offerings.get(SkuType.LONG_SKU.getSku()).getProduct());

        // Prints the period count followed by its unit, e.g. a count of 3 with its unit's string
        // form.
        shortPeriodDisplayTextView.setText(String.format("%d %s",
                offerings.get(SkuType.SHORT_SKU.getSku()).getProduct().getPeriod().getValue(),
                offerings.get(SkuType.SHORT_SKU.getSku()).getProduct().getPeriod().getUnit()
        ));

        shortPeriodValueTextView.setText(offerings.get(SkuType.SHORT_SKU.getSku())
                .getProduct()
                .getPrice()
                .getFormatted());

        longPeriodDisplayTextView.setText(String.format("%d %s",
                offerings.get(SkuType.LONG_SKU.getSku()).getProduct().getPeriod().getValue(),
                offerings.get(SkuType.LONG_SKU.getSku()).getProduct().getPeriod().getUnit()
        ));

        longPeriodValueTextView.setText(offerings.get(SkuType.LONG_SKU.getSku())
                .getProduct()
                .getPrice()
                .getFormatted());

        // The per-month and saving label is built from the long-period product only.
        saveTextView.setText(primaryPriceLabel);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_premium);

        // Created before the extras are read because the deferred ad callback below uses it.
        billingManager = new InterstitialHelper(getBgnApplication());

        if (getIntent() != null) {
            useAlphaTransition = getIntent().getBooleanExtra("use_alpha_transition", false);
            fromLockCountPopup = getIntent().getBooleanExtra("from_lock_count_popup", false);
            redirectFrom = getIntent().getStringExtra("redirect_from");
        }

        // The ad is shown once the activity is resumed, and only if an interstitial is ready and
        // the user is not subscribed.
        if (fromLockCountPopup) {
            runOrDeferUntilResumed(() -> {
                String adUnitId = AdUnitIds.interstitial();
                if (AdManager.isAdReady(this, adUnitId) && !PremiumState.instance.isSubscribed())
                    billingManager.show(this, adUnitId);
            });
        }

        // Resolves the themed background attribute; for a color attribute, typedValue.data holds
        // the packed color used for the plan cards.
        TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(R.attr.themedBackgroundColor, typedValue, true);

        int themeColor = typedValue.data;
        int accentColor = ThemeColors.getAccentColor();

        initViews();
        // Both fetches are started only after initViews, because their callbacks write to the
        // bound views.
        loadTrialOffer();

        ViewGroup animationContainer = findViewById(R.id.animationContainer);
        LayoutHelper.prepare(animationContainer);
        PremiumFeaturesAdapter.setup(this, featuresRecyclerView, findViewById(R.id.premiumFeaturesLinearLayout));
        BackgroundHelper.applyBackground(this, animationContainer);
        AnimationHelper.start(animationContainer);
        ScrollViewHelper.setup(findViewById(R.id.scrollView));

        ImageView noThanksButton = findViewById(R.id.no_thanks_text_view);
        View saveLayout = findViewById(R.id.saveLayout);
        View trialSaveLayout = findViewById(R.id.trialSaveLayout);
        // Looks up the same view id that initViews stored in the field of the same name.
        TextView freeTrialTextView = findViewById(R.id.free_trial_text_view);

        loadOfferings();
        DimensionUtils.updateVisibility(findViewById(R.id.usersCanSeeCrossPromotionAdsTextView));

        // Waits for layout because the pill shape needs the button's measured height: a 48 px
        // button gives a 24 px corner radius.
        DimensionUtils.doOnLayout(premiumLongPeriodButton.asView(), new DimensionUtils.LayoutCallback() {
            @Override
            public void onLayout(View view) {
                saveLayout.setBackground(ThemeColors.createRoundedBackground(accentColor, view.getHeight() / 2.0f));
                getSaveTextView(PremiumActivity.this).setTextColor(
                        ThemeColors.toColorStateList(
                                ThemeColors.getContrastColor(ThemeColors.getAccentColor())
                        )
                );
            }
        });

        // Same pill background for the trial badge, sized from the trial button's height.
        DimensionUtils.doOnLayout(tryFreeButton.asView(), new DimensionUtils.LayoutCallback() {
            @Override
            public void onLayout(View view) {
                trialSaveLayout.setBackground(ThemeColors.createRoundedBackground(accentColor, view.getHeight() / 2.0f));
                getTrialSaveTextView(PremiumActivity.this).setTextColor(
                        ThemeColors.toColorStateList(
                                ThemeColors.getContrastColor(ThemeColors.getAccentColor())
                        )
                );
            }
        });

        premiumShortPeriodButton.setStrokeColor(accentColor);
        premiumShortPeriodButton.setCardBackgroundColor(themeColor);
        premiumLongPeriodButton.setStrokeColor(accentColor);
        premiumLongPeriodButton.setCardBackgroundColor(themeColor);
        tryFreeButton.setCardBackgroundColor(accentColor);
        tryFreeButton.setRippleColor(ThemeColors.getRippleColor(accentColor));

        // The save label color is derived from the accent color through adjustColor with 90.0f,
        // while the trial text uses the plain accent.
        saveTextView.setTextColor(
                ThemeColors.toColorStateList(
                        ThemeColors.adjustColor(accentColor, 90.0f)
                )
        );
        freeTrialTextView.setTextColor(
                ThemeColors.toColorStateList(
                        accentColor
                )
        );

        // Declining just closes the screen, with no follow-up offer.
        noThanksButton.setOnClickListener(v -> finish());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Clears the flag after a 300 ms delay rather than immediately.
        if (resumePending) {
            postDelayedToMainThread(() -> resumePending = false, 300L);
        }
    }

    @Override
    public void onUserLeaveHint() {
        super.onUserLeaveHint();

        // isStartingActivity tells leaving the app apart from this activity opening another
        // screen.
        if (!isStartingActivity()) {
            leftWhileOpen = true;
        }
    }

    @Override
    public void onDestroy() {
        // Detaching the adapter lets the RecyclerView release it before the activity is destroyed.
        if (featuresRecyclerView != null)
            featuresRecyclerView.setAdapter(null);

        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The purchase attempt mark is cleared on every pause.
        AppSettings.clearPurchaseAttempt();

        // With no purchase flow active, the left-during-purchase flag is set and onAppLeft is
        // skipped; otherwise onAppLeft runs only if the user left the app.
        if (!PremiumState.instance.isPurchaseFlowActive()) {
            AppSettings.setLeftAppDuringPurchase(true);
            return;
        }
        if (leftWhileOpen)
            getBgnApplication().onAppLeft();
    }
}
