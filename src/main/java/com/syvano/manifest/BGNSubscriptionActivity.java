/*
 * Runs a purchase screen that shows a pager of animation and text slides, passed in through intent
 * extras, above monthly, yearly and lifetime price boxes. onCreate checks the extras, turns text
 * resource ids into strings, inflates the layout, builds the pager and fills the prices if
 * PurchasesManager already holds all three SkuDetails; otherwise onPurchasesReady fills them
 * later. onStart and onStop pair up to run the badge bounce, the shimmer and the auto-scroll timer
 * only while the screen is visible. Touching the pager pauses auto-scroll through the shared
 * pressed and autoScrollScheduled flags, and billing callbacks that report a paused, held,
 * grace-period or completed subscription close the screen.
 */
package com.syvano.manifest;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.syvano.purchases.R;
import com.syvano.purchases.SubscriptionsBaseActivity;
import com.google.android.material.tabs.TabLayout;

import java.util.List;

import unnamed.ViewAttachHelper;
import unnamed.PurchasesManager;
import unnamed.SlidePagerAdapter;
import unnamed.DimensionUtils;
import unnamed.AppLogger;
import unnamed.CrashLogger;

public class BGNSubscriptionActivity extends SubscriptionsBaseActivity {
    /**
     * Bound to the main looper, so the scroll runnable runs on the UI thread;
     * removeCallbacksAndMessages(null) clears every post on this handler, so nothing but
     * auto-scroll may use it.
     */
    public final Handler autoScrollHandler = new Handler(Looper.getMainLooper());
    public final com.romainpiel.shimmer.Shimmer textShimmer = new com.romainpiel.shimmer.Shimmer();
    /**
     * Filled from intent extras in onCreate; once the ids are turned into strings, textResourceIds
     * is emptied and only texts is used.
     */
    public int[] animationResourceIds, textResourceIds;
    public String[] texts;
    public SlidePagerAdapter slideAdapter;
    /**
     * Milliseconds between automatic page changes; 3000 when the intent does not set it.
     */
    public long slideDelay;
    /**
     * DOWN and MOVE count as pressed and any other action, such as UP or CANCEL, counts as
     * released; scrolling only stops or restarts when that state changes, so repeated MOVE events
     * do not reschedule the timer.
     */
    public final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean isPressed = event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE;
            if (isPressed != pressed) {
                if (isPressed) {
                    stopAutoScroll();
                } else {
                    startAutoScroll();
                }
            }

            pressed = isPressed;
            // Returning false leaves the event to the pager, so swiping still works while
            // auto-scroll is paused.
            return false;
        }
    };

    public boolean pressed = false;
    /**
     * Keeps startAutoScroll from chaining a second runnable while one is pending.
     */
    public boolean autoScrollScheduled = false;

    @SuppressLint("ClickableViewAccessibility")
    public final void setupViewPager(ViewPager pager, TabLayout tabLayout) {
        // texts must already hold resolved strings, so this runs after onCreate converts the
        // resource ids.
        slideAdapter = new SlidePagerAdapter(getSupportFragmentManager(),
                animationResourceIds, texts);

        // One tab per real slide; the tabs only mark the current slide and are never linked to the
        // pager, so the page listener below selects them by hand.
        for (int counter = 0; counter < slideAdapter.getRealCount(); counter++)
            tabLayout.addTab(tabLayout.newTab());

        TabLayout.Tab defaultTab = tabLayout.getTabAt(0);
        // Relies on at least one tab having been added above.
        defaultTab.select();

        pager.setOnTouchListener(touchListener);
        pager.setAdapter(slideAdapter);
        // Start far from the first page so the slides can be swiped in both directions.
        pager.setCurrentItem(slideAdapter.getRealCount() * 1000, false);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Maps the large pager position back to a slide index; with 4 slides, position
                // 4005 gives 4005 % 4 = 1, the second tab.
                TabLayout.Tab currentTab = tabLayout
                        .getTabAt(position % slideAdapter.getRealCount());
                if (currentTab != null)
                    currentTab.select();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Nothing
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Nothing
            }
        });
    }

    public final void startPopularAnimation() {
        View view = findViewById(R.id.ac_premium_scroll_popular_container);
        // Runs only once the view is attached, so the parent and view heights can be read.
        Runnable animationRunnable = () -> {
            ViewGroup parentView = (ViewGroup) view.getParent();
            // The lift is 3dp, capped to the free space in the parent when both heights are known;
            // e.g. parent 100px, view 98px and 3dp = 6px gives min(2, 6) = 2px. An unmeasured view
            // falls back to the full 3dp.
            float amountFrom = parentView == null || parentView.getHeight() <= 0 || view.getHeight() <= 0
                    ? DimensionUtils.dpToPx(BGNSubscriptionActivity.this, 3.0F) :
                    Math.min(parentView.getHeight() - view.getHeight(),
                            DimensionUtils.dpToPx(BGNSubscriptionActivity.this, 3.0F));
            // Moves the badge up by amountFrom and back every 300 ms without end, until
            // stopPopularAnimation clears it.
            Animation animation = new TranslateAnimation(0, 0,
                    0, -amountFrom);
            animation.setRepeatCount(Animation.INFINITE);
            animation.setRepeatMode(Animation.REVERSE);
            animation.setDuration(300);
            animation.setInterpolator(new AccelerateDecelerateInterpolator());
            view.startAnimation(animation);
            textShimmer.start(findViewById(R.id.ac_premium_scroll_popular_text_view));
        };
        // If the view is not attached yet, the animation waits for attachment, and the listener
        // removes itself after one run so a later re-attach does not start it twice.
        if (ViewAttachHelper.isAttached(view)) {
            animationRunnable.run();
        } else {
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    animationRunnable.run();
                    v.removeOnAttachStateChangeListener(this);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {

                }
            });
        }
    }

    public final void startAutoScroll() {
        if (autoScrollScheduled)
            return;

        ViewPager pager = findViewById(R.id.com_valsalor_analyticsmodule_pager);
        autoScrollHandler.removeCallbacksAndMessages(null);
        // postDelayed reports whether the runnable was queued, and the flag keeps that result; the
        // runnable advances one page with a smooth scroll and re-posts itself, so the chain goes
        // on until stopAutoScroll removes it.
        autoScrollScheduled = autoScrollHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                pager.setCurrentItem(pager.getCurrentItem() + 1, true);
                autoScrollHandler.postDelayed(this, slideDelay);
            }
        }, slideDelay);
    }

    public final void stopPopularAnimation() {
        View view = findViewById(R.id.ac_premium_scroll_popular_container);
        // clearAnimation ends the infinite bounce, which would otherwise keep repeating.
        view.clearAnimation();
        textShimmer.cancel();
    }

    public final void stopAutoScroll() {
        autoScrollHandler.removeCallbacksAndMessages(null);
        // Clearing the flag lets the next startAutoScroll schedule again.
        autoScrollScheduled = false;
    }

    /**
     * Grace period, account hold and paused subscription all close the screen instead of offering
     * a purchase.
     */
    @Override
    public void onGracePeriod(Purchase purchase) {
        AppLogger.warn("BGNSubscriptionActivity", "Grace period is detected, finishing...");
        finish();
    }

    @Override
    public void onAccountHold(@Nullable Purchase purchase) {
        AppLogger.warn("BGNSubscriptionActivity", "Account hold is detected, finishing...");
        finish();
    }

    @Override
    public String getTargetEvent() {
        return "";
    }

    @Override
    public String getDefaultTargetEvent() {
        return "sub_screen";
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        textResourceIds = getIntent().
                getIntArrayExtra("com.example.analyticsmodule.SLIDE_TEXT_RESOURCES");
        animationResourceIds = getIntent()
                .getIntArrayExtra("com.example.analyticsmodule.SLIDE_ANIMATION_RESOURCES");
        texts = getIntent().getStringArrayExtra("com.example.analyticsmodule.SLIDE_TEXT_STRINGS");
        // The three array extras may be null when the caller did not set them, which the checks
        // below handle.
        slideDelay = getIntent().getLongExtra("com.example.analyticsmodule.SLIDE_CHANGE_DELAY", 3000L);

        // Each early return below skips setContentView and closes the screen, which has no layout.
        if (animationResourceIds == null || animationResourceIds.length == 0) {
            CrashLogger.recordException(new IllegalArgumentException("This activity must be called via BGNSubscriptionStarter, defining the animation resources."));
            finish();
            return;
        }

        // Slide texts may come as resource ids or as plain strings; at least one of the two must
        // be non-empty.
        if ((textResourceIds == null || textResourceIds.length == 0) &&
                (texts == null || texts.length == 0)) {
            CrashLogger.recordException(new IllegalArgumentException("This activity must be called via BGNSubscriptionStarter, defining the texts or text resources."));
            finish();
            return;
        }

        // Resource ids take precedence; with 3 ids and 5 strings the count is 3, and the strings
        // are later replaced by the resolved ids.
        int textsCount = textResourceIds != null && textResourceIds.length > 0 ?
                textResourceIds.length : texts.length;

        // Each slide needs one text and one animation, so the counts must match.
        if (textsCount != animationResourceIds.length) {
            CrashLogger.recordException(new IllegalArgumentException("The texts and animations count must be the same."));
            finish();
            return;
        }

        if (textResourceIds != null && textResourceIds.length > 0) {
            // Resolves each id with getString so the adapter only deals with strings.
            texts = new String[textResourceIds.length];
            for (int i = 0; i < textResourceIds.length; i++)
                texts[i] = getString(textResourceIds[i]);

            textResourceIds = new int[0];
        }

        // Must come before setupViewPager and updatePrices, which look up views in this layout.
        setContentView(R.layout.com_syvano_purchasesmanager_subscription_screen);

        // Setting the view pager.
        ViewPager pager = findViewById(R.id.com_valsalor_analyticsmodule_pager);
        TabLayout tabLayout = findViewById(R.id.com_valsalor_analyticsmodule_tab_layout);
        setupViewPager(pager, tabLayout);

        SkuDetails monthlyDetails = PurchasesManager.getSkuDetails(PurchasesManager.getMonthlySku());
        SkuDetails yearlyDetails = PurchasesManager.getSkuDetails(PurchasesManager.getYearlySku());
        SkuDetails lifetimeDetails = PurchasesManager.getSkuDetails(PurchasesManager.getLifetimeSku());

        // Prices are filled now only if all three details are already cached; otherwise
        // onPurchasesReady does it.
        if (monthlyDetails != null && yearlyDetails != null && lifetimeDetails != null)
            updatePrices(monthlyDetails, yearlyDetails, lifetimeDetails);
    }

    @Override
    public void onDestroy() {
        PurchasesManager.release();
        super.onDestroy();
    }

    @Override
    public void onPurchasesReady(List<SkuDetails> list) {
        SkuDetails monthlyDetails = PurchasesManager.getSkuDetails(PurchasesManager.getMonthlySku());
        SkuDetails yearlyDetails = PurchasesManager.getSkuDetails(PurchasesManager.getYearlySku());
        SkuDetails lifetimeDetails = PurchasesManager.getSkuDetails(PurchasesManager.getLifetimeSku());

        if (monthlyDetails != null && yearlyDetails != null && lifetimeDetails != null) {
            updatePrices(monthlyDetails, yearlyDetails, lifetimeDetails);
        } else {
            AppLogger.error("BGNSubscriptionActivity", "Something is horribly wrong here.",
                    new Throwable());
        }
    }

    @Override
    public void onPurchasesUpdated() {
        // Purchase updates close the screen only once a subscription is active.
        if (PurchasesManager.isSubscribed()) {
            AppLogger.debug("BGNSubscriptionActivity", "User just subscribed, finishing...");
            finish();
        }
    }

    @Override
    public void onSubscriptionPaused(Purchase purchase) {
        AppLogger.warn("BGNSubscriptionActivity", "Subscription pause is detected, finishing...");
        finish();
    }

    @Override
    public void onStart() {
        super.onStart();
        startPopularAnimation();
        // Paired with onStop so the bounce, shimmer and timer run only while the screen is
        // visible.
        startAutoScroll();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopPopularAnimation();
        stopAutoScroll();
    }

    /**
     * Also the only caller of setupClickListeners, so the purchase buttons do nothing until the
     * prices are shown.
     */
    public final void updatePrices(SkuDetails monthlyDetails,
                                   SkuDetails yearlyDetails,
                                   SkuDetails lifetimeDetails) {
        TextView monthlyPeriodSwitcherTextView = findViewById(R.id.premium_short_period_display_textView);
        TextView monthlyPeriodDividedTimeTextView = findViewById(R.id.premium_short_period_divided_time_textView);
        TextView monthlyPeriodValueTextView = findViewById(R.id.premium_short_period_value_textView);
        TextView yearlyPeriodSwitcherTextView = findViewById(R.id.premium_long_period_display_textView);
        TextView yearlyPeriodDividedTimeTextView = findViewById(R.id.premium_long_period_divided_time_textView);
        TextView yearlyPeriodValueTextView = findViewById(R.id.premium_long_period_value_textView);
        TextView yearlyPeriodSumTextView = findViewById(R.id.premium_long_period_yearly_value_textView);
        TextView lifetimeTextView = findViewById(R.id.premium_lifetime_value_textView);

        String lifetimePrice = PurchasesManager.getPrice(lifetimeDetails);

        String monthlyPeriodSwitcherText = PurchasesManager.getPeriodDisplayText(this, monthlyDetails);
        String monthlyPeriodValue = PurchasesManager.getPeriodValueText(this, monthlyDetails);
        String yearlyPeriodSwitcherText = PurchasesManager.getPeriodDisplayText(this, yearlyDetails);
        String yearlyPeriodValue = PurchasesManager.getPeriodValueText(this, yearlyDetails);

        // The yearly total line is shown only when the yearly label equals the uppercase yearly
        // string; for any other period it is hidden.
        if (!yearlyPeriodSwitcherText.equals(getString(R.string.com_valsalor_analyticsmodule_display_uppercase_yearly))) {
            yearlyPeriodSumTextView.setVisibility(View.GONE);
        } else {
            yearlyPeriodSumTextView.setText(getString(R.string.com_valsalor_analyticsmodule_per_year,
                    PurchasesManager.getPrice(yearlyDetails)));
        }

        monthlyPeriodSwitcherTextView.setText(monthlyPeriodSwitcherText);
        // A value such as "$4.99 / month" splits into "$4.99" and "month" for the two views;
        // without the separator, or with more than two parts, both views keep their layout text.
        if (monthlyPeriodValue.contains(" / ")) {
            String[] splitValue = TextUtils.split(monthlyPeriodValue, " / ");

            if (splitValue != null && splitValue.length == 2) {
                monthlyPeriodValueTextView.setText(splitValue[0]);
                monthlyPeriodDividedTimeTextView.setText(splitValue[1]);
            }
        }

        yearlyPeriodSwitcherTextView.setText(yearlyPeriodSwitcherText);
        if (yearlyPeriodValue.contains(" / ")) {
            String[] splitValue = TextUtils.split(yearlyPeriodValue, " / ");

            if (splitValue != null && splitValue.length == 2) {
                yearlyPeriodValueTextView.setText(splitValue[0]);
                yearlyPeriodDividedTimeTextView.setText(splitValue[1]);
            }
        }

        lifetimeTextView.setText(lifetimePrice);

        setupClickListeners();
    }

    public final void setupClickListeners() {
        findViewById(R.id.ac_premium_short_period_container).setOnClickListener(v ->
                PurchasesManager.purchaseMonthly(BGNSubscriptionActivity.this));
        findViewById(R.id.ac_premium_long_period_container).setOnClickListener(v ->
                PurchasesManager.purchaseYearly(BGNSubscriptionActivity.this));
        findViewById(R.id.ac_premium_lifetime_container).setOnClickListener(v ->
                PurchasesManager.purchaseLifetime(BGNSubscriptionActivity.this));
        // The continue button starts the same yearly purchase as the long-period box.
        findViewById(R.id.ac_premium_scroll_continue_button).setOnClickListener(v ->
                PurchasesManager.purchaseYearly(BGNSubscriptionActivity.this));
    }

}
