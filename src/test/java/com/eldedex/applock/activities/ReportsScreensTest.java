package com.eldedex.applock.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import com.eldedex.applock.Billing;
import com.eldedex.applock.Screens;

import androidx.recyclerview.widget.ConcatAdapter;
import androidx.room.Room;
import androidx.recyclerview.widget.RecyclerView;

import com.eldedex.applock.R;
import com.eldedex.applock.data.db.AppDatabase;
import com.eldedex.applock.data.model.LockModel;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import unnamed.AppPrefs;
import unnamed.AppRecords;
import unnamed.AppSettings;
import unnamed.AttemptSection;
import unnamed.EmptyFailedItem;
import unnamed.LockEvents;
import unnamed.UnlockMethod;

import com.eldedex.applock.adapters.core.GeneralAdapter;
import com.eldedex.applock.adapters.dailyreport.DailyReportAdapter;
import com.eldedex.applock.dialogs.DialogDailyReportPremiumPopup;

import reportitems.RecommendedItem;

/**
 * The intruder, lock attempt and daily report screens load their records off the main thread and
 * show them; the daily report's waits (ad, suggestions, interstitial) never block the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportsScreensTest {
    @Before
    public void setUp() {
        Screens.checkDeclared();
        AppPrefs.initialize(RuntimeEnvironment.getApplication());
        AppRecords.preload(RuntimeEnvironment.getApplication());
    }

    /** Idles the main looper until the condition holds; each idle must return quickly. */
    private static void idleUntil(long timeoutMs, java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!done.getAsBoolean()) {
            long before = System.nanoTime();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("main thread blocked", System.nanoTime() - before < 2_000_000_000L);
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    // A lock screen closed after wrong patterns, as the lock screens report it.
    private static void closeLock(Application app, String packageName, int wrongAttempts, boolean unlocked) {
        for (int i = 0; i < wrongAttempts; i++) {
            LockEvents.notifyWrongAttempt(app, UnlockMethod.PATTERN_VIEW);
        }
        LockEvents.notifyLockClosed(app, packageName, unlocked);
    }

    @Test
    public void attemptsOfTheLockAreGroupedByDayAndCountedInTheReport() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        closeLock(app, "com.example.one", 3, false);
        closeLock(app, "com.example.two", 2, true);
        idleUntil(5000, () -> Screens.background(AppSettings::getLockModels).size() == 2);

        ActivityController<LockAttemptsActivity> c = Robolectric.buildActivity(LockAttemptsActivity.class).setup();
        RecyclerView list = c.get().findViewById(R.id.recyclerView);
        GeneralAdapter adapter = (GeneralAdapter) list.getAdapter();
        idleUntil(5000, () -> adapter.getDisplayList().get(0) instanceof AttemptSection);
        assertEquals(1, adapter.getItemCount());
        List<String> texts = Screens.visibleTexts(c.get());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList(app.getString(R.string.applocker_today),
                app.getString(R.string.intruder_detection_try_count, 5), "com.example.one", "com.example.two")));

        c.get().findViewById(R.id.successAttemptsButton).performClick();
        idleUntil(5000, () -> Screens.visibleTexts(c.get()).contains(app.getString(R.string.lock_attemps_screen_success_count, 1)));
        assertFalse(Screens.visibleTexts(c.get()).contains("com.example.one"));

        // An attempt of yesterday is kept among the attempts (30 days) but is not of the day's report.
        Screens.background(() -> {
            AppDatabase records = Room.databaseBuilder(app, AppDatabase.class, "app_locker.db").build();
            records.lockAttemptDao().insert(new LockModel("com.example.old", "Old", null, 4, true, 0L,
                    System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1)));
            records.close();
            return null;
        });
        assertEquals(3, Screens.background(AppSettings::getLockModels).size());

        // The report shows the day's unlocks and wrong attempts; no ad fills and the ad places hear it at
        // once, so the report does not wait out its ad budgets; the main thread never blocks meanwhile.
        ActivityController<DailyReportActivity> report = Robolectric.buildActivity(DailyReportActivity.class).setup();
        DailyReportActivity a = report.get();
        idleUntil(5000, () -> a.recyclerView.getAdapter() != null);
        idleUntil(2000, () -> Screens.tallTexts(a).contains("com.example.two"));
        texts = Screens.tallTexts(a);
        int unlocks = texts.indexOf(app.getString(R.string.report_unlocks_title));
        int failed = texts.indexOf(app.getString(R.string.report_failed_title));
        assertEquals("1", texts.get(unlocks + 1));
        assertEquals("5", texts.get(failed + 1));

        // Locking the recommended apps from the report keeps them locked.
        DailyReportAdapter rows = (DailyReportAdapter) ((ConcatAdapter) a.recyclerView.getAdapter()).getAdapters().get(0);
        RecommendedItem recommended = (RecommendedItem) rows.getDisplayList().get(1);
        String app0 = recommended.getApps().get(0).getPackageName();
        assertFalse(AppSettings.isLocked(app0));
        a.findViewById(R.id.lockButton).performClick();
        idleUntil(2000, () -> Screens.tallTexts(a).contains(app.getString(R.string.report_apps_locked)));
        assertTrue(AppSettings.isLocked(app0));

        // The manage card offers premium to a user without it (managing the report needs premium).
        a.findViewById(R.id.headerView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof DialogDailyReportPremiumPopup));
        report.pause().stop().destroy();
    }

    @Test
    public void aPremiumUsersReportShowsWithoutTheSuggestions() throws InterruptedException {
        Billing.setPaid(true);
        try {
            ActivityController<DailyReportActivity> report = Robolectric.buildActivity(DailyReportActivity.class).setup();
            DailyReportActivity a = report.get();
            idleUntil(5000, () -> a.recyclerView.getAdapter() != null);
            assertTrue(a.recyclerView.getAdapter() instanceof DailyReportAdapter);
            report.pause().stop().destroy();
        } finally {
            Billing.reset();
        }
    }

    @Test
    public void lockAttemptsEmpty() throws InterruptedException {
        ActivityController<LockAttemptsActivity> c = Robolectric.buildActivity(LockAttemptsActivity.class).setup();
        RecyclerView list = c.get().findViewById(R.id.recyclerView);
        GeneralAdapter adapter = (GeneralAdapter) list.getAdapter();
        idleUntil(5000, () -> adapter.getDisplayList().get(0) instanceof EmptyFailedItem);
    }
}
