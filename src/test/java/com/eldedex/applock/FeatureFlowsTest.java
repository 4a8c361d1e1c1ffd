package com.eldedex.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.view.View;
import android.widget.ListView;



import com.eldedex.applock.activities.BaseLockActivity;
import com.eldedex.applock.activities.FeatureOpenedActivity;
import com.eldedex.applock.activities.IntruderDetailsActivity;
import com.eldedex.applock.activities.IntruderListActivity;
import com.eldedex.applock.activities.IntruderSelfieTutorialActivity;
import com.eldedex.applock.data.model.IntruderModel;
import com.eldedex.applock.views.LockPatternView;

import unnamed.AppSettings;
import unnamed.IntruderCamera;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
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
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        CameraCharacteristics front = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(front).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT);
        shadowOf(app.getSystemService(CameraManager.class)).addCamera("1", front);
    }

    @Test
    public void aWrongUnlockLeavesAnIntruderThatIsListedShownAndDeleted() throws Exception {
        Activity tutorial = Screens.start(new Intent(app, IntruderSelfieTutorialActivity.class));
        tutorial.findViewById(R.id.intruderSelfieToggleCardView).performClick();
        assertTrue(AppSettings.isIntruderSelfieEnabled());
        assertEquals(FeatureOpenedActivity.class, Screens.follow(tutorial).getClass());

        // Two wrong patterns on the lock of an app start the front camera (the default period).
        BaseLockActivity lock = (BaseLockActivity) Screens.start(BaseLockActivity.createLockIntent(app, "com.example.mail", null));
        Screens.waitFor(() -> lock.findViewById(R.id.lock_view) != null);
        LockPatternView pattern = lock.findViewById(R.id.lock_view);
        StartFlowTest.draw(pattern, 1, 2, 3, 5);
        Screens.idle();
        StartFlowTest.draw(pattern, 1, 2, 3, 5);
        Screens.waitFor(() -> lock.bannerController != null && lock.bannerController.isCapturing());
        assertTrue(lock.bannerController.isCapturing());

        // The device's camera gives no picture here: the capture goes on with a photo file made for it.
        File photo = new File(IntruderCamera.getPhotoDir(app), "com.example.mail_1.jpg");
        assertTrue(photo.getParentFile().mkdirs());
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        lock.bannerController.onPhotoSaved(photo);
        StartFlowTest.draw(pattern, 1, 2, 3, 6);
        Screens.waitFor(() -> !background(AppSettings::getLockModels).isEmpty());
        IntruderModel intruder = background(AppSettings::getIntruders).get(0);
        assertEquals(intruder.id, background(AppSettings::getLockModels).get(0).intruderRecordId);
        assertEquals(2, intruder.getLockCount());
        assertFalse(intruder.isSeen());

        Activity list = Screens.start(new Intent(app, IntruderListActivity.class));
        ListView rows = list.findViewById(R.id.listView);
        Screens.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        assertTrue(Screens.visibleTexts(list).contains("com.example.mail"));
        assertTrue(background(AppSettings::getIntruders).get(0).isSeen());

        rows.getAdapter().getView(0, null, rows).performClick();
        IntruderDetailsActivity details = (IntruderDetailsActivity) Screens.follow(list);
        Screens.waitFor(() -> details.profileImageView.getDrawable() != null);
        assertNotNull(details.profileImageView.getDrawable());
        assertTrue(Screens.visibleTexts(details).contains("com.example.mail"));

        rows.getAdapter().getView(0, null, rows).performLongClick();
        list.findViewById(R.id.deleteImageView).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.alertPositiveButton).performClick();
        Screens.waitFor(() -> background(AppSettings::getIntruders).isEmpty());
        assertTrue(background(AppSettings::getIntruders).isEmpty());
        assertFalse(photo.exists());
        Screens.waitFor(() -> ((IntruderListActivity) list).noAppsLockedLayout.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, ((IntruderListActivity) list).noAppsLockedLayout.getVisibility());
    }

    private static <T> T background(java.util.concurrent.Callable<T> call) {
        java.util.concurrent.FutureTask<T> task = new java.util.concurrent.FutureTask<>(call);
        new Thread(task).start();
        try {
            return task.get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
