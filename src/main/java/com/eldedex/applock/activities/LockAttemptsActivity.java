/*
 * Lists unlock attempts grouped by day, in one of two modes: successful unlocks, or entries with
 * failed attempts. The mode comes from saved state or the launch extra, and the two tab buttons
 * switch it, with each switch rebuilding the list. A rebuild reads all stored lock records and
 * intruder records on a background thread, groups matching records into day sections in the order
 * they are met, and posts the result to the adapter on the main thread. When nothing matches, a
 * placeholder item is posted instead. The activity also listens to premium state and rebinds rows
 * when entitlement flips.
 */
package com.eldedex.applock.activities;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eldedex.applock.R;
import com.eldedex.applock.adapters.core.GeneralAdapter;
import com.eldedex.applock.activities.abstracts.AppLockerBaseActivity;
import com.eldedex.applock.data.model.IntruderModel;
import com.eldedex.applock.data.model.LockModel;
import com.eldedex.applock.views.LockAttemptsTabButton;
import com.revenuecat.purchases.EntitlementInfo;
import com.revenuecat.purchases.PurchasesError;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import tellh.com.stickyheaderview_rv.adapter.DataBean;

import unnamed.AttemptSection;
import unnamed.CommonUtils;
import unnamed.DateFormats;
import unnamed.EmptyFailedItem;
import unnamed.EmptyStateDelegate;
import unnamed.EmptySuccessDelegate;
import unnamed.EmptySuccessItem;
import unnamed.FailedAttemptDelegate;
import unnamed.FailedAttemptItem;
import unnamed.ListHeaderDelegate;
import unnamed.ListHeaderItem;
import unnamed.PremiumState;
import unnamed.SectionHeaderDelegate;
import unnamed.StringUtils;
import unnamed.PurchaseListener;
import unnamed.SuccessAttemptItem;
import unnamed.AppSettings;

public class LockAttemptsActivity extends AppLockerBaseActivity implements PurchaseListener {
    public RecyclerView recyclerView;
    /**
     * Captured when the activity is constructed and compared in onPremiumStateChanged to detect a
     * flip.
     */
    public boolean lastEntitled = PremiumState.INSTANCE.isPremium();
    public boolean successMode = false;

    public static void launch(Context context, String redirectFrom, boolean success) {
        // FLAG_ACTIVITY_NEW_TASK is added only for non-Activity contexts, which Android requires
        // in order to start an activity.
        context.startActivity(new Intent(context, LockAttemptsActivity.class)
                .putExtra("redirect_from", redirectFrom)
                .putExtra("attempt_extra", success)
                .addFlags(context instanceof Activity ? 0 : Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    public String getScreenName() {
        return successMode ? "successfully_unlocked_apps_page" : "failed_unlock_attempts_page";
    }

    @Override
    public void onPremiumStateChanged() {
        // Refreshes only when the premium status differs from the last value seen. For example,
        // false then true rebinds the rows, while true then true does nothing.
        if (lastEntitled != PremiumState.INSTANCE.isPremium()) {
            runOrDeferUntilResumed(() -> {
                if (recyclerView != null && recyclerView.getAdapter() != null) {
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
            });
        }

        // Updated after the comparison so the next notification compares against the current
        // status.
        lastEntitled = PremiumState.INSTANCE.isPremium();
    }

    @Override
    public void onEntitlementChanged(@NonNull EntitlementInfo entitlementInfo) {

    }

    @Override
    public void onPurchaseError(@NonNull PurchasesError purchasesError) {

    }

    @Override
    public void onSubscriptionsLoaded() { }

    @Override
    public void onPurchasesRestored() { }

    @Override
    public void onPurchaseFlowFinished() { }

    @Override
    public void onBillingReady() { }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_attempts);

        // Saved state takes precedence over the intent, so a mode chosen with the tabs survives
        // recreation; onSaveInstanceState writes it under the same key.
        if (savedInstanceState != null) {
            successMode = savedInstanceState.getBoolean("attempt_extra", false);
        } else if (getIntent() != null) {
            successMode = getIntent().getBooleanExtra("attempt_extra", false);
        } else {
            successMode = false;
        }

        recyclerView = findViewById(R.id.recyclerView);
        // The adapter starts with only the list header; reloadEntries later replaces its items
        // through submitItems.
        recyclerView.setAdapter(new GeneralAdapter(Collections.singletonList(new ListHeaderItem()))
                .RegisterItemType(new ListHeaderDelegate())
                .RegisterItemType(new SectionHeaderDelegate())
                .RegisterItemType(new FailedAttemptDelegate())
                .RegisterItemType(new EmptyStateDelegate())
                .RegisterItemType(new EmptySuccessDelegate()));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Paired with removeListener in onDestroy, so the PremiumState instance does not keep
        // notifying a destroyed activity.
        PremiumState.INSTANCE.addListener(this);

        LockAttemptsTabButton failedAttemptsButton = findViewById(R.id.failedAttemptsButton);
        LockAttemptsTabButton successAttemptsButton = findViewById(R.id.successAttemptsButton);

        failedAttemptsButton.setSelected(!successMode);
        successAttemptsButton.setSelected(successMode);

        // switchMode returns false when the tapped tab is already active, so the selection is
        // redrawn only after a real change.
        failedAttemptsButton.setOnClickListener(view -> {
            if (switchMode(false)) {
                failedAttemptsButton.setSelected(!successMode);
                successAttemptsButton.setSelected(successMode);
            }
        });
        successAttemptsButton.setOnClickListener(view -> {
            if (switchMode(true)) {
                failedAttemptsButton.setSelected(!successMode);
                successAttemptsButton.setSelected(successMode);
            }
        });

        reloadEntries(getBgnApplication());
    }

    @Override
    public void onDestroy() {
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
        }

        PremiumState.INSTANCE.removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean("attempt_extra", successMode);
    }

    public final void reloadEntries(Application application) {
        LockAttemptsActivity activity = LockAttemptsActivity.this;

        // All reading and grouping run off the main thread; only submitItems touches views, and it
        // does so through the main thread.
        CommonUtils.runInBackground(() -> {
            List<IntruderModel> intruders = AppSettings.getIntruders();
            List<LockModel> allEntries = AppSettings.getLockModels();
            // Intruder records are keyed by id, so each failed entry can find its record through
            // intruderRecordId; an entry with no match gets null.
            Map<Long, IntruderModel> intruderMap = CommonUtils.associateBy(intruders, entry -> entry.id);

            Calendar calendar = Calendar.getInstance();
            // Truncating to local midnight gives todayStart; for a call at 15:30 it is 00:00 of
            // the same day.
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            long todayStart = calendar.getTimeInMillis();

            // Stepping back one day gives yesterdayStart, 00:00 of the previous day, so yesterday
            // covers the range from yesterdayStart up to todayStart.
            calendar.add(Calendar.DAY_OF_YEAR, -1);
            long yesterdayStart = calendar.getTimeInMillis();

            DateFormat dateFormat = DateFormats.getDateFormat();
            // A LinkedHashMap keeps sections in the order their first entry appears in the stored
            // list.
            Map<String, AttemptSection> sectionMap = new LinkedHashMap<>();

            if (successMode) {
                for (LockModel entry : allEntries) {
                    // Success mode keeps only records flagged as successful.
                    if (!entry.attemptSuccessful) {
                        continue;
                    }

                    AttemptSection section = activity.getOrCreateSection(application, sectionMap, dateFormat, entry, todayStart, yesterdayStart);
                    List<DataBean> sectionItems = section.getSuccessList();

                    sectionItems.add(new SuccessAttemptItem(entry.appName, entry.packageName, StringUtils.initialsOf(entry.appName), entry.createdDate, entry.failedAttemptCount));
                }
            } else {
                for (LockModel entry : allEntries) {
                    // Failed mode keeps every record with a nonzero failed attempt count, whatever
                    // its success flag.
                    if (entry.failedAttemptCount == 0) {
                        continue;
                    }

                    AttemptSection section = activity.getOrCreateSection(application, sectionMap, dateFormat, entry, todayStart, yesterdayStart);
                    List<DataBean> sectionItems = section.getFailedList();

                    sectionItems.add(new FailedAttemptItem(entry.appName, entry.packageName, StringUtils.initialsOf(entry.appName), entry.createdDate, entry.failedAttemptCount, intruderMap.get(Long.valueOf(entry.intruderRecordId))));
                }
            }

            // When no record matches, the map stays empty and a single placeholder item for the
            // current mode is submitted.
            if (sectionMap.isEmpty()) {
                if (activity.successMode) {
                    activity.submitItems(Collections.singletonList(new EmptySuccessItem()));
                } else {
                    activity.submitItems(Collections.singletonList(new EmptyFailedItem()));
                }
            } else {
                // The sections are copied into a new list, so clearing the map afterwards leaves
                // the submitted items intact.
                activity.submitItems(new ArrayList<>(sectionMap.values()));
            }

            sectionMap.clear();
        });
    }

    public final boolean switchMode(boolean success) {
        // Returns false, with no reload, when the mode is unchanged.
        if (successMode == success) return false;

        successMode = success;
        reloadEntries(getBgnApplication());
        shouldLockOnPause();
        return true;
    }

    public final AttemptSection getOrCreateSection(Application application, Map<String, AttemptSection> sectionMap, DateFormat dateFormat, LockModel entry, long todayStart, long yesterdayStart) {
        // The title decides the section. A record created at 09:00 today gets the today string,
        // one from 23:00 yesterday gets the yesterday string, and anything before yesterdayStart
        // gets its formatted date. Entries with the same title share a section.
        String title = entry.createdDate >= todayStart ? application.getString(R.string.applocker_today) :
                entry.createdDate >= yesterdayStart ? application.getString(R.string.applocker_yesterday) : dateFormat.format(entry.createdDate);
        // Today and yesterday get a relative title, older days a formatted date
        boolean isRecent = entry.createdDate >= todayStart || entry.createdDate >= yesterdayStart;
        // getOrPut creates the section under its title only when none exists, so later entries of
        // the same day reuse it.
        AttemptSection section = CommonUtils.getOrPut(sectionMap, title, () -> new AttemptSection(title));
        // The section collects every entry of its day: the count adds up their failed attempts.
        section.setCount(section.getCount() + entry.failedAttemptCount);
        // Because yesterdayStart is earlier than todayStart, isRecent is true exactly when
        // createdDate is at or after yesterdayStart. It is written for every entry, and all
        // entries of one section share the same value.
        section.setToday(isRecent);

        return section;
    }

    public final void submitItems(List<? extends DataBean> items) {
        // reloadEntries calls this from a background thread, so the update is posted to the main
        // thread.
        postToMainThread(() -> {
            // Skips the update when the activity is no longer alive, since a load can finish after
            // the screen is closed.
            if (!isAlive()) return;
            if (recyclerView.getAdapter() instanceof GeneralAdapter) {
                ((GeneralAdapter) recyclerView.getAdapter()).refresh(items);
                // Scrolling is posted so it runs after the refreshed items are laid out, and only
                // when there is at least one item.
                recyclerView.post(() -> {
                    if (recyclerView != null && recyclerView.getLayoutManager() != null &&
                            recyclerView.getAdapter().getItemCount() > 0) {
                        recyclerView.getLayoutManager().scrollToPosition(0);
                    }
                });
            }
        });
    }
}
