package com.eldedex.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;



import com.eldedex.applock.activities.BaseLockActivity;
import com.eldedex.applock.activities.CameraPermissionActivity;
import com.eldedex.applock.activities.DailyReportActivity;
import com.eldedex.applock.activities.FakeCoverActivity;
import com.eldedex.applock.activities.FeatureOpenedActivity;
import com.eldedex.applock.activities.IntruderDetailsActivity;
import com.eldedex.applock.activities.IntruderListActivity;
import com.eldedex.applock.activities.IntruderSelfieTutorialActivity;
import com.eldedex.applock.activities.LauncherLockActivity;
import com.eldedex.applock.activities.privatebrowser.BrowserAfterCleaningActivity;
import com.eldedex.applock.activities.privatebrowser.PrivateBrowserActivity;
import com.eldedex.applock.utils.DailyReportNotificationWorker;
import com.eldedex.applock.utils.timechange.TimeChangeWorker;
import com.eldedex.applock.data.model.IntruderModel;
import com.eldedex.applock.data.model.LockModel;
import com.eldedex.applock.views.LockPatternView;

import unnamed.AppSettings;
import unnamed.BrowserTabManager;
import unnamed.IntruderCamera;
import unnamed.ThemeColors;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.List;

/** The intruder selfie from its switch to the photo of a wrong unlock, its list, details and deletion. */
@RunWith(RobolectricTestRunner.class)
public class FeatureFlowsTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppSettings.setSetupCompleted(true);
        AppSettings.setPattern("1236");
        CameraCharacteristics front = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(front).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT);
        shadowOf(app.getSystemService(CameraManager.class)).addCamera("1", front);
    }

    /** The main screen as the self-lock opens it, kept so that the user can come back to it. */
    private ActivityController<? extends Activity> openMainScreen() {
        AppSettings.setPremiumOpeningShown();
        Activity lock = Screens.open(Screens.launcherIntent());
        Screens.waitFor(() -> lock.findViewById(R.id.lock_view) != null);
        StartFlowTest.draw(lock.findViewById(R.id.lock_view), 1, 2, 3, 6);
        Screens.waitFor(() -> shadowOf(lock).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(ThemeColors.getMainActivityClass(), shadowOf(lock).getNextStartedActivity()).setup();
    }

    @Test
    public void theToolsCardAsksForTheCameraAndAWrongUnlockLeavesAnIntruderListedWithItsAttempt() throws Exception {
        ActivityController<? extends Activity> main = openMainScreen();
        ((TabLayout) main.get().findViewById(R.id.tabs)).getTabAt(2).select();
        Screens.layOutTall(main.get()).findViewById(R.id.intruderSelfieSwitch).performClick();
        Activity tutorial = Screens.follow(main.get());
        assertEquals(IntruderSelfieTutorialActivity.class, tutorial.getClass());
        main.pause().stop();

        // Turned on in the tutorial, the intruder selfie asks for the camera and is on once it is granted.
        tutorial.findViewById(R.id.intruderSelfieToggleCardView).performClick();
        Screens.idle();
        assertFalse(AppSettings.isIntruderSelfieEnabled());
        assertEquals(FeatureOpenedActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(CameraPermissionActivity.class.getName(), ask.getComponent().getClassName());
        Activity asking = Screens.start(ask);
        ShadowActivity.PermissionsRequest request = shadowOf(asking).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        asking.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(AppSettings.isIntruderSelfieEnabled());
        assertTrue(asking.isFinishing());
        // The system's permission screen was answered.
        shadowOf(app).clearNextStartedActivities();
        // Back on the main screen, the tools card shows it on.
        main.restart().start().resume();
        Screens.idle();
        assertTrue(((CompoundButton) Screens.layOutTall(main.get()).findViewById(R.id.intruderSelfieSwitch)).isChecked());

        // The app was opened a moment before and unlocked at once (an attempt after the self-lock's): it took no photo.
        Activity earlier = Screens.start(BaseLockActivity.createLockIntent(app, "com.example.mail", null));
        Screens.waitFor(() -> earlier.findViewById(R.id.lock_view) != null);
        StartFlowTest.draw(earlier.findViewById(R.id.lock_view), 1, 2, 3, 6);
        Screens.waitFor(() -> Screens.background(AppSettings::getLockModels).size() == 2);

        // Two wrong patterns on the lock of an app start the front camera (the default period).
        BaseLockActivity lock = (BaseLockActivity) Screens.start(BaseLockActivity.createLockIntent(app, "com.example.mail", null));
        Screens.waitFor(() -> lock.findViewById(R.id.lock_view) != null);
        LockPatternView pattern = lock.findViewById(R.id.lock_view);
        StartFlowTest.draw(pattern, 1, 2, 3, 5);
        Screens.idle();
        StartFlowTest.draw(pattern, 1, 2, 3, 5);
        Screens.waitFor(() -> lock.intruderCamera != null && lock.intruderCamera.isCapturing());
        assertTrue(lock.intruderCamera.isCapturing());

        // The device's camera gives no picture here: the capture goes on with a photo file made for it.
        File photo = new File(IntruderCamera.getPhotoDir(app), "com.example.mail_1.jpg");
        assertTrue(photo.getParentFile().mkdirs());
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        lock.intruderCamera.onPhotoSaved(photo);
        StartFlowTest.draw(pattern, 1, 2, 3, 6);
        Screens.waitFor(() -> Screens.background(AppSettings::getLockModels).size() == 3);
        IntruderModel intruder = Screens.background(AppSettings::getIntruders).get(0);
        List<LockModel> attempts = Screens.background(AppSettings::getLockModels);
        assertEquals(intruder.id, attempts.get(0).intruderRecordId);
        assertEquals(0L, attempts.get(1).intruderRecordId);
        assertEquals(2, intruder.getLockCount());
        assertFalse(intruder.isSeen());

        Activity list = Screens.start(new Intent(app, IntruderListActivity.class));
        ListView rows = list.findViewById(R.id.listView);
        Screens.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        assertTrue(Screens.visibleTexts(list).contains("com.example.mail"));
        assertTrue(Screens.background(AppSettings::getIntruders).get(0).isSeen());

        rows.getAdapter().getView(0, null, rows).performClick();
        IntruderDetailsActivity details = (IntruderDetailsActivity) Screens.follow(list);
        Screens.waitFor(() -> details.profileImageView.getDrawable() != null);
        assertNotNull(details.profileImageView.getDrawable());
        assertTrue(Screens.visibleTexts(details).contains("com.example.mail"));

        rows.getAdapter().getView(0, null, rows).performLongClick();
        list.findViewById(R.id.deleteImageView).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.alertPositiveButton).performClick();
        Screens.waitFor(() -> Screens.background(AppSettings::getIntruders).isEmpty());
        assertTrue(Screens.background(AppSettings::getIntruders).isEmpty());
        assertFalse(photo.exists());
        Screens.waitFor(() -> ((IntruderListActivity) list).noAppsLockedLayout.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, ((IntruderListActivity) list).noAppsLockedLayout.getVisibility());
    }

    @Test
    public void theFakeCoverChosenOnItsScreenShowsOverALockedAppUntilItIsLongPressed() {
        Activity settings = Screens.start(new Intent(app, FakeCoverActivity.class));
        settings.findViewById(R.id.fakeCoverClickTextView).performLongClick();
        assertTrue(AppSettings.isFakeCoverEnabled());
        assertEquals(FeatureOpenedActivity.class, Screens.follow(settings).getClass());

        Activity lock = Screens.start(BaseLockActivity.createLockIntent(app, "com.example.mail", null));
        Screens.waitFor(() -> lock.findViewById(R.id.fakeCrashContainer) != null
                && lock.findViewById(R.id.fakeCrashContainer).getVisibility() == View.VISIBLE);
        View cover = lock.findViewById(R.id.fakeCrashContainer);
        assertEquals(View.VISIBLE, cover.getVisibility());
        TextView message = lock.findViewById(R.id.fakeCrashMessage);
        assertEquals(app.getString(R.string.fake_cover_crash_message, "com.example.mail"), message.getText().toString());

        message.performLongClick();
        assertEquals(View.GONE, cover.getVisibility());
        StartFlowTest.draw(lock.findViewById(R.id.lock_view), 1, 2, 3, 6);
        Screens.waitFor(lock::isFinishing);
        assertTrue(lock.isFinishing());
    }

    @Test
    public void thePrivateBrowserOpensFromItsLauncherEntryBehindThePrivacyNoteAndClearsWhatWasBrowsed() {
        // The main screen turns the browser's launcher entry on when the feature is on.
        ComponentName entry = new ComponentName(app, "com.eldedex.applock.PrivateBrowserLauncher");
        app.getPackageManager().setComponentEnabledSetting(entry,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(entry);
        assertEquals(1, app.getPackageManager().queryIntentActivities(launch, 0).size());

        // Until the privacy note is answered the entry leads to the self-lock.
        assertEquals(LauncherLockActivity.class, Screens.open(launch).getClass());

        AppSettings.markPrivacyNoteHandled();
        PrivateBrowserActivity browser = (PrivateBrowserActivity) Screens.open(launch);
        assertEquals(1, BrowserTabManager.tabCount());
        View tab = BrowserTabManager.tabs.get(0).getFragment().requireView();
        EditText address = tab.findViewById(R.id.browserAddressEditText);
        address.setText("private browser");
        address.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals("https://duckduckgo.com/?q=private+browser",
                shadowOf((WebView) tab.findViewById(R.id.browserWebView)).getLastLoadedUrl());
        CookieManager.getInstance().setCookie("https://duckduckgo.com", "id=1");

        browser.findViewById(R.id.browser_tab_count_textview).performClick();
        Screens.idle();
        browser.findViewById(R.id.live_tabs_new_tab_button).performClick();
        Screens.idle();
        assertEquals(2, BrowserTabManager.tabCount());

        // Back twice closes the browser: what was browsed is cleared, then the cleaning screen shows.
        browser.onBackPressed();
        browser.onBackPressed();
        assertNull(CookieManager.getInstance().getCookie("https://duckduckgo.com"));
        assertEquals(BrowserAfterCleaningActivity.class, Screens.follow(browser).getClass());
    }

    @After
    public void tearDown() {
        Workers.reset();
    }

    @Test
    public void theDailyReportNotificationComesAtNineInTheEveningAndOpensTheReportBehindTheSelfLock() {
        WorkManager workManager = Workers.fresh(app);
        Calendar nine = Calendar.getInstance();
        nine.set(Calendar.HOUR_OF_DAY, 21);
        nine.set(Calendar.MINUTE, 0);
        nine.set(Calendar.SECOND, 0);
        nine.set(Calendar.MILLISECOND, 0);
        if (nine.getTimeInMillis() - System.currentTimeMillis() < 1000) {
            nine.add(Calendar.DAY_OF_YEAR, 1);
        }
        long delay = DailyReportNotificationWorker.scheduleDailyReport(app);
        assertTrue(Math.abs(nine.getTimeInMillis() - System.currentTimeMillis() - delay) < 5000);
        assertEquals(WorkInfo.State.ENQUEUED, Workers.unique(workManager, "DailyNotificationWorker").get(0).getState());

        DailyReportNotificationWorker.scheduleOneTimeReport(app);
        WorkInfo done = Workers.waitFor(workManager, Workers.unique(workManager, "DailyNotificationWorker_OneTime").get(0).getId(), Workers::finished);
        assertEquals(WorkInfo.State.SUCCEEDED, done.getState());
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(12312837);
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();

        Activity lock = Screens.open(opened);
        assertEquals(LauncherLockActivity.class, lock.getClass());
        Screens.waitFor(() -> lock.findViewById(R.id.lock_view) != null);
        StartFlowTest.draw(lock.findViewById(R.id.lock_view), 1, 2, 3, 6);
        assertEquals(DailyReportActivity.class, Screens.follow(lock).getClass());
    }

    @Test
    public void aClockChangeSchedulesTheDailyReportAgainWhileTheReportIsOn() {
        WorkManager workManager = Workers.fresh(app);
        TimeChangeWorker.scheduleIfNeeded(app, false);
        WorkInfo done = Workers.waitFor(workManager, Workers.unique(workManager, "TimeChangeWorker").get(0).getId(), Workers::finished);
        assertEquals(WorkInfo.State.SUCCEEDED, done.getState());
        assertEquals(WorkInfo.State.ENQUEUED, Workers.unique(workManager, "DailyNotificationWorker").get(0).getState());

        // With the report off (and no usage access to watch) the clock is not watched.
        Workers.fresh(app);
        AppSettings.setDailyReportEnabled(false);
        TimeChangeWorker.scheduleIfNeeded(app, false);
        assertTrue(get(() -> WorkManager.getInstance(app).getWorkInfosForUniqueWork("TimeChangeWorker").get()).isEmpty());
    }

    private static <T> T get(java.util.concurrent.Callable<T> call) {
        try {
            return call.call();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
