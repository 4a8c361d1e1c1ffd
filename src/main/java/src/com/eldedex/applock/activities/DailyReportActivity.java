/*
 * Builds the daily lock report screen. loadReport gathers data on a background thread: suggested
 * apps not yet locked or rejected, lock and failed-attempt totals, intruder photos, an optional
 * native ad and a cross-promotion section. It then waits for the interstitial flow started by
 * prepareInterstitial before posting one adapter to the main thread. The two background jobs share
 * lock and interstitialCompleted. Each ad or promotion wait uses its own local monitor, which the
 * callback classes notify. Once shown, the list is edited in place by package install and removal
 * events, and redrawn on premium changes.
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
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eldedex.applock.R;
import com.eldedex.applock.activities.abstracts.AppLockerBaseActivity;
import com.eldedex.applock.adapters.crosspromotion.CrossPromotionAdapter;
import com.eldedex.applock.adapters.dailyreport.DailyReportAdapter;
import com.eldedex.applock.adapters.suggestions.SuggestionsAdapter;
import com.eldedex.applock.data.model.AppModel;
import com.eldedex.applock.data.model.IntruderModel;
import com.eldedex.applock.data.model.LockModel;
import com.eldedex.applock.utils.DailyReportNotificationWorker;
import com.revenuecat.purchases.EntitlementInfo;
import com.revenuecat.purchases.PurchasesError;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AdManager;
import unnamed.AdSize;
import unnamed.AdUnitIds;
import unnamed.AppItem;
import unnamed.AppSettings;
import unnamed.CommonUtils;
import unnamed.FailedAttemptItem;
import unnamed.FailedAttemptsBinder;
import unnamed.FailedAttemptsItem;
import unnamed.InterstitialHelper;
import unnamed.IntruderPhoto;
import unnamed.IntruderPhotosBinder;
import unnamed.IntruderPhotosItem;
import unnamed.LockCountBinder;
import unnamed.LockCountItem;
import unnamed.NativeAdBinder;
import unnamed.NativeAdItem;
import unnamed.PackageEvents;
import unnamed.PackageListener;
import unnamed.PremiumState;
import unnamed.PurchaseListener;
import unnamed.ReportHeaderBinder;
import unnamed.ReportHeaderItem;
import unnamed.ThemeColors;
import unnamed.UnlockedAppsBinder;
import unnamed.UnlockedAppsItem;
import unnamed.ValueHolder;
import unnamed.DimensionUtils;
import unnamed.StringUtils;

import crosspromotion.CrossPromotionUtils;
import crosspromotionitems.ColorSelectableItem;
import suggestionitems.SuggestionItem;
import yg.RecommendedAppsLoader;

public class DailyReportActivity extends AppLockerBaseActivity implements PurchaseListener, PackageListener {
    /**
     * Guards interstitialCompleted. prepareInterstitial calls notifyAll on it to wake waitForAds.
     */
    public final Object lock = new Object();
    /**
     * This value is saved in onSaveInstanceState. Once true, loadReport skips the native ad and
     * waitForAds does not wait.
     */
    public boolean interstitialCompleted = false;
    /**
     * Only restoreState changes this. It stays true on a fresh start and becomes false when a
     * completed interstitial is restored, which picks the hide style in showAdapter.
     */
    public boolean interstitialPending = true;
    public CrossPromotionAdapter intruderListAdapter;
    public SuggestionsAdapter intruderSectionAdapter;
    /**
     * Per-package values from the cross-promotion config, set in ReportResultCallback. refreshItem
     * can restore only packages found here.
     */
    public Map<String, Float> amountsByKey = new HashMap<>();
    public InterstitialHelper interstitialHelper;
    /**
     * The last premium state seen, so onPremiumStateChanged refreshes only on a real change.
     */
    public boolean lastPremiumState = PremiumState.INSTANCE.isPremium();

    public RecyclerView recyclerView;
    public View loadingContainer;
    /**
     * The adapter most recently passed to setAdapter. refreshItem and removeItem act only when it
     * is a ConcatAdapter, meaning a promotion section was added.
     */
    public RecyclerView.Adapter<?> adapter;

    private void restoreState(@Nullable Bundle state) {
        if (state != null) {
            // Restore value of members from saved state
            synchronized (lock) {
                interstitialCompleted = state.getBoolean("isInterstitialCompleted", false);
                // A restored completed interstitial makes the loading container hide at once
                // instead of animating.
                interstitialPending = !interstitialCompleted;
            }
        }
    }

    public static void launch(@NonNull Context context, String source) {
        // FLAG_ACTIVITY_NEW_TASK is added only for a non-Activity context, which Android needs to
        // start an activity from outside an activity.
        context.startActivity(new Intent(context, DailyReportActivity.class)
                .putExtra("redirect_from", source)
                .addFlags(context instanceof Activity ? 0 : Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        interstitialHelper = new InterstitialHelper(getBgnApplication());

        // State is restored before loadReport and prepareInterstitial run, because both read
        // interstitialCompleted.
        restoreState(savedInstanceState);

        setContentView(R.layout.activity_daily_report);

        PremiumState.INSTANCE.addListener(this);
        PackageEvents.register(this, this);

        recyclerView = findViewById(R.id.recyclerView);
        loadingContainer = findViewById(R.id.dailyReportLoadingContainer);

        Application bgnApplication = getApplication();
        // Report loading starts first. Its waitForAds step then blocks until prepareInterstitial
        // marks completion or 10 seconds have passed.
        loadReport(bgnApplication);

        prepareInterstitial();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onDestroy() {
        // Detaches the adapter from the list. setAdapter checks recyclerView for null, so a report
        // posted after this is not installed.
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
        }

        recyclerView = null;
        loadingContainer = null;
        adapter = null;

        PremiumState.INSTANCE.removeListener(this);
        PackageEvents.unregister(this, this);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Open fragments are popped one per back press before the screen itself is left.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
            return;
        }

        // Returns to the theme's main activity, and CLEAR_TOP drops activities stacked above it.
        startActivity(
                new Intent(this, ThemeColors.getMainActivityClass())
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        );

        finish();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putBoolean("isInterstitialCompleted", interstitialCompleted);
        super.onSaveInstanceState(outState);
    }

    /**
     * isLock true counts unlocked entries; false sums failedAttemptCount. For example, attempts of 2, 0
     * and 3 give 5. An empty list gives 0 either way.
     */
    public final int countLockEntries(List<LockModel> model, boolean isLock) {
        if (isLock) {
            // Counts the entries whose attemptSuccessful is true.
            return (int) model.stream().filter(l -> l.attemptSuccessful).count();
        } else {
            return (int) model.stream().mapToInt(l -> l.failedAttemptCount).sum();
        }
    }

    @Override
    public boolean consumeLockPending() {
        return super.consumeLockPending();
    }

    @Override
    public String getScreenName() {
        return "daily_lock_report_page";
    }

    public final void loadReport(Application application) {
        CommonUtils.runInBackground(() -> {
            // The start time lets waitForAds cap the total wait at 10 seconds from here.
            long startedAt = SystemClock.elapsedRealtime();
            List adapterList = new ArrayList<>();
            adapterList.add(new ReportHeaderItem());

            List<String> apps = new RecommendedAppsLoader(application).getPackageNames();

            List<AppModel> hiddenPackages = AppSettings.getLockedApps();
            Collection<String> hiddenSilentPackages = CommonUtils.map(hiddenPackages, true, AppModel::getPackageName);
            Collection<String> missingInstalledApps = AppSettings.getRejectedPackages();
            // removeAll changes the loader's list in place, keeping only suggested packages that
            // are neither locked nor rejected.
            apps.removeAll(hiddenSilentPackages);
            apps.removeAll(missingInstalledApps);

            if (!apps.isEmpty()) {
                adapterList.add(new UnlockedAppsItem((List) CommonUtils.map(apps, true, packageName -> new AppItem(packageName, true))));
            }

            List<LockModel> locks = AppSettings.getLockStats();

            List<IntruderModel> intruders = AppSettings.getIntruders();
            // Keeps the first three entries, in getLockStats order, that have failed attempts. For
            // example, failed counts 0, 2, 1, 0, 4, 5 give the entries with 2, 1 and 4, and the
            // loop breaks after the third.
            List<LockModel> topThreeFailures = new ArrayList<>(3);
            for (LockModel lock : locks) {
                if (lock.failedAttemptCount > 0) {
                    topThreeFailures.add(lock);
                }
                if (topThreeFailures.size() == 3) {
                    break;
                }
            }

            // A lock whose intruderRecordId has no intruder maps to a null IntruderModel.
            Map<?, IntruderModel> intruderMap = CommonUtils.associateBy(intruders, intruder -> intruder.id);
            // Both totals cover every lock entry, not just the top three.
            int allLockedCount = countLockEntries(locks, true);
            int allFailedCount = countLockEntries(locks, false);

            List<FailedAttemptItem> topFailedItems = (List) CommonUtils.map(topThreeFailures, true, model -> {
                IntruderModel keyWordLock = intruderMap.get(model.intruderRecordId);
                return new FailedAttemptItem(model.appName, model.packageName, StringUtils.initialsOf(model.appName), model.createdDate, model.failedAttemptCount, keyWordLock);
            });

            // Sections are added only when they have content, so the order is header, unlocked
            // apps, lock count, failed attempts, intruder photos, then the native ad.
            if (allLockedCount > 0) {
                adapterList.add(new LockCountItem(allLockedCount));
            }

            if (allFailedCount > 0) {
                adapterList.add(new FailedAttemptsItem(topFailedItems, allFailedCount));
            }

            if (intruders.size() > 0) {
                adapterList.add(new IntruderPhotosItem((List) CommonUtils.map(intruders, false, t -> new IntruderPhoto(t.intruderSnapshotPath))));
            }

            // A private monitor, used first by ReportLoadCallback and then by
            // ReportResultCallback.
            Object waitItem = new Object();

            // Add a native ad unless the interstitial has already completed or the user is premium.
            if (!interstitialCompleted && !PremiumState.INSTANCE.isPremium()) {
                String adUnitId = AdUnitIds.nativeUnitId();
                // A cached banner is used directly, without loading.
                Object cachedAd = AdManager.getBanner(AdSize.MEDIUM_RECTANGLE, adUnitId, true);
                ValueHolder<Boolean> hasResult = new ValueHolder<>(false);
                if (cachedAd == null) {
                    ValueHolder<Object> adResult = new ValueHolder<>();
                    // The load starts on the main thread while this thread blocks below. The
                    // callback stores its result under waitItem.
                    postToMainThread(() -> AdManager.loadNative(getBgnApplication(), adUnitId, new ReportLoadCallback(this, waitItem, adResult, hasResult)));

                    synchronized (waitItem) {
                        // The check runs inside the monitor, so a callback that completes before
                        // the wait starts is not missed.
                        if (!adResult.hasValue() && !hasResult.getOrDefault(false)) { // If no ad and not completed, wait for the ad
                            try {
                                // Waits up to 7 seconds. If no ad arrived, the native ad section
                                // is left out. An interrupt finishes the activity and drops the
                                // report.
                                waitItem.wait(7000);
                            } catch (InterruptedException ignored) {
                                finish();
                                return;
                            }
                        }
                    }
                    if (adResult.hasValue()) {
                        adapterList.add(new NativeAdItem(adResult.get(), adUnitId));
                    }
                } else {
                    adapterList.add(new NativeAdItem(cachedAd, adUnitId));
                }
            }

            ValueHolder<Object> reportSectionAdapter = new ValueHolder<>();
            CrossPromotionUtils.loadCrossPromotion(this, "al_daily_report_screen", "DLSC", new ReportResultCallback(this, waitItem, reportSectionAdapter));

            synchronized (waitItem) {
                // Waits with no timeout until ReportResultCallback stores an adapter or null.
                while (!reportSectionAdapter.hasValue()) {
                    try {
                        waitItem.wait();
                    } catch (InterruptedException ignored) {
                        finish();
                        return;
                    }
                }
            }

            waitForAds(startedAt);

            // The adapter is built only if the activity is still alive after all the waiting.
            if (isAlive()) {
                final DailyReportAdapter coreAdapter = new DailyReportAdapter(adapterList)
                        .RegisterItemType(new ReportHeaderBinder())
                        .RegisterItemType(new UnlockedAppsBinder())
                        .RegisterItemType(new LockCountBinder())
                        .RegisterItemType(new FailedAttemptsBinder())
                        .RegisterItemType(new IntruderPhotosBinder())
                        .RegisterItemType(new NativeAdBinder());

                if (reportSectionAdapter.get() != null) {
                    // The section and list are flattened into this ConcatAdapter after the core
                    // adapter, so they end up as the last two children. refreshItem and removeItem
                    // rely on that.
                    final RecyclerView.Adapter[] finalArray = new RecyclerView.Adapter[]{coreAdapter,
                            ((ConcatAdapter) reportSectionAdapter.get()).getAdapters().get(0),
                            ((ConcatAdapter) reportSectionAdapter.get()).getAdapters().get(1)};
                    showAdapter(new ConcatAdapter(finalArray));
                } else {
                    showAdapter(coreAdapter);
                }
            }

        });
    }

    /** A suggested app got installed: its suggestion leaves the list (an update changes nothing). */
    @Override
    public void onPackageAdded(String packageName, boolean replacing) {
        if (!replacing) {
            removeItem(packageName);
        }
    }

    /** A suggested app was removed again: its suggestion comes back. */
    @Override
    public void onPackageRemoved(String packageName) {
        refreshItem(packageName);
    }

    @Override
    public void onPackageReplaced(String packageName) {
        // An update keeps the app installed, so its suggestion stays as it is.
    }

    public void refreshItem(String key) {
        // Add the suggestion back to the list and update the summary
        if (adapter instanceof ConcatAdapter && CrossPromotionUtils.isAvailable(key)) {
            // A package missing from amountsByKey cannot be rebuilt, so nothing changes for it.
            Float keyWordLockFailedAttemptCount = amountsByKey.get(key);
            if (keyWordLockFailedAttemptCount != null) {
                List adapters = ((ConcatAdapter) adapter).getAdapters();
                SuggestionsAdapter section = (SuggestionsAdapter) adapters.get(adapters.size() - 2);
                CrossPromotionAdapter list = (CrossPromotionAdapter) adapters.get(adapters.size() - 1);
                ColorSelectableItem intruderKeyWordLock = CrossPromotionUtils.createItem(this, key, "al_daily_report_screen", "Daily_report_screen", keyWordLockFailedAttemptCount);
                SuggestionItem sectionItem = (SuggestionItem) section.getDisplayList().get(0);
                // This is the reverse of removeItem. For example, a count of 40 with an item
                // percent of 15 becomes 25, and a total of 3 becomes 4.
                sectionItem.setCount(sectionItem.getCount() - intruderKeyWordLock.percent());
                sectionItem.setTotal(sectionItem.getTotal() + 1);
                // CrossPromotionUtils.indexOf picks the insert position in the current list.
                list.insert(CrossPromotionUtils.indexOf(list.getList(), key), intruderKeyWordLock);
                section.update(sectionItem);
            }
        }
    }

    public void removeItem(String key) {
        // Remove the suggestion from the list and update the summary
        if (adapter instanceof ConcatAdapter && CrossPromotionUtils.isAvailable(key)) {
            List adapters = (((ConcatAdapter) adapter).getAdapters());
            SuggestionsAdapter section = (SuggestionsAdapter) adapters.get(adapters.size() - 2);
            CrossPromotionAdapter list = (CrossPromotionAdapter) adapters.get(adapters.size() - 1);

            // Scans for the first item with this package. If none matches, nothing changes.
            for (int i = 0; i < list.getItemCount(); i++) {
                ColorSelectableItem item = (ColorSelectableItem) list.getDisplayList().get(i);
                if (key.equals(item.packageName())) {
                    SuggestionItem sectionItem = (SuggestionItem) section.getDisplayList().get(0);
                    // The removed item's percent is added back to the summary count, and the total
                    // drops by one.
                    sectionItem.setCount(sectionItem.getCount() + item.percent());
                    sectionItem.setTotal(sectionItem.getTotal() - 1);
                    list.delete(i);
                    section.update(sectionItem);
                    return;
                }
            }
        }
    }

    public final void prepareInterstitial() {
        boolean shouldWaitForAd;
        synchronized (lock) {
            // No interstitial is needed when it already completed or the user is premium.
            // Completion is marked and waiters are woken, so waitForAds returns at once.
            shouldWaitForAd = !(interstitialCompleted || PremiumState.INSTANCE.isPremium());

            if (!shouldWaitForAd) {
                interstitialCompleted = true;
                lock.notifyAll();
            }
        }

        if (!shouldWaitForAd) {
            return;
        }

        CommonUtils.runInBackground(() -> {
            Object waitItem = new Object();
            // hasResult and isShown are both read and written under waitItem.
            ValueHolder<Boolean> hasResult = new ValueHolder<>();
            ValueHolder<Boolean> isShown = new ValueHolder<>();

            postToMainThread(() -> {
                String adUnitId = AdUnitIds.interstitial();
                InterstitialCallback interstitialCallback = new InterstitialCallback(this, adUnitId, waitItem,
                        hasResult, isShown);
                // If the activity is destroyed first, this callback gives isShown a value, so the
                // unbounded wait below ends.
                addLifecycleCallbacks(new InterstitialLifecycleCallback(this,
                        waitItem,
                        isShown,
                        interstitialCallback));
                if (AdManager.isAdReady(this, adUnitId)) {
                    synchronized (waitItem) {
                        // A ready ad counts as a result, so the 15-second wait below is skipped.
                        hasResult.set(true);
                    }
                    // The ad is shown 1.5 seconds later only if the activity is still alive and
                    // the user is not premium.
                    postDelayedToMainThread(() -> {
                        if (isAlive()) {
                            setStartingActivity(true);
                            if (!PremiumState.INSTANCE.isPremium()) {
                                AdManager.addListener(adUnitId, interstitialCallback);
                                interstitialHelper.show(this, adUnitId);
                            }
                        } else {
                            // A dead activity cannot show the ad, so isShown gets false to release
                            // the wait below.
                            synchronized (waitItem) {
                                isShown.set(false);
                                waitItem.notify();
                            }
                        }
                    }, 1500);
                } else if (!PremiumState.INSTANCE.isPremium()) {
                    // The listener is registered together with the preload. InterstitialCallback
                    // shares waitItem, hasResult and isShown with this thread.
                    AdManager.addListener(adUnitId, interstitialCallback);
                    AdManager.preload(this, adUnitId);
                }
            });

            // Wait up to 15 seconds for the ad result, then until the ad is done
            synchronized (waitItem) {
                // Waits up to 15 seconds for a load result. An interrupt returns without marking
                // completion, so waitForAds falls back to its own 10-second cap.
                if (!hasResult.hasValue()) {
                    try {
                        waitItem.wait(15000L);
                    } catch (InterruptedException ignored) {
                        return;
                    }
                }
            }

            synchronized (waitItem) {
                // Waits with no timeout until isShown has a value. Interrupts are swallowed, and
                // the loop checks again.
                while (!isShown.hasValue()) {
                    try {
                        waitItem.wait();
                    } catch (InterruptedException ignored) {
                    }
                }
            }

            synchronized (lock) {
                // Completion wakes waitForAds in loadReport.
                interstitialCompleted = true;
                lock.notifyAll();
            }
        });
    }

    /**
     * Removes the "intruder.selfie" suggestion and adds its score back to the summary. It runs in
     * ReportResultCallback before the adapters are handed to the list, so update is not called
     * here.
     */
    public final void removeIntruderSelfieItem() {
        // Applies the same summary change as removeItem, but on the adapters stored before the
        // list shows them.
        for (int i = 0; i < intruderListAdapter.getItemCount(); i++) {
            ColorSelectableItem item = (ColorSelectableItem) intruderListAdapter.getDisplayList().get(i);
            if (item.packageName().equals("intruder.selfie")) {
                SuggestionItem sectionItem = (SuggestionItem) intruderSectionAdapter.getDisplayList().get(0);
                sectionItem.setCount(sectionItem.getCount() + item.percent());
                sectionItem.setTotal(sectionItem.getTotal() - 1);
                intruderListAdapter.delete(i);
                return;
            }
        }
    }

    @Override
    public void onFinishing() {
        super.onFinishing();
    }

    public final void setAdapter(RecyclerView.Adapter<?> adapter) {
        this.adapter = adapter;
        // The adapter is attached only once. Later calls only update the field that refreshItem
        // and removeItem read.
        if (recyclerView != null && recyclerView.getAdapter() == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getBgnApplication()));
            recyclerView.setAdapter(adapter);
        }
    }

    public final void showAdapter(RecyclerView.Adapter<?> adapter) {
        postToMainThread(() -> {
            // The report is now visible, so any pending report notification is cancelled and the
            // next one is scheduled.
            DailyReportNotificationWorker.cancelNotification(this);
            setAdapter(adapter);
            // On a fresh start the container hides with animation; after a restored completed
            // interstitial it hides at once.
            if (interstitialPending) {
                DimensionUtils.hideAnimated(loadingContainer);
            } else {
                DimensionUtils.hide(loadingContainer);
            }

            DailyReportNotificationWorker.scheduleDailyReport(getBgnApplication());
        });
    }

    public final void waitForAds(long startedMs) {
        synchronized (lock) {
            if (!interstitialCompleted) {
                // Wait at most 10 seconds from the start of loading for the interstitial to finish.
                long waitTime = 10000 - (SystemClock.elapsedRealtime() - startedMs);
                if (waitTime > 0) {
                    try {
                        // A single wait, ended by notifyAll from prepareInterstitial or by the
                        // timeout. Interruption finishes the activity, but loadReport still
                        // reaches its isAlive check.
                        lock.wait(waitTime);
                    } catch (InterruptedException ignored) {
                        finish();
                    }
                }
            }
        }
    }

    @Override
    public void onBillingReady() {

    }

    @Override
    public void onEntitlementChanged(@NonNull EntitlementInfo entitlementInfo) {

    }

    @Override
    public void onPurchaseError(@NonNull PurchasesError error) {

    }

    @Override
    public void onPremiumStateChanged() {
        if (lastPremiumState != PremiumState.INSTANCE.isPremium()) {
            // The redraw runs now or once the activity is resumed, so the list can show or hide
            // content for the new state.
            runOrDeferUntilResumed(() -> {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            });
        }

        // The baseline is updated on every call, including calls with no change.
        lastPremiumState = PremiumState.INSTANCE.isPremium();
    }

    @Override
    public void onPurchasesRestored() {

    }

    public void onAdDismissed() {

    }

    public void onAdShown() {

    }
}
