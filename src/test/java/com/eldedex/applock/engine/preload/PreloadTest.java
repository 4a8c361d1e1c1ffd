package com.eldedex.applock.engine.preload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.IntentFilter;

import com.eldedex.applock.Screens;
import com.eldedex.applock.activities.TestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.List;

import listitems.AppItem;
import tracking.ActionTracker;

/** The test screen's button preloads the app list in a service, which stops when the load is done. */
@RunWith(RobolectricTestRunner.class)
public class PreloadTest {

    private static void installLauncherApp(Application app, String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    @Test
    public void theLoadButtonStartsTheServiceWhichLoadsTheAppListAndStops() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        installLauncherApp(app, "com.example.notes");

        Activity screen = Screens.start(new Intent(app, TestActivity.class));
        // The layout and its views are found by number (public.xml keeps them).
        screen.findViewById(2131363211).performClick();
        Intent start = shadowOf(app).getNextStartedService();
        assertNotNull(start);
        assertEquals(PreloadService.class.getName(), start.getComponent().getClassName());

        ServiceController<PreloadService> service = Robolectric.buildService(PreloadService.class, start).create().startCommand(0, 1);
        Screens.waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        List<AppItem> apps = ActionTracker.getAllApps();
        assertTrue(apps.toString(), apps.stream().anyMatch(item -> "com.example.notes".equals(item.getPackageName())));
    }
}
