package com.dramevo.usage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.dramevo.onboarding.ConsentStore;
import com.dramevo.usage.debug.AppUsageActivity;
import com.dramevo.usagestats.database.UsageStatsDatabase;
import com.dramevo.usagestats.database.entity.DailyUsageStatsEntity;
import com.eldedex.applock.Screens;
import com.eldedex.applock.Workers;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.io.File;
import java.time.Duration;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import repository.UsageStatsRepository;
import unnamed.AppSettings;
import time.TimeSource;

/** The usage SDK: what it records when the app goes to the background, and when it records nothing. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class UsageSdkTest {
    private static final String APP = "com.example.game";
    private static final String OTHER = "com.example.notes";
    private static final String STORE = "com.android.vending";

    @After
    public void tearDown() {
        Workers.reset();
    }

    private static void grantUsageAccess(Context context, boolean granted) {
        AppOpsManager appOps = context.getSystemService(AppOpsManager.class);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName(),
                granted ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_IGNORED);
    }

    /** Runs the checks on the usage database off the main thread (as Room demands) and waits for them. */
    private static void onDatabase(Context context, Consumer<UsageStatsDatabase> checks) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            executor.submit(() -> {
                UsageStatsDatabase database = UsageStatsDatabase.Companion.getInstance(context);
                try {
                    checks.accept(database);
                } finally {
                    database.close();
                }
                return null;
            }).get(10, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            throw new AssertionError(e.getCause());
        } catch (Exception e) {
            throw new AssertionError(e);
        } finally {
            executor.shutdown();
        }
    }

    private static void event(Context context, String pkg, String cls, long time, int type) {
        ShadowUsageStatsManager usage = shadowOf(context.getSystemService(UsageStatsManager.class));
        usage.addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent().setPackage(pkg).setClass(cls)
                .setTimeStamp(time).setEventType(type).build());
    }

    /**
     * Five minutes of use ending a minute ago: the game (two screens, 120 s), its purchase screen in the
     * store (30 s), then the notes app until the screen went off (60 s). Days start 12 hours from now, so
     * all of it falls on one day whatever the time of the test.
     */
    private static long useApps(Context context) {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        new UsageStatsRepository(context).setResetTime((hour + 12) % 24);
        long t = TimeSource.INSTANCE.now() - 300_000L;
        int resumed = UsageEvents.Event.ACTIVITY_RESUMED;
        int paused = UsageEvents.Event.ACTIVITY_PAUSED;
        event(context, APP, APP + ".MenuActivity", t, resumed);
        event(context, APP, APP + ".MenuActivity", t + 60_000L, paused);
        event(context, APP, APP + ".PlayActivity", t + 60_500L, resumed);
        event(context, APP, APP + ".PlayActivity", t + 120_000L, paused);
        event(context, STORE, "com.google.android.finsky.billing.acquire.SheetUiBuilderHostActivity", t + 121_000L, resumed);
        event(context, STORE, "com.google.android.finsky.billing.acquire.SheetUiBuilderHostActivity", t + 151_000L, paused);
        event(context, OTHER, OTHER + ".NoteActivity", t + 180_000L, resumed);
        event(context, "android", null, t + 240_000L, UsageEvents.Event.SCREEN_NON_INTERACTIVE);
        return t;
    }

    @Test
    public void goingToTheBackgroundRecordsTheUsage() {
        Application app = RuntimeEnvironment.getApplication();
        WorkManager workManager = Workers.fresh(app);
        grantUsageAccess(app, true);
        ConsentStore.preferences(app).setDataCollectionOptOut(false);
        useApps(app);

        // Switched on as a host app would, then the app leaves the foreground.
        UsageSdk.getInstance(app).setEnabled(true);
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        process.handleLifecycleEvent(Lifecycle.Event.ON_START);
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        List<WorkInfo> flush = Workers.unique(workManager, "usage_sdk_flush");
        assertEquals(WorkInfo.State.SUCCEEDED, Workers.waitFor(workManager, flush.get(0).getId(), Workers::finished).getState());

        onDatabase(app, database -> {
            Map<String, Long> daily = new HashMap<>();
            for (DailyUsageStatsEntity row : database.dailyUsageStatsDao().getAll()) {
                daily.put(row.packageName, row.totalUsageTime);
            }
            assertEquals(Map.of(APP, 120_000L, STORE, 30_000L, OTHER, 60_000L), daily);
            assertEquals(1, database.iapSessionDao().count());
            assertEquals(7, database.usageEventDao().count());
            assertEquals(3, database.appInfoDao().getAll().size());
        });
        assertTrue(UsageSdk.getLastFlushTime(app) > 0);

        // The debug list of what is kept for upload shows the recorded apps.
        Intent uploadList = new Intent(app, com.dramevo.usage.debug.DataCollectionDebugActivity.class)
                .putExtra("extra_type", com.dramevo.usage.debug.DataCollectionDebugActivity.TYPE_UPLOAD_LIST);
        Activity list = Screens.start(uploadList);
        Screens.waitFor(() -> Screens.visibleTexts(list).contains(APP));
        List<String> texts = Screens.visibleTexts(list);
        assertEquals(List.of(APP, "Days recorded: 1", "2 mins"), texts.subList(texts.indexOf(APP), texts.indexOf(APP) + 3));
        assertTrue(texts.contains(OTHER));

        // The lock screen queues the upload: the backend can't be reached, so it waits for a retry
        // and the usage stays recorded.
        com.dramevo.usage.upload.scheduler.a.b(app);
        WorkInfo upload = Workers.waitFor(workManager, Workers.unique(workManager, "usage_sdk_upload").get(0).getId(),
                info -> info.getRunAttemptCount() > 0 && info.getState() == WorkInfo.State.ENQUEUED);
        assertEquals(1, upload.getRunAttemptCount());
        onDatabase(app, database -> assertEquals(3, database.dailyUsageStatsDao().getAll().size()));
    }

    @Test
    public void nothingIsRecordedWithoutTheSwitchConsentAndUsageAccess() {
        Application app = RuntimeEnvironment.getApplication();
        Workers.fresh(app);
        useApps(app);
        UsageSdk sdk = UsageSdk.getInstance(app);

        sdk.setEnabled(true);
        grantUsageAccess(app, true);
        assertFalse("consent not asked yet", UsageSdk.flushNow(app));
        ConsentStore.preferences(app).setDataCollectionOptOut(true);
        assertFalse("opted out", UsageSdk.flushNow(app));
        ConsentStore.preferences(app).setDataCollectionOptOut(false);
        grantUsageAccess(app, false);
        assertFalse("no usage access", UsageSdk.flushNow(app));
        grantUsageAccess(app, true);
        sdk.setEnabled(false);
        assertFalse("switched off (as the app does at setup)", UsageSdk.flushNow(app));
        assertEquals(0L, UsageSdk.getLastFlushTime(app));
        assertFalse(app.getDatabasePath("UsageStatsDatabase").exists());
    }

    @Test
    public void finishingTheAppSetupTurnsCollectionOff() {
        Application app = RuntimeEnvironment.getApplication();
        UsageSdk.getInstance(app).setEnabled(true);

        Activity wizard = Screens.open(Screens.launcherIntent());
        View agree = wizard.findViewById(com.eldedex.applock.R.id.fragment_setup_welcome_button);
        agree.performClick();
        Screens.idle();
        agree.performClick();
        Screens.idle();
        assertTrue(AppSettings.isSetupCompleted());
        assertFalse(UsageSdk.getInstance(app).isEnabled());
    }

    @Test
    public void aDatabaseOfVersion3IsUpgraded() {
        Application app = RuntimeEnvironment.getApplication();
        File file = app.getDatabasePath("UsageStatsDatabase");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE `AppInfoEntity` (`PACKAGE_NAME` TEXT NOT NULL, `APP_NAME` TEXT NOT NULL, IS_SYSTEM_APP INTEGER NOT NULL, INSTALLATION_DATE INTEGER NOT NULL, PRIMARY KEY(`PACKAGE_NAME`))");
        old.execSQL("CREATE TABLE `UsageEventEntity` (`ID` INTEGER NOT NULL, `PACKAGE_NAME` TEXT NOT NULL, `TIMESTAMP` INTEGER NOT NULL, `TYPE` INTEGER NOT NULL, PRIMARY KEY(`ID`))");
        old.execSQL("CREATE TABLE `DailyUsageStatsEntity` (`ID` INTEGER NOT NULL, `TIMESTAMP` INTEGER NOT NULL, `PACKAGE_NAME` TEXT NOT NULL, `TOTAL_USAGE_TIME` INTEGER NOT NULL, PRIMARY KEY(`ID`))");
        old.execSQL("INSERT INTO DailyUsageStatsEntity (ID, TIMESTAMP, PACKAGE_NAME, TOTAL_USAGE_TIME) VALUES (1, 5, 'a', 7)");
        old.setVersion(3);
        old.close();

        onDatabase(app, database -> {
            database.notificationEventDao().deleteOlderThan(0L);
            assertEquals(0, database.iapSessionDao().count());
            assertEquals(7L, database.dailyUsageStatsDao().getAll().get(0).totalUsageTime);
        });
    }

    @Test
    public void usageScreenListsTheAppsAndAsksForUsageAccess() {
        Application app = RuntimeEnvironment.getApplication();
        grantUsageAccess(app, false);
        useApps(app);

        // Today's usage: one row per app, with its sessions and time.
        Intent today = new Intent(app, AppUsageActivity.class).putExtra("com.dramevo.sample.extra_loading_type", 1);
        AppUsageActivity screen = Robolectric.buildActivity(AppUsageActivity.class, today).setup().get();
        Screens.waitFor(() -> Screens.visibleTexts(screen).contains("com.example.game"));
        List<String> texts = Screens.visibleTexts(screen);
        int game = texts.indexOf("com.example.game");
        assertEquals(List.of("com.example.game", "Usage sessions: 1", "02:00"), texts.subList(game, game + 3));
        assertTrue(texts.contains("com.example.notes"));
        // Without usage access the system settings screen is opened.
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
