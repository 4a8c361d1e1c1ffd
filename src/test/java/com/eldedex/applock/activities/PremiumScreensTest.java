package com.eldedex.applock.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.eldedex.applock.AppClass;
import com.eldedex.applock.Billing;
import com.eldedex.applock.R;
import com.eldedex.applock.Screens;
import com.eldedex.applock.engine.ads.SplashTrialActivity;
import com.eldedex.applock.utils.AdActivator;
import com.syvano.analytics.Analytics;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import unnamed.AppRecords;
import unnamed.AppSettings;
import unnamed.PremiumLauncher;
import unnamed.PremiumScreenType;
import unnamed.PremiumState;

/**
 * The premium screens as the user meets them: billing has nothing for sale, a purchase fails and the
 * user stays unpaid; premium, set by the test, opens what it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class PremiumScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Animations are off on the device, as on a test device: the premium screens' feature carousel
     * then stands still instead of scrolling every frame.
     */
    @Before
    public void setUp() {
        Settings.Global.putFloat(app.getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 0f);
    }

    @After
    public void tearDown() {
        Billing.reset();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The last "purchase_fail" event sent from the screen, or null. */
    private static Analytics.Event purchaseFailure(String redirectFrom) {
        Analytics.Event found = null;
        for (Analytics.Event e : Analytics.getSentEvents()) {
            if (e.getName().equals("purchase_fail") && redirectFrom.equals(e.getParams().getString("redirect_from"))) {
                found = e;
            }
        }
        return found;
    }

    @Test
    public void theLockCountPopupOpensThePremiumScreenWhereBuyingFailsAndTheUserStaysUnpaid() {
        Billing.connect(app);
        Activity popup = Screens.start(new Intent(app, SplashTrialActivity.class).putExtra("lockCount", 12));
        // No ad shows here: the popup's content shows once its layout is in.
        Screens.waitFor(() -> Screens.visibleTexts(popup).contains("12"));
        assertTrue(Screens.visibleTexts(popup).containsAll(List.of("12", "Remove ads", "Close")));
        assertFalse(popup.findViewById(R.id.pleaseWaitContainer).isShown());

        popup.findViewById(R.id.trial_remove_ads_button).performClick();
        Activity premium = Screens.follow(popup);
        assertEquals(PremiumActivity.class, premium.getClass());
        assertEquals("lock_count_popup", premium.getIntent().getStringExtra("redirect_from"));
        // Billing has no products: no price is listed.
        assertEquals("", text(premium, R.id.premium_long_period_value_textView));
        assertEquals("", text(premium, R.id.premium_short_period_value_textView));

        premium.findViewById(R.id.premium_long_period_button).performClick();
        Screens.waitFor(() -> purchaseFailure("lock_count_popup") != null);
        assertEquals("annual", purchaseFailure("lock_count_popup").getParams().getString("sku_type"));
        assertFalse(premium.isFinishing());
        assertFalse(PremiumState.INSTANCE.isPremium());
        assertFalse(PremiumState.INSTANCE.isPurchaseFlowActive());
        assertTrue(AppSettings.shouldShowAds(app));
    }

    @Test
    public void theFirstStartOfferLeadsToTheOneTimeOfferAndNeitherSells() {
        Billing.connect(app);
        Activity opening = Screens.start(new Intent(app, PremiumOpeningActivity.class));
        opening.findViewById(R.id.try_free_button).performClick();
        Screens.waitFor(() -> purchaseFailure("trial_screen") != null);
        assertEquals("trial", purchaseFailure("trial_screen").getParams().getString("sku_type"));

        opening.findViewById(R.id.no_thanks_text_view).performClick();
        assertTrue(opening.isFinishing());
        Activity offer = Screens.follow(opening);
        assertEquals(OneTimeOfferActivity.class, offer.getClass());
        // No offer came from billing: no price, and the claim button starts no purchase.
        assertEquals("", text(offer, R.id.tv_price));
        offer.findViewById(R.id.btn_claim_offer).performClick();
        Screens.idle();
        assertNull(purchaseFailure("one_time_offer_screen"));
        assertFalse(PremiumState.INSTANCE.isPurchaseFlowActive());
        assertFalse(PremiumState.INSTANCE.isPremium());

        // The account-hold screen closes at once: the account is not on hold.
        assertTrue(Robolectric.buildActivity(AccountHoldActivity.class).setup().get().isFinishing());
    }

    @Test
    public void withPaidSetByTheTestThePhotosOpenAndNoAdsOrOffersShow() {
        Billing.setPaid(true);
        AppRecords.preload(app);
        ((AppClass) app).initAdManagers();
        Activity photos = Screens.start(new Intent(app, IntruderSelfieActivity.class));
        // The photos are open: no buy button.
        assertEquals(View.GONE, photos.findViewById(R.id.buyButton).getVisibility());
        assertFalse(AppSettings.shouldShowAds(app));
        assertFalse(AppClass.canShowAds(app));
        PremiumLauncher.open(photos, PremiumScreenType.NORMAL, "test");
        assertNull(shadowOf(photos).getNextStartedActivity());
    }

    @Test
    public void noBroadcastOrBuildFlagOpensPremium() {
        // Not debuggable: the debug premium codes stay closed.
        assertEquals(0, app.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE);
        // The receiver that would switch purchases off is not registered.
        Intent toActivator = new Intent().setClassName(app, AdActivator.class.getName());
        assertTrue(app.getPackageManager().queryBroadcastReceivers(toActivator, 0).isEmpty());
    }
}
