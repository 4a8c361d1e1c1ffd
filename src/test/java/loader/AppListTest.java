package loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.eldedex.applock.Screens;
import com.syvano.core.ClickThrottle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import common.SearchUtils;
import listitems.AppItem;
import tracking.ActionTracker;
import unnamed.AppPrefs;
import unnamed.AppSettings;

/** The app list's data: loading the installed apps, the sections, locking by tap, search variants. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppListTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppPrefs.initialize(app);
        Screens.addLauncherApp("com.example.zebra", "Zebra");
        Screens.addLauncherApp("com.example.alpha", "alpha");
        Screens.addLauncherApp("com.example.maps", "Google Maps");
        Screens.addLauncherApp(app.getPackageName(), "This app");
    }


    private static List<String> packages(List<AppItem> items) {
        List<String> result = new ArrayList<>();
        for (AppItem item : items) result.add(item.getPackageName());
        return result;
    }

    @Test
    public void loadListsLaunchableAppsByNameWithoutThisApp() {
        List<AppItem>[] result = AppListLoader.load(app);
        assertEquals(Arrays.asList("com.example.alpha", "com.example.maps", "com.example.zebra"), packages(result[0]));
        assertEquals("Google Maps", result[0].get(1).getLabel());
        assertEquals(packages(result[0]), packages(ActionTracker.getAllApps()));
        assertTrue(result[1].isEmpty());
    }

    @Test
    public void tapLocksAndUnlocksAndFeedsRecentlyLocked() {
        AppListLoader.load(app);
        ActionTracker.trackAppTap("com.example.zebra");
        ActionTracker.trackAppTap("com.example.alpha");
        assertTrue(AppSettings.isLocked("com.example.zebra"));
        assertEquals(Arrays.asList("com.example.alpha", "com.example.zebra"), packages(ActionTracker.getRecentlyLockedApps()));
        assertEquals(Arrays.asList("com.example.alpha", "com.example.zebra"), packages(AppListLoader.load(app)[1]));

        ActionTracker.trackAppTap("com.example.zebra");
        assertFalse(AppSettings.isLocked("com.example.zebra"));
        assertEquals(Arrays.asList("com.example.alpha"), packages(ActionTracker.getRecentlyLockedApps()));
    }

    @Test
    public void recommendedSectionHoldsInstalledUnlockedAppsOnly() {
        AppListLoader.load(app);
        ActionTracker.trackAppTap("com.example.maps");
        List<AppItem> recommended = ActionTracker.filterRecommendedApps(
                Arrays.asList("com.example.zebra", "com.example.maps", "com.not.installed"));
        assertEquals(Arrays.asList("com.example.zebra"), packages(recommended));
    }

    @Test
    public void rowsWithoutPackageLockByKey() {
        assertFalse(ActionTracker.isAppLocked("package_installer", false));
        assertTrue(ActionTracker.onAppSelected("package_installer"));
        assertTrue(AppPrefs.getBoolean("package_installer_locked", false));
        assertFalse(ActionTracker.onAppSelected("package_installer"));
    }

    @Test
    public void searchVariantsAddTheTextWithoutAccents() {
        assertEquals(Arrays.asList("Café", "Cafe"), new ArrayList<>(SearchUtils.getSearchVariants(app, "Café")));
        assertTrue(SearchUtils.getSearchVariants(app, " ").isEmpty());
    }

    @Test
    public void secondTapRightAfterTheFirstIsThrottled() {
        ClickThrottle throttle = ClickThrottle.forKey("test-row");
        assertFalse(throttle.isThrottled());
        assertTrue(throttle.isThrottled());
    }

    @Test
    public void waitingListenersAreToldOnceAfterALoad() throws Exception {
        // A load begun by an earlier test's screen never hears its end once that test is over.
        java.lang.reflect.Field running = AppListLoader.class.getDeclaredField("runningTasks");
        running.setAccessible(true);
        ((java.util.concurrent.atomic.AtomicInteger) running.get(null)).set(0);
        final List<Integer> calls = new ArrayList<>();
        AppListLoader.addListener(7, (apps, headers) -> calls.add(apps.size()));
        AppListLoader first = new AppListLoader(app, null);
        first.execute();
        assertTrue(AppListLoader.isRunning());
        first.get();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(3), calls);
        AppListLoader second = new AppListLoader(app, null);
        second.execute();
        second.get();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(3), calls);
        assertFalse(AppListLoader.isRunning());
    }
}
