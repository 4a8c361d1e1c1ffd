/*
 * Shows a daily lock report screen. A background thread gathers scanned apps, lock counts, up to
 * three locks with failed attempts and intruder entries into report items, and may add a native ad
 * for non-premium users. It then loads a remote report whose summary and intruder adapters are
 * appended after the main adapter. For non-premium users whose interstitial has not completed, a
 * second background task runs the interstitial and sets interstitialCompleted under stateLock,
 * which ends the builder's ten-second minimum wait early. Callbacks and waiting threads meet
 * through per-call lock objects and settable holders, and later sku callbacks edit the posted rows
 * and summary counts.
 */
package com.eldedex.applock.activities;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bd.AppsItem;
import bd.HeaderItem;
import bd.IntruderListItem;
import bd.LockListItem;
import bd.LocksCountItem;
import c5.ActivityUtils;
import c5.BaseApplication;
import c5.CallbackUtils;
import c5.ResultCallback;
import c5.ViewUtils;
import com.syvano.core.ActivityLifecycleAdapter;
import com.syvano.core.BGNBaseActivity;
import com.eldedex.applock.R;
import com.eldedex.applock.activities.abstracts.AppLockerBaseActivity;
import com.eldedex.applock.data.model.IntruderModel;
import com.eldedex.applock.data.model.LockModel;
import com.eldedex.applock.utils.DailyReportNotificationWorker;
import com.revenuecat.purchases.EntitlementInfo;
import com.revenuecat.purchases.PurchasesError;
import ad.ItemsAdapter;
import ae.FooterDecorator;
import ag.AdPlacements;
import dc.InterstitialTask;
import dd.IntruderItem;
import fr.BaseItemAdapter;
import hd.AppItem;
import hg.BackgroundExecutor;
import hg.LabelUtils;
import ig.AdHelper;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import kc.AppFilter;
import kd.CardDecorator;
import kd.DividerDecorator;
import kd.EdgeDecorator;
import kd.SectionDecorator;
import kd.TopSpacingDecorator;
import le.SummaryAdapter;
import me.SummaryItem;
import n4.AdCallback;
import n4.AdManager;
import n4.InterstitialCallback;
import nc.ReportHelper;
import ne.SummaryDecorator;
import rf.ThemeColors;
import sc.IntruderAdapter;
import sd.FailedAttemptItem;
import sg.SubscriptionCallbacks;
import sg.SubscriptionHelper;
import sg.SubscriptionSync;
import tc.ReportItem;
import ue.AppPreferences;
import uc.ItemDecorator;
import vg.FeatureGate;
import vg.FeatureListener;
import yg.AppScanner;
import zd.AccountItem;

public class DailyReportActivity extends AppLockerBaseActivity implements SubscriptionCallbacks, FeatureListener {

    /**
     * Adapter last handed to bindAdapter; onSkuAdded and onSkuRemoved only edit it when it is a
     * ConcatAdapter, which happens only when the remote report adapters were appended.
     */
    private RecyclerView.Adapter<?> currentAdapter;
    /**
     * Assigned from the report callback before removeSelfieEntry reads it, so that call must stay
     * after the assignment.
     */
    IntruderAdapter intruderAdapter;
    SummaryAdapter summaryAdapter;

    AdHelper adHelper;
    /**
     * Guarded by stateLock: set once the interstitial flow ends or is skipped, and saved in the
     * instance state so a recreated screen skips the interstitial.
     */
    private boolean interstitialCompleted = false;
    /**
     * Decides whether applyAdapter shows or hides the empty view; it only turns false when
     * restored state says the interstitial completed.
     */
    private boolean interstitialPending = true;
    private RecyclerView recyclerView;
    private View emptyView;
    /**
     * Monitor for interstitialCompleted: waitMinimumDelay waits on it, and waitForInterstitial and
     * startLoading notify it.
     */
    private final Object stateLock = new Object();
    /**
     * Last premium state seen, so onFeatureChanged refreshes the list only when the state actually
     * flips.
     */
    private boolean premiumActive = FeatureGate.instance.isPremium();
    /**
     * Prices from the remote report keyed by sku; onSkuAdded ignores skus that have no entry here.
     */
    Map<String, Float> skuPrices = new HashMap<>();

    private static AppItem createAppItem(String pkg) {
        return new AppItem(pkg, true);
    }

    /**
     * Key function for the intruder map; each lock looks up its intruder by intruderRecordId
     * against this id.
     */
    private static Long intruderTimestamp(IntruderModel intruder) {
        return intruder.id;
    }

    /**
     * When no intruder has the lock's intruderRecordId, the map lookup can give null and the item
     * is built with it.
     */
    private static FailedAttemptItem createLockItem(Map map, LockModel lock) {
        IntruderModel intruder = (IntruderModel) map.get(lock.intruderRecordId);
        return new FailedAttemptItem(lock.packageName, lock.appName, LabelUtils.getAppLabel(lock.packageName), lock.createdDate, lock.failedAttemptCount, intruder);
    }

    private static IntruderItem createIntruderItem(IntruderModel intruder) {
        return new IntruderItem(intruder.getSnapshotFile());
    }

    /**
     * Starts an ad load for the key; both the error and the loaded callbacks set done (loaded also
     * stores the ad) under the lock and notify, so a thread waiting on that lock wakes in either
     * case.
     */
    private void fetchAndWait(String key, Object lock, BaseApplication result, BaseApplication done) {
        AdManager.load(getBgnApp(), key, new AdCallback() {

            @Override
            public void onStart() {
            }

            @Override
            public void onError(String reason) {
                synchronized (lock) {
                    done.set(true);
                    lock.notify();
                }
            }

            @Override
            public void onLoaded(Object ad) {
                synchronized (lock) {
                    result.set(ad);
                    done.set(true);
                    lock.notify();
                }
            }
        });
    }

    /**
     * Builds the report items, then waits for the daily report and the minimum delay before posting the adapter.
     */
    private void buildReportItems(Application context)
    {
        // Taken before any work so waitMinimumDelay measures the whole build against its
        // ten-second floor.
        long startTime = SystemClock.elapsedRealtime();

        List list = new ArrayList<>();
        // The header always comes first; the apps item is added only when scanned packages remain
        // after the filtering below.
        list.add(new HeaderItem()); {
            AppScanner scanner = new AppScanner(context);
            List<String> apps = scanner.scan();
            // Removes the stored system packages that pass AppFilter.isEligible, then the ignored
            // packages, from the scanned list.
            apps.removeAll(ActivityUtils.mapList(AppPreferences.getSystemPackages(), true, AppFilter::isEligible));
            apps.removeAll(AppPreferences.getIgnoredPackages());
            if(!apps.isEmpty()) {
                list.add(new AppsItem(ActivityUtils.mapList(apps, true, DailyReportActivity::createAppItem)));
            }
        }

        List<LockModel> locks = AppPreferences.getLocks();
        List<IntruderModel> intruders = AppPreferences.getIntruders();
        // Keeps at most the first three locks with failed attempts, in list order, and stops
        // scanning once three are found.
        List<LockModel> failedLocks = new ArrayList<>(3);
        for(LockModel lock : locks)
        {
            if(lock.failedAttemptCount > 0)
                failedLocks.add(lock);

            if(failedLocks.size() == 3)
                break;
        }
        Map<Long, IntruderModel> lockToIntruderMap = ActivityUtils.toMap(intruders, DailyReportActivity::intruderTimestamp);
        // The failed count sums attempts over all locks, not only the three listed, so the list
        // item can show a total larger than its rows.
        int successfulLocks = countLocks(locks, true);
        int failedLocksCount = countLocks(locks, false);
        List<FailedAttemptItem> lockItems = ActivityUtils.mapList(failedLocks, true, lock -> createLockItem(lockToIntruderMap, lock));
        if(successfulLocks > 0) {
            list.add(new LocksCountItem(successfulLocks));
        }
        if(failedLocksCount > 0) {
            list.add(new LockListItem(lockItems, failedLocksCount));
        }
        if(intruders.size() > 0) {
            list.add(new IntruderListItem(ActivityUtils.mapList(intruders, false, DailyReportActivity::createIntruderItem)));
        }

        Object lock = new Object();
        // The ad slot is only built for non-premium users before the interstitial completes: a
        // cached ad is used directly, otherwise InterstitialTask is posted to the main thread to
        // fetch one.
        if(!interstitialCompleted && !FeatureGate.instance.isPremium()) {
            String placement = AdPlacements.getNativePlacement();
            Object ad = AdManager.cached(placement);
            BaseApplication adLoaded = new BaseApplication(false);
            if(ad == null)
            {
                BaseApplication result = new BaseApplication(); {
                    postOnMain(new InterstitialTask(this, placement, lock, result, adLoaded));
                }
                synchronized (lock) {
                    // Waits up to seven seconds unless the result or the adLoaded flag is already
                    // set; an interrupt finishes the activity and abandons the build.
                    if(!result.isSet() && !(Boolean) adLoaded.getOr(false)) {
                        try {
                            lock.wait(7000);
                        } catch (InterruptedException ignored) { finish(); return; }
                    }
                }

                // A timeout or failed fetch leaves result unset, so no ad item is added.
                if(result.isSet()) {
                    list.add(new AccountItem(result.get(), placement));
                }
            } else {
                list.add(new AccountItem(ad, placement));
            }
        }

        // retrieve the daily report
        BaseApplication future = new BaseApplication();
        // The callback runs later; its outcome reaches this thread only through the future holder,
        // set and notified under the same lock object.
        ReportHelper.load(this, "al_daily_report_screen", "DLSC", new ResultCallback<ReportHelper.Result>() {

            @Override
            public void onError(String key, Exception ex) {
                CallbackUtils.reportError(this, key, ex);
            }

            @Override
            public void onResult(ReportHelper.Result result) {
                if(result != null) {
                    // Both remote adapters are built before removeSelfieEntry, which folds the
                    // intruder.selfie row into the summary counts.
                    intruderAdapter = new IntruderAdapter(result.getItems()).decorate(new ItemDecorator());
                    summaryAdapter = new SummaryAdapter(Collections.singletonList(new SummaryItem(result.getAverage(), result.getCount()))).decorate(new SummaryDecorator());
                    skuPrices = result.getSkuPrices();
                    removeSelfieEntry();
                    synchronized (lock) {
                        // Premium users get a null future, so only the main adapter is posted.
                        if(!FeatureGate.instance.isPremium()) {
                            future.set(new ConcatAdapter(summaryAdapter, intruderAdapter));
                        } else {
                            future.set(null);
                        }
                        lock.notify();
                    }
                } else {
                    // A null result still sets the future so the wait loop below ends.
                    synchronized (lock) {
                        future.set(null);
                        lock.notify();
                    }
                }
            }
        });
        synchronized (lock) {
            // Loops on isSet so a spurious wakeup cannot continue early; with no timeout, the
            // build blocks until the report callback sets the future.
            while(!future.isSet()) {
                try {
                    lock.wait();
                } catch (InterruptedException ignored) {
                    finish();
                    return;
                }
            }
        }
        // Holds the result back until ten seconds from startTime have passed, unless the
        // interstitial has already completed.
        waitMinimumDelay(startTime);

        // The screen may have closed during the waits; nothing is posted then.
        if(!isAlive())
            return;


        ItemsAdapter adapter = new ItemsAdapter(list)
                .decorate(new TopSpacingDecorator())
                .decorate(new DividerDecorator())
                .decorate(new SectionDecorator())
                .decorate(new EdgeDecorator())
                .decorate(new CardDecorator())
                .decorate(new FooterDecorator());

        // Flattens the remote ConcatAdapter so the summary and intruder adapters are the last two
        // children, which onSkuAdded and onSkuRemoved reach at size-2 and size-1.
        if(future.isSet() && future.get() != null) {
            ConcatAdapter concatAdapter = new ConcatAdapter(adapter, ((ConcatAdapter) future.get()).getAdapters().get(0), ((ConcatAdapter) future.get()).getAdapters().get(1));
            postAdapter(concatAdapter);
        } else {
            postAdapter(adapter);
        }
    }

    /**
     * If the activity is gone, sets the holder to false and notifies so a thread waiting on the
     * lock is released instead of blocking.
     */
    private void showInterstitialAd(String placement, InterstitialCallback callback, Object lock, BaseApplication result)
    {
        if(!isAlive()) {
            synchronized (lock) {
                result.set(false);
                lock.notify();
            }
            return;
        }

        // Only non-premium users get the callback registered and the interstitial shown.
        setLaunching(true); {
            if(!FeatureGate.instance.isPremium()) {
                AdManager.register(placement, callback); {
                    adHelper.showInterstitial(this, placement);
                }
            }
        }
    }

    /**
     * Links the interstitial callback to the shared holders: isAdsLoaded ends the first wait in
     * waitForInterstitial and isVisible the second. Dismissal, failure and activity destruction
     * each set isVisible, so the second wait ends on any of them.
     */
    private void prepareInterstitial(Object lock, BaseApplication isAdsLoaded, BaseApplication isVisible) {
        String placement = AdPlacements.getInterstitialPlacement();
        InterstitialCallback callback = new InterstitialCallback() {

            @Override
            public void onDismissed() {
                super.onDismissed();
                setLaunching(false);
                synchronized (lock) {
                    isVisible.set(true);
                    lock.notify();
                }
            }

            @Override
            public void onFailed(String reason) {
                super.onFailed(reason);
                setLaunching(false);
                synchronized (lock) {
                    // A failure stores false but still counts as set, so it ends the first wait as
                    // well.
                    isAdsLoaded.set(false);
                    isVisible.set(true);
                    lock.notify();
                }
            }

            @Override
            public void onShown(String adId) {
                super.onShown(adId);
                setLaunching(true);
                if (!FeatureGate.instance.isPremium()) {
                    adHelper.showInterstitial(DailyReportActivity.this, placement);
                }

                synchronized (lock) {
                    isAdsLoaded.set(true);
                    lock.notify();
                }
            }
        };

        // If the activity is destroyed mid-flow, the waiting thread is released and the callback
        // unregistered.
        addLifecycleCallbacks(new ActivityLifecycleAdapter<BGNBaseActivity>() {

            @Override
            public void onActivityDestroyed(@NonNull BGNBaseActivity activity) {
                synchronized (lock) {
                    isVisible.set(false);
                    lock.notify();
                }
                AdManager.unregister(callback);
            }
        });
        // A ready ad is shown after a 1.5 second delay; otherwise, for non-premium users, the
        // callback is registered before AdManager.show so it receives the events.
        if (AdManager.isReady(this, placement)) {
            synchronized (lock) {
                isAdsLoaded.set(true);
            }
            postOnMainDelayed(() ->
                    showInterstitialAd(placement, callback, lock, isVisible), 1500);
        } else if (!FeatureGate.instance.isPremium()) {
            AdManager.register(placement, callback);
            AdManager.show(this, placement);
        }
    }

    /**
     * Waits until the interstitial was shown and closed (or failed), then releases the minimum delay wait.
     */
    private void waitForInterstitial()
    {
        // Runs on a background thread; the holders and lock are shared with prepareInterstitial,
        // which runs on the main thread.
        Object lock = new Object();
        BaseApplication isAdsLoaded = new BaseApplication();
        BaseApplication isVisible = new BaseApplication();

        postOnMain(() -> prepareInterstitial(lock, isAdsLoaded, isVisible)); {
            synchronized (lock) {
                // First waits up to 15 seconds for the ad to report loaded or failed; an interrupt
                // returns without marking completion.
                if(!isAdsLoaded.isSet()) {
                    try {
                        lock.wait(15000);
                    } catch (InterruptedException ignored) {
                        return;
                    }
                }
            }

            synchronized (lock) {
                // Then waits with no timeout until the ad is dismissed, fails or the activity is
                // destroyed.
                if(!isVisible.isSet()) {
                    try {
                        lock.wait();
                    } catch (InterruptedException ignored) {}
                }
            }
        }
        // let the thread continue...
        synchronized (stateLock) {
            // notifyAll wakes waitMinimumDelay so the report is posted without sitting out the
            // rest of its delay.
            interstitialCompleted = true;
            stateLock.notifyAll();
        }
    }

    private void refreshAdapter()
    {
        // Only redraws the bound adapter; the report items are not rebuilt.
        if(currentAdapter != null)
            currentAdapter.notifyDataSetChanged();
    }

    private void applyAdapter(RecyclerView.Adapter<?> adapter) {
        SubscriptionSync.sync(this);
        bindAdapter(adapter);

        if (interstitialPending) {
            ViewUtils.show(emptyView);
        } else {
            ViewUtils.hide(emptyView);
        }

        // Every applied adapter also schedules the daily report notification work.
        DailyReportNotificationWorker.schedule(getBgnApp());
    }

    private void bindAdapter(RecyclerView.Adapter<?> adapter) {
        currentAdapter = adapter;
        // Attaches only when the list has no adapter yet, so a later call updates currentAdapter
        // but leaves the shown adapter in place; the list is null after onDestroy.
        if (recyclerView != null && recyclerView.getAdapter() == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getBgnApp()));
            recyclerView.setAdapter(adapter);
        }
    }

    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            synchronized (stateLock) {
                interstitialCompleted = savedInstanceState.getBoolean("isInterstitialCompleted", false);
                // Defaults stay unless a bundle exists; a completed interstitial also clears
                // interstitialPending.
                interstitialPending = !interstitialCompleted;
            }
        }
    }

    public static void startWithRedirect(Context context, String redirectFrom) {
        // NEW_TASK is added only for a non-activity context, which Android requires to start an
        // activity from outside an activity.
        context.startActivity(new Intent(context, DailyReportActivity.class)
                .putExtra("redirect_from", redirectFrom)
                .addFlags(context instanceof Activity ? 0 : Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    private void postAdapter(RecyclerView.Adapter<?> adapter) {
        postOnMain(() -> applyAdapter(adapter));
    }

    /**
     * Returns at once if the interstitial completed. Otherwise waits the remainder of 10000 ms:
     * 3200 ms already spent leaves 6800 ms, while 12000 ms spent gives a negative remainder and no
     * wait. A notifyAll from waitForInterstitial ends the wait early.
     */
    private void waitMinimumDelay(long startTime) {
        synchronized (stateLock) {
            if (interstitialCompleted) {
                return;
            }
            long interstitialThread = SystemClock.elapsedRealtime();
            long spent = interstitialThread - startTime;
            long time = 10000 - spent;
            if (time > 0) {
                try {
                    stateLock.wait(time);
                } catch (InterruptedException ex) {
                    finish();
                }
            }
        }
    }

    /**
     * Static entry point that reaches the private fetchAndWait from outside this class.
     */
    public static void fetchNativeAd(DailyReportActivity activity, String key, Object lock, BaseApplication result, BaseApplication done) {
        activity.fetchAndWait(key, lock, result, done);
    }

    /**
     * With true it counts locks marked successful; with false it sums failedAttemptCount, so
     * counts 2, 0, 5 and 1 give 8.
     */
    private int countLocks(List<LockModel> locks, boolean successOnly) {
        int result = 0;
        if (successOnly) {
            for (LockModel lock : locks) {
                if (lock.attemptSuccessful)
                    ++result;
            }
        } else {
            for (LockModel lock : locks) {
                result += lock.failedAttemptCount;
            }
        }
        return result;
    }

    private void loadReportsAsync(Application context) {
        BackgroundExecutor.execute(() -> buildReportItems(context));
    }

    /**
     * Premium users or a completed interstitial mark completion at once and wake any waiter, so no
     * interstitial thread starts.
     */
    private void startLoading() {
        synchronized (stateLock) {
            if (interstitialCompleted || FeatureGate.instance.isPremium()) {
                interstitialCompleted = true;
                stateLock.notifyAll();
                return;
            }
        }
        BackgroundExecutor.execute(this::waitForInterstitial);
    }

    /**
     * Moves the first intruder.selfie row out of the intruder list: its count is added to the
     * summary's intruder count and the lock count drops by one, so 4 locks and 10 intruders with a
     * selfie count of 3 become 3 and 13.
     */
    final void removeSelfieEntry()
    {
        for(int i = 0; i < intruderAdapter.getItemCount(); i++)
        {
            ReportItem item = (ReportItem) intruderAdapter.getItem(i);
            if(item.getKey().equals("intruder.selfie")) {

                SummaryItem summary = (SummaryItem) summaryAdapter.getItem(0);
                summary.setIntruderCount(summary.getIntruderCount() + item.getCount());
                summary.setLockCount(summary.getLockCount() - 1);
                intruderAdapter.removeItem(i);
                return;
            }
        }
    }

    @Override
    public void onEntitlementChanged(@NonNull EntitlementInfo info) {}

    @Override
    public void onPurchaseChanged(String sku, boolean success) {
        SubscriptionHelper.dispatchPurchase(this, sku, success);
    }

    @Override
    public void onReadyInternal() {
        super.onReadyInternal();

    }

    /**
     * Does nothing unless the remote adapters are attached and the sku is eligible; otherwise the
     * matching row's count goes into the intruder total, one lock is dropped, the row is removed
     * and the summary is pushed back.
     */
    @Override
    public void onSkuRemoved(String sku) {
        if(!(currentAdapter instanceof ConcatAdapter) || !ReportHelper.isEligible(sku))
            return;

        List<? extends RecyclerView.Adapter<?>> adapters = ((ConcatAdapter) currentAdapter).getAdapters();
        SummaryAdapter summaryAdapter = (SummaryAdapter) adapters.get(adapters.size()-2);
        BaseItemAdapter intruderAdapter = (IntruderAdapter) adapters.get(adapters.size()-1);
        for(int i = 0; i < intruderAdapter.getItemCount(); i++) {
            ReportItem item = ((ReportItem) intruderAdapter.getItem(i));
            if(!sku.equals(item.getKey()))
                continue;

            SummaryItem summary = (SummaryItem) summaryAdapter.getItem(0);
            summary.setIntruderCount(summary.getIntruderCount() + item.getCount());
            summary.setLockCount(summary.getLockCount() - 1);
            intruderAdapter.removeItem(i);
            summaryAdapter.setItem(summary);
            break;
        }
    }

    @Override
    public void onPurchasesCleared() {

    }

    @Override
    public void onRestoreFinished() {}

    /**
     * Mirror of onSkuRemoved: builds a row at the stored price, takes its count off the intruder
     * total, adds one lock and replaces the row at the index findIndex returns for the sku.
     */
    @Override
    public void onSkuAdded(String sku) {
        if(!(currentAdapter instanceof ConcatAdapter) || !ReportHelper.isEligible(sku))
            return;

        Float price = skuPrices.get(sku);
        if(price == null)
            return;

        List<? extends RecyclerView.Adapter<?>> adapters = ((ConcatAdapter) currentAdapter).getAdapters();
        SummaryAdapter summaryAdapter = (SummaryAdapter) adapters.get(adapters.size()-2);
        IntruderAdapter intruderAdapter = (IntruderAdapter) adapters.get(adapters.size()-1);
        ReportItem reportItem = ReportHelper.create(this, sku, "al_daily_report_screen", "Daily_report_screen", price);
        SummaryItem sum = (SummaryItem) summaryAdapter.getItem(0);
        sum.setIntruderCount(sum.getIntruderCount() - reportItem.getCount());
        sum.setLockCount(sum.getLockCount() + 1);
        intruderAdapter.replaceItem(ReportHelper.findIndex(intruderAdapter.getItems(), sku), reportItem);
        summaryAdapter.setItem(sum);
    }

    @Override
    public void onSubscriptionsLoaded() {}

    @Override
    protected boolean consumeShowLockOnStart() {
        return super.consumeShowLockOnStart();
    }

    @Override
    public String getActivityName() {
        return "daily_lock_report_page";
    }


    @Override
    public void onSkuUpdated(String sku) {
        SubscriptionHelper.dispatchSku(this, sku);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onPurchaseError(@NonNull PurchasesError error) {}

    @Override
    public void onSubscriptionsChanged() {

    }

    /**
     * With fragments on the back stack it calls Z0 on the fragment manager; otherwise it opens the
     * home activity class with CLEAR_TOP and finishes.
     */
    @Override
    public void onBackPressed() {

        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().Z0();
        } else {
            startActivity(new Intent(this, ThemeColors.getHomeActivityClass()).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            finish();
        }
    }

    /**
     * State is restored before loading so startLoading sees a saved completion, and the views are
     * found before the background build posts its adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adHelper = new AdHelper(getBgnApp());
        restoreState(savedInstanceState);

        setContentView(R.layout.activity_daily_report);
        FeatureGate.instance.register(this);
        recyclerView = findViewById(R.id.items);
        emptyView = findViewById(R.id.empty);
        loadReportsAsync(getApplication());
        startLoading();
    }

    /**
     * Detaches the adapter and drops the view references; bindAdapter checks for a null list, so
     * an adapter posted after destruction binds nothing.
     */
    @Override
    protected void onDestroy() {
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
        }
        recyclerView = null;
        emptyView = null;
        currentAdapter = null;
        FeatureGate.instance.unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putBoolean("isInterstitialCompleted", interstitialCompleted);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onFeatureChanged() {
        // Refreshes only when the premium state changed, and only once the screen is resumed.
        if (premiumActive != FeatureGate.instance.isPremium()) {
            runWhenResumed(() -> refreshAdapter());
        }
        premiumActive = FeatureGate.instance.isPremium();
    }
}
