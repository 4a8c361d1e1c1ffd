package com.eldedex.applock.engine.lock.engine3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.eldedex.applock.R;
import com.eldedex.applock.Screens;
import com.eldedex.applock.StartFlowTest;
import com.eldedex.applock.Workers;
import com.eldedex.applock.activities.LockAppPopupActivity;
import com.eldedex.applock.activities.LockAttemptsActivity;
import com.eldedex.applock.activities.LockScreenTest;
import com.eldedex.applock.engine.lock.engine3.fingerprint.FingerprintActivityPortrait;
import com.eldedex.applock.activities.AppLockActivity;
import com.eldedex.applock.engine.lock.engine3.workmanager.ServiceController;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.util.Collections;

import unnamed.AppPrefs;
import unnamed.AppSettings;
import unnamed.ForceLock;
import unnamed.LockEvents;
import unnamed.ThemeColors;

/** The lock service: started by the master switch, stopped by the licence check, and what it locks behind it. */
@RunWith(RobolectricTestRunner.class)
public class LockServiceTest {
    private static final String NOTES = "com.example.notes";
    private Application app;
    private long lastEvent;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Screens.checkDeclared();
        AppPrefs.initialize(app);
        AppSettings.setSetupCompleted(true);
        AppSettings.setPattern("1236");
        // Each test starts as a new process would: no app handled or locked yet, no lock forced.
        LockService.currentPackage = "";
        LockService.setLockVisible(false);
        ForceLock.clear();
    }

    @After
    public void tearDown() {
        ForceLock.clear();
    }

    /** The app's screen comes to the front (a second ago, after every earlier one: the newest resume wins). */
    private void bringToFront(String packageName, String className) {
        lastEvent = Math.max(System.currentTimeMillis() - 1000, lastEvent + 1);
        UsageStatsManager usage = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        shadowOf(usage).addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent()
                .setPackage(packageName).setClass(className)
                .setTimeStamp(lastEvent)
                .setEventType(UsageEvents.Event.ACTIVITY_RESUMED).build());
    }

    @Test
    public void theMasterSwitchStartsTheServiceWhichTheLicenceRefusalStops() {
        ServiceController.checkAndStartService(app, true, false);
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(LockService.class.getName(), started.getComponent().getClassName());

        // The start command stops the service at once: the licence is not approved.
        LockService refused = Robolectric.buildService(LockService.class, started).create().startCommand(0, 1).get();
        // It came to the foreground with its notification first, as a started foreground service must.
        assertEquals(1099, shadowOf(refused).getLastForegroundNotificationId());
        assertTrue(shadowOf(refused).isStoppedBySelf());
        assertFalse(detectionThreadAlive());

        // So does the detection runner at its first tick, and it ends its thread.
        LockService running = Robolectric.buildService(LockService.class, started).create().get();
        running.mainThread.start();
        Screens.waitFor(() -> shadowOf(running).isStoppedBySelf() && !detectionThreadAlive());
        assertTrue(shadowOf(running).isStoppedBySelf());
        assertFalse(detectionThreadAlive());
    }

    private static boolean detectionThreadAlive() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("com.eldedex.applock.MAIN_THREAD") && thread.isAlive()) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void behindTheCheckALockedAppInFrontBringsUpTheLockAndAnUnlockedOneDoesNot() {
        AppSettings.setLocked(NOTES, true);
        LockService service = Robolectric.buildService(LockService.class).create().get();

        bringToFront("com.example.open", "com.example.open.Main");
        service.onAppInfoChanged(ForegroundPackageHelper.getForegroundApp(service, false));
        Screens.idle();
        assertNull(shadowOf(app).getNextStartedActivity());

        bringToFront(NOTES, NOTES + ".Main");
        service.onAppInfoChanged(ForegroundPackageHelper.getForegroundApp(service, false));
        Screens.idle();
        Intent lock = shadowOf(app).getNextStartedActivity();
        assertNotNull(lock);
        assertEquals(AppLockActivity.class.getName(), lock.getComponent().getClassName());
    }

    @Test
    public void theOverlayLockTakesAFingerThroughItsCarrierScreen() {
        ShadowFingerprintManager finger = LockScreenTest.enrolledFinger();
        ShadowSettings.setCanDrawOverlays(true);
        // A lock screen was left without unlocking: the overlay locks for every user.
        ForceLock.request();
        AppSettings.setLocked(NOTES, true);
        LockService service = Robolectric.buildService(LockService.class).create().get();

        bringToFront(NOTES, NOTES + ".Main");
        service.onAppInfoChanged(ForegroundPackageHelper.getForegroundApp(service, false));
        Screens.waitFor(service::hasOverlayView);
        Intent carrier = shadowOf(app).getNextStartedActivity();
        assertEquals(FingerprintActivityPortrait.class.getName(), carrier.getComponent().getClassName());
        Screens.start(carrier);

        LockScreenTest.touchSensor(finger, false);
        Screens.waitFor(() -> LockEvents.getWrongAttempts() == 1);
        assertEquals(1, LockEvents.getWrongAttempts());
        assertTrue(service.hasOverlayView());

        LockScreenTest.touchSensor(finger, true);
        Screens.waitFor(() -> !service.hasOverlayView());
        assertFalse(service.hasOverlayView());
    }

    @Test
    public void theOverlayLockIsShownAndUnlockedAgainAfterAnUnlock() {
        ShadowSettings.setCanDrawOverlays(true);
        AppSettings.setLocked(NOTES, true);
        LockService service = Robolectric.buildService(LockService.class).create().get();
        for (int shown = 1; shown <= 2; shown++) {
            // A lock screen was left without unlocking: the overlay locks for every user.
            ForceLock.request();
            bringToFront("com.example.open", "com.example.open.Main");
            service.onAppInfoChanged(ForegroundPackageHelper.getForegroundApp(service, false));
            bringToFront(NOTES, NOTES + ".Main");
            service.onAppInfoChanged(ForegroundPackageHelper.getForegroundApp(service, false));
            Screens.waitFor(() -> service.hasOverlayView() && service.overlayContainer.findViewById(R.id.lock_view) != null);
            assertTrue("overlay " + shown, service.hasOverlayView());

            StartFlowTest.draw(service.overlayContainer.findViewById(R.id.lock_view), 1, 2, 3, 6);
            Screens.waitFor(() -> !service.hasOverlayView());
            assertFalse("overlay " + shown + " stays up", service.hasOverlayView());
        }
    }

    @Test
    public void aNewProbeWindowTakesTheEarlierOneAwayAlsoBeforeItsFirstLayout() {
        ShadowSettings.setCanDrawOverlays(true);
        LockService service = Robolectric.buildService(LockService.class).create().get();
        // Two measurements in a row (two lock overlays made at once): the first probe window is not laid out yet.
        service.measureScreen(null);
        View first = service.probeView;
        service.measureScreen(null);
        Screens.idle();
        assertFalse(first.isAttachedToWindow());
        assertNull(service.probeView);
    }

    /** The lock service this start asked for, if any (the next started service is taken). */
    private boolean lockServiceStarted() {
        Intent started = shadowOf(app).getNextStartedService();
        return started != null && LockService.class.getName().equals(started.getComponent().getClassName());
    }

    @Test
    public void bootUpdateAndTheWatchdogStartTheServiceAgain() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        Screens.idle();
        assertTrue(lockServiceStarted());

        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.getPackageName()));
        Screens.idle();
        assertTrue(lockServiceStarted());

        // The watchdog finds the service running without its detection thread while the screen is on and
        // unlocked: the service's health check fails, so the service is stopped and started again.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, LockService.class);
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));
        WorkManager workManager = Workers.fresh(app);
        try {
            OneTimeWorkRequest check = OneTimeWorkRequest.from(ServiceController.class);
            workManager.enqueue(check);
            assertEquals(WorkInfo.State.SUCCEEDED, Workers.waitFor(workManager, check.getId(), Workers::finished).getState());
            assertEquals(LockService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
            assertTrue(lockServiceStarted());
        } finally {
            Workers.reset();
        }
    }

    @Test
    public void screenOnRestartsTheDetectionWhichTheLicenceCheckStopsAgain() {
        LockService service = Robolectric.buildService(LockService.class).create().get();
        assertFalse(detectionThreadAlive());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        Screens.waitFor(() -> shadowOf(service).isStoppedBySelf());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void theLauncherAndTheAppItselfBringUpNoLock() {
        AppSettings.setLocked(NOTES, true);
        LockService service = Robolectric.buildService(LockService.class).create().get();
        Screens.waitFor(() -> !LockService.homePackage.isEmpty());
        // The app's own screens bring up no lock even with the app locked (it locks itself on start).
        AppSettings.setLocked(app.getPackageName(), true);
        bringToFront(LockService.homePackage, LockService.homePackage + ".Home");
        service.onAppInfoChanged(ForegroundPackageHelper.getForegroundApp(service, false));
        bringToFront(app.getPackageName(), ThemeColors.getMainActivityClass().getName());
        service.onAppInfoChanged(ForegroundPackageHelper.getForegroundApp(service, false));
        Screens.idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void leavingTheAppForgetsTheAppInFrontAndLocksNothing() {
        LockService service = Robolectric.buildService(LockService.class).create().get();
        bringToFront("com.example.open", "com.example.open.Main");
        service.onAppInfoChanged(ForegroundPackageHelper.getForegroundApp(service, false));
        assertEquals("com.example.open", LockService.currentPackage);
        ActivityController<LockAttemptsActivity> screen = Robolectric.buildActivity(LockAttemptsActivity.class).setup();
        Screens.idle();
        shadowOf(app).clearNextStartedActivities();

        // The home button: the app's screen is left.
        screen.userLeaving().pause();
        Screens.idle();
        assertEquals("", LockService.currentPackage);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** The system's broadcast of a new install reaches the running service, which offers the popup. */
    private Activity installWhileServiceRuns(String packageName) {
        Robolectric.buildService(LockService.class).create();
        LockScreenTest.installApp(packageName);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName)));
        Screens.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Activity popup = Screens.start(shadowOf(app).getNextStartedActivity());
        Screens.waitFor(() -> popup.findViewById(R.id.lock_button) != null
                && popup.findViewById(R.id.lock_button).hasOnClickListeners());
        return popup;
    }

    @Test
    public void aNewlyInstalledAppIsOfferedAndLockedOnLock() {
        Activity popup = installWhileServiceRuns(NOTES);
        assertEquals(LockAppPopupActivity.class, popup.getClass());
        assertTrue(Screens.visibleTexts(popup).toString(), Screens.visibleTexts(popup).toString().contains("Notes"));

        popup.findViewById(R.id.lock_button).performClick();
        assertTrue(AppSettings.isLocked(NOTES));
        Screens.waitFor(popup::isFinishing);
        assertTrue(popup.isFinishing());
    }

    @Test
    public void notNowLeavesTheNewAppUnlocked() {
        Activity popup = installWhileServiceRuns(NOTES);
        popup.findViewById(R.id.not_now_button).performClick();
        Screens.waitFor(popup::isFinishing);
        assertTrue(popup.isFinishing());
        assertFalse(AppSettings.isLocked(NOTES));
    }
}
