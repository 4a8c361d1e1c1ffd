package com.eldedex.applock.engine.lock.engine3.snapshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Process;

import com.eldedex.applock.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.AppSettings;
import unnamed.IntruderCamera;
import unnamed.IntruderCameraFactory;
import unnamed.IntruderPictureListener;

/**
 * The intruder photo asked for behind the lock service's overlay: the camera waits for the
 * invisible snapshot screen, which closes again when the capture is over. (The test device has no
 * camera, so every capture ends without a photo.)
 */
@RunWith(RobolectricTestRunner.class)
public class IntruderPhotoTest {
    private Application app;
    private final AtomicInteger failures = new AtomicInteger();
    private final IntruderPictureListener listener = new IntruderPictureListener() {
        @Override
        public void onPictureTaken(Bitmap picture) {
        }

        @Override
        public void onCaptureFailed() {
            failures.incrementAndGet();
        }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppSettings.setIntruderSelfieEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    }

    private void appImportance(int importance) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), Process.myPid(), new String[]{app.getPackageName()});
        info.importance = importance;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(info));
    }

    @Test
    public void behindTheOverlayThePhotoWaitsForTheSnapshotScreenWhichClosesAfterIt() {
        appImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND_SERVICE);
        IntruderCamera camera = IntruderCameraFactory.create(app, "com.example.locked", listener);
        camera.start();

        Intent snapshot = shadowOf(app).getNextStartedActivity();
        assertEquals(SnapshotActivity.class.getName(), snapshot.getComponent().getClassName());
        // Nothing is asked of the camera until the screen is up.
        Screens.idle();
        assertTrue(camera.isCapturing());
        assertEquals(0, failures.get());

        Activity screen = Screens.start(snapshot);
        Screens.waitFor(screen::isFinishing);
        assertEquals(1, failures.get());
        assertFalse(camera.isCapturing());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aSnapshotScreenThatComesUpAfterTheCaptureEndedClosesAtOnce() {
        appImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND_SERVICE);
        IntruderCamera camera = IntruderCameraFactory.create(app, "com.example.locked", listener);
        camera.start();
        Intent snapshot = shadowOf(app).getNextStartedActivity();
        // The lock was left before the screen came up: the capture ends without a photo.
        camera.onDestroy();
        Screens.waitFor(() -> failures.get() > 0);
        assertEquals(1, failures.get());

        Activity screen = Screens.start(snapshot);
        Screens.waitFor(screen::isFinishing);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void withAScreenOfTheAppInFrontThePhotoNeedsNoSnapshotScreen() {
        appImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        IntruderCamera camera = IntruderCameraFactory.create(app, "com.example.locked", listener);
        camera.start();
        Screens.waitFor(() -> failures.get() > 0);
        assertEquals(1, failures.get());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void withoutTheSettingOrTheCameraPermissionNoPhotoIsTriedAndNoScreenOpens() {
        appImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND_SERVICE);
        AppSettings.setIntruderSelfieEnabled(false);
        IntruderCameraFactory.create(app, "com.example.locked", listener).start();
        AppSettings.setIntruderSelfieEnabled(true);
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        IntruderCameraFactory.create(app, "com.example.locked", listener).start();
        Screens.waitFor(() -> failures.get() == 2);
        assertEquals(2, failures.get());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
