package com.eldedex.applock.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.eldedex.applock.Screens;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.eldedex.applock.R;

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

import com.eldedex.applock.adapters.core.GeneralAdapter;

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

    // Records are written off the main thread (as the lock screen does), so the write is done on return.
    private static void inBackground(Runnable r) throws InterruptedException {
        Thread t = new Thread(r);
        t.start();
        t.join();
    }

    @Test
    public void intruderListShowsEmptyState() throws InterruptedException {
        ActivityController<IntruderListActivity> c = Robolectric.buildActivity(IntruderListActivity.class).setup();
        IntruderListActivity a = c.get();
        idleUntil(5000, () -> a.progressBar.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, a.noAppsLockedLayout.getVisibility());
        assertEquals(View.GONE, a.listView.getVisibility());
    }

    @Test
    public void lockAttemptsGroupsTheDay() throws InterruptedException {
        inBackground(() -> {
            AppSettings.recordLockAttempt("com.example.one", 3, false);
            AppSettings.recordLockAttempt("com.example.two", 2, true);
        });
        ActivityController<LockAttemptsActivity> c = Robolectric.buildActivity(LockAttemptsActivity.class).setup();
        RecyclerView list = c.get().findViewById(R.id.recyclerView);
        GeneralAdapter adapter = (GeneralAdapter) list.getAdapter();
        idleUntil(5000, () -> adapter.getDisplayList().get(0) instanceof AttemptSection);
        assertEquals(1, adapter.getItemCount());
        AttemptSection today = (AttemptSection) adapter.getDisplayList().get(0);
        assertEquals(2, today.getFailedList().size());
        assertEquals(5, today.getCount());

        c.get().findViewById(R.id.successAttemptsButton).performClick();
        idleUntil(5000, () -> adapter.getDisplayList().get(0) instanceof AttemptSection
                && ((AttemptSection) adapter.getDisplayList().get(0)).getSuccessList().size() == 1);
    }

    @Test
    public void lockAttemptsEmpty() throws InterruptedException {
        ActivityController<LockAttemptsActivity> c = Robolectric.buildActivity(LockAttemptsActivity.class).setup();
        RecyclerView list = c.get().findViewById(R.id.recyclerView);
        GeneralAdapter adapter = (GeneralAdapter) list.getAdapter();
        idleUntil(5000, () -> adapter.getDisplayList().get(0) instanceof EmptyFailedItem);
    }

    @Test
    public void dailyReportShowsWithoutBlockingTheMainThread() throws InterruptedException {
        ActivityController<DailyReportActivity> c = Robolectric.buildActivity(DailyReportActivity.class).setup();
        DailyReportActivity a = c.get();
        // No ad fills, and the ad places hear it at once: the report comes without waiting out the
        // native ad's 7 s wait or the interstitial's 10 s budget.
        idleUntil(5000, () -> a.recyclerView.getAdapter() != null);
        assertNotNull(a.recyclerView.getAdapter());
        assertTrue(a.recyclerView.getAdapter().getItemCount() >= 1);
        c.pause().stop().destroy();
    }
}
