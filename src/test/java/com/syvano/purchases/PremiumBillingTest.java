package com.syvano.purchases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.android.billingclient.api.Purchase;
import com.eldedex.applock.R;
import com.eldedex.applock.Screens;
import com.eldedex.applock.Workers;
import com.eldedex.applock.utils.purchase.SubscriptionCheckWorkerManager;
import com.google.android.material.tabs.TabLayout;
import com.syvano.analytics.Analytics;
import com.syvano.manifest.BGNSubscriptionActivity;
import com.syvano.manifest.backupagent.BGNBackupAgent;
import com.valsalor.analyticsmodule.BGNVerifyDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import unnamed.PurchaseListenerHelper;
import unnamed.PremiumState;
import unnamed.PurchaseState;
import unnamed.PurchasesManager;

import static org.robolectric.Shadows.shadowOf;

/**
 * Premium through the maker library: the paywall, the pending-purchase worker and the purchase
 * backup. No store is reachable here, so billing answers "unavailable" and nobody is paid.
 */
@RunWith(RobolectricTestRunner.class)
public class PremiumBillingTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        Workers.reset();
    }

    /** WorkManager for the test; the app runs in its package's process, as on a device (Robolectric leaves the name unset). */
    private WorkManager workManager() {
        app.getApplicationInfo().processName = app.getPackageName();
        return Workers.fresh(app);
    }

    private Intent paywall() {
        return new Intent(app, BGNSubscriptionActivity.class)
                .putExtra("com.example.analyticsmodule.SLIDE_ANIMATION_RESOURCES", new int[]{R.raw.after_lock_padlock, R.raw.permission_animation})
                .putExtra("com.example.analyticsmodule.SLIDE_TEXT_STRINGS", new String[]{"Lock every app", "No ads"})
                .putExtra("com.sampledev.analyticsmodule.TARGET_EVENT", "settings_premium");
    }

    @Test
    public void thePaywallShowsItsSlidesAndSellsNothingWithoutAStore() {
        Activity screen = Screens.start(paywall());
        assertEquals(BGNSubscriptionActivity.class, screen.getClass());

        TabLayout dots = screen.findViewById(R.id.com_valsalor_analyticsmodule_tab_layout);
        ViewPager pager = screen.findViewById(R.id.com_valsalor_analyticsmodule_pager);
        assertEquals(2, dots.getTabCount());
        int page = pager.getCurrentItem();
        assertEquals(page % 2, dots.getSelectedTabPosition());
        // the slides move on by themselves every 3 s; the dots follow
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(pager.getCurrentItem() > page);
        assertEquals(pager.getCurrentItem() % 2, dots.getSelectedTabPosition());

        // billing answered: no store, nothing owned, no prices, options not for sale
        assertEquals(PurchaseState.NOT_PURCHASED, PurchasesManager.getPurchaseState());
        assertFalse(PurchasesManager.isSubscribed());
        assertEquals("\u2014", ((TextView) screen.findViewById(R.id.premium_lifetime_value_textView)).getText().toString());
        screen.findViewById(R.id.ac_premium_scroll_continue_button).performClick();
        screen.findViewById(R.id.ac_premium_long_period_container).performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
        for (Analytics.Event e : Analytics.getSentEvents()) assertFalse(e.getName().equals("purchase_flow_start"));
        assertTrue(PurchasesManager.getTrackedEvents().contains("settings_premium"));
        assertTrue(PurchasesManager.getTrackedEvents().contains("sub_screen"));
    }

    @Test
    public void aPaywallOpenedWithoutSlidesCloses() {
        Activity screen = Robolectric.buildActivity(BGNSubscriptionActivity.class,
                new Intent(app, BGNSubscriptionActivity.class)).create().get();
        assertTrue(screen.isFinishing());
        Intent mismatched = paywall().putExtra("com.example.analyticsmodule.SLIDE_TEXT_STRINGS", new String[]{"only one"});
        assertTrue(Robolectric.buildActivity(BGNSubscriptionActivity.class, mismatched).create().get().isFinishing());
    }

    @Test
    public void aNewPurchaseIsVerifiedInTheScreensDialog() {
        BGNSubscriptionActivity screen = (BGNSubscriptionActivity) Screens.start(paywall());
        screen.onNewPurchaseDetected();
        Screens.idle();
        BGNVerifyDialog dialog = (BGNVerifyDialog) ((FragmentActivity) screen).getSupportFragmentManager()
                .findFragmentByTag(PurchaseListenerHelper.VERIFY_DIALOG_TAG);
        assertNotNull(dialog);
        assertFalse(dialog.isCancelable());

        screen.onPurchaseVerified(null);
        TextView message = dialog.requireView().findViewById(R.id.com_valsalor_analyticsmodule_MessageTextView);
        assertEquals(app.getString(R.string.com_valsalor_analyticsmodule_purchase_verified), message.getText().toString());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull(screen.getSupportFragmentManager().findFragmentByTag(PurchaseListenerHelper.VERIFY_DIALOG_TAG));
    }

    @Test
    public void theWorkerRetriesWhileTheStoreCannotBeReached() {
        WorkManager workManager = workManager();
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(BGNPendingSubscriptionWorker.class).build();
        workManager.enqueue(request);
        // The first billing client of a test run loads slowly under Robolectric: wait up to 30 s.
        WorkInfo info = null;
        for (int i = 0; i < 6 && !(info != null && info.getRunAttemptCount() >= 1 && info.getState() == WorkInfo.State.ENQUEUED); i++) {
            info = Workers.waitFor(workManager, request.getId(), w -> w.getRunAttemptCount() >= 1 && w.getState() == WorkInfo.State.ENQUEUED);
        }

        // the run ended in retry: the work waits for another attempt
        assertEquals(WorkInfo.State.ENQUEUED, info.getState());
        assertTrue(info.getRunAttemptCount() >= 1);
        boolean errorSent = false;
        for (Analytics.Event e : Analytics.getSentEvents()) errorSent |= e.getName().startsWith("Error_worker_");
        assertTrue(errorSent);
        assertFalse(PurchasesManager.isSubscribed());
    }

    @Test
    public void theSubscriptionCheckEndsInSuccessAndLeavesTheUserUnpaid() {
        WorkManager workManager = workManager();
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(SubscriptionCheckWorkerManager.class).build();
        workManager.enqueue(request);
        assertEquals(WorkInfo.State.SUCCEEDED, Workers.waitFor(workManager, request.getId(), Workers::finished).getState());
        Screens.waitFor(() -> !PremiumState.INSTANCE.isSubscriptionCheckPending());
        assertFalse(PremiumState.INSTANCE.isSubscriptionCheckPending());
        assertFalse(PremiumState.INSTANCE.isPremium());
    }

    @Test
    public void scheduledTwiceTheWorkerKeepsOnePeriodicRun() {
        WorkManager workManager = workManager();
        BGNPendingSubscriptionWorker.scheduleWorker(app);
        List<WorkInfo> first = Workers.unique(workManager, BGNPendingSubscriptionWorker.UNIQUE_WORK_NAME);
        BGNPendingSubscriptionWorker.scheduleWorker(app);
        Screens.idle();
        List<WorkInfo> second = Workers.unique(workManager, BGNPendingSubscriptionWorker.UNIQUE_WORK_NAME);
        assertEquals(1, second.size());
        assertEquals(first.get(0).getId(), second.get(0).getId());
    }

    @Test
    public void aRestoredPurchaseMakesNobodyPaidUntilBillingConfirmsIt() throws Exception {
        Purchase restored = new Purchase("{\"orderId\":\"GPA.0000-0000\",\"packageName\":\"" + app.getPackageName()
                + "\",\"productId\":\"premium_annual\",\"purchaseTime\":1,\"purchaseState\":0,"
                + "\"purchaseToken\":\"token-1\",\"acknowledged\":true,\"autoRenewing\":true}", "signature");
        BGNBackupAgent.init(app);
        Screens.waitFor(() -> BGNBackupAgent.isBackupEnabled() && BGNBackupAgent.prefsEditor != null);
        BGNBackupAgent.saveSubscriptions(new java.util.ArrayList<>(Collections.singletonList(restored)));
        List<Purchase> kept = Collections.emptyList();
        for (int i = 0; i < 200 && kept.isEmpty(); i++) {
            Thread.sleep(10);
            kept = BGNBackupAgent.getSubscriptions();
        }
        assertEquals("token-1", kept.get(0).getPurchaseToken());

        BGNBackupAgent agent = Robolectric.buildBackupAgent(BGNBackupAgent.class).create().get();
        agent.onRestoreFinished();
        PurchasesManager.initialize(app);
        Screens.idle();

        assertEquals(PurchaseState.NOT_PURCHASED, PurchasesManager.getPurchaseState());
        assertFalse(PurchasesManager.isSubscribed());
    }
}
