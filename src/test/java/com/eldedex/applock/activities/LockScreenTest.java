package com.eldedex.applock.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.fingerprint.FingerprintManager;
import android.view.View;
import android.widget.ImageView;

import androidx.work.WorkManager;

import com.eldedex.applock.R;
import com.eldedex.applock.Screens;
import com.eldedex.applock.StartFlowTest;
import com.eldedex.applock.Workers;
import com.eldedex.applock.data.model.LockModel;
import com.eldedex.applock.engine.lock.engine3.LockActivity;
import com.eldedex.applock.engine.lock.engine3.LockService;
import com.eldedex.applock.fragments.AfterLockFragment;
import com.eldedex.applock.views.LockPatternView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowSettings;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicReference;

import unnamed.AppPrefs;
import unnamed.AppSettings;
import unnamed.LockEvents;

/** The lock screen of a locked app: wrong and right secrets, and what follows the unlock. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
    static final String NOTES = "com.example.notes";
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Screens.checkDeclared();
        AppPrefs.initialize(app);
        AppSettings.setSetupCompleted(true);
        AppSettings.setPattern("1236");
        installApp(NOTES);
        AppSettings.setLocked(NOTES, true);
    }

    /** An app with a launcher screen, as the phone has it installed. */
    public static void installApp(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.name = "Notes";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setApplicationIcon(packageName,
                new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)));
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, filter);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The lock screen the lock service opens for the app, once its pattern view is there. */
    static Activity openLock(String packageName) {
        Activity lock = Screens.start(BaseLockActivity.createLockIntent(RuntimeEnvironment.getApplication(),
                packageName, packageName + ".Main"));
        Screens.waitFor(() -> lock.findViewById(R.id.lock_view) != null);
        return lock;
    }

    /** The stored lock attempts, newest first, once there is one (read off the main thread, as the app reads them). */
    static List<LockModel> attempts() {
        AtomicReference<List<LockModel>> found = new AtomicReference<>();
        Screens.waitFor(() -> {
            found.set(CompletableFuture.supplyAsync(AppSettings::getLockModels).join());
            return !found.get().isEmpty();
        });
        return found.get();
    }

    @Test
    public void wrongPatternsAreCountedAndStoredAndTheRightOneOpensTheApp() {
        Activity lock = openLock(NOTES);
        LockPatternView view = lock.findViewById(R.id.lock_view);
        View forgot = lock.findViewById(R.id.forgot_pattern_layout_id);

        for (int wrong = 1; wrong <= 3; wrong++) {
            StartFlowTest.draw(view, 1, 2, 3, 5);
            int expected = wrong;
            Screens.waitFor(() -> LockEvents.getWrongAttempts() == expected);
            assertEquals(wrong, LockEvents.getWrongAttempts());
            assertFalse(lock.isFinishing());
            assertEquals(wrong == 3, forgot.isShown());
        }
        // Its yes button, white text, is drawn on its coloured pill.
        assertNotNull(forgot.findViewById(R.id.permitButton).getBackground());

        StartFlowTest.draw(view, 1, 2, 3, 6);
        Screens.waitFor(lock::isFinishing);
        assertTrue(lock.isFinishing());
        LockModel attempt = attempts().get(0);
        assertEquals(NOTES, attempt.packageName);
        assertEquals(3, attempt.failedAttemptCount);
        assertTrue(attempt.attemptSuccessful);
    }

    @Test
    public void theEngineLockActivityCountsAWrongPatternAndClosesOnTheRightOne() {
        // A fresh process: no lock service was stopped in it (a stopping service closes this screen at once).
        LockService.stopRequested = false;
        Activity lock = Screens.start(LockActivity.createIntent(app, NOTES));
        LockPatternView view = lock.findViewById(R.id.lockPatternView);

        StartFlowTest.draw(view, 1, 2, 3, 5);
        assertEquals(1, LockEvents.getWrongAttempts());
        assertFalse(lock.isFinishing());

        StartFlowTest.draw(view, 1, 2, 3, 6);
        assertTrue(lock.isFinishing());
        LockModel attempt = attempts().get(0);
        assertEquals(1, attempt.failedAttemptCount);
        assertTrue(attempt.attemptSuccessful);
    }

    @Test
    public void theEngineLockActivityQueuesTheUsageUpload() {
        LockService.stopRequested = false;
        WorkManager workManager = Workers.fresh(app);
        try {
            Screens.start(LockActivity.createIntent(app, NOTES));
            assertEquals(1, Workers.unique(workManager, "usage_sdk_upload").size());
        } finally {
            Workers.reset();
        }
    }

    @Test
    public void theAfterLockScreenFollowsTheUnlockOpensTheAppAndTakesTheUserBack() {
        // From Android 10 the after-lock screen needs "display over other apps".
        ShadowSettings.setCanDrawOverlays(true);
        Activity lock = openLock(NOTES);
        StartFlowTest.draw(lock.findViewById(R.id.lock_view), 1, 2, 3, 6);
        Screens.waitFor(() -> shadowOf(lock).peekNextStartedActivity() != null);
        Intent next = shadowOf(lock).getNextStartedActivity();
        assertEquals(BaseAfterLockActivity.getAfterLockActivityClass().getName(), next.getComponent().getClassName());

        ActivityController<AfterLockActivity> after = Robolectric.buildActivity(AfterLockActivity.class, next).setup();
        Screens.waitFor(() -> shadowOf(after.get()).peekNextStartedActivity() != null);
        Intent opened = shadowOf(after.get()).getNextStartedActivity();
        assertEquals(NOTES + ".Main", opened.getComponent().getClassName());

        // The user closes the app and comes back: the after-lock screen shows the app's icon being locked.
        after.pause().stop().restart().start().resume();
        Screens.waitFor(() -> after.get().findViewById(R.id.afterAppIcon) != null);
        assertNotNull(after.get().getSupportFragmentManager().findFragmentByTag(AfterLockFragment.class.getName()));
        assertNotNull(((ImageView) after.get().findViewById(R.id.afterAppIcon)).getDrawable());
    }

    /** The device's fingerprint sensor, with one finger enrolled; fingerprint unlock is on. */
    public static ShadowFingerprintManager enrolledFinger() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager finger = Shadow.extract(app.getSystemService(FingerprintManager.class));
        finger.setIsHardwareDetected(true);
        finger.setDefaultFingerprints(1);
        AppSettings.setFingerprintEnabled(true);
        return finger;
    }

    /** A finger on the sensor, once the app's request reached it (at most 10 s): one that matches or not. */
    public static void touchSensor(ShadowFingerprintManager finger, boolean matches) {
        boolean[] read = new boolean[1];
        Screens.waitFor(() -> {
            try {
                if (matches) {
                    finger.authenticationSucceeds();
                } else {
                    finger.authenticationFails();
                }
                read[0] = true;
            } catch (IllegalStateException notListeningYet) {
                read[0] = false;
            }
            return read[0];
        });
        assertTrue("the sensor got no request", read[0]);
    }

    @Test
    public void anAcceptedFingerUnlocksAndARejectedOneCountsAsAMiss() {
        ShadowFingerprintManager finger = enrolledFinger();
        Activity lock = openLock(NOTES);

        touchSensor(finger, false);
        Screens.waitFor(() -> LockEvents.getWrongAttempts() == 1);
        assertEquals(1, LockEvents.getWrongAttempts());
        assertFalse(lock.isFinishing());

        touchSensor(finger, true);
        Screens.waitFor(lock::isFinishing);
        assertTrue(lock.isFinishing());
        assertEquals(1, attempts().get(0).failedAttemptCount);
    }
}
