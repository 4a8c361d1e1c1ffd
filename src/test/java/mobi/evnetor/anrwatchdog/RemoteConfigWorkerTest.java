package mobi.evnetor.anrwatchdog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.eldedex.applock.Workers;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import unnamed.AppPrefs;

/** The ANR watchdog's remote-config check: started by the registry, run by WorkManager. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class RemoteConfigWorkerTest {

    @After
    public void tearDown() {
        Workers.reset();
    }

    private static WorkInfo run(WorkManager workManager) {
        OneTimeWorkRequest request = OneTimeWorkRequest.from(RemoteConfigWorker.class);
        workManager.enqueue(request);
        return Workers.waitFor(workManager, request.getId(), Workers::finished);
    }

    private static void setOnline(Context context, boolean online) {
        ConnectivityManager manager = context.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        if (online) {
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        }
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), capabilities);
    }

    // One test: the registry's settings live as long as the process, as in the app.
    @Test
    public void checkRunsOnlyForAStartedEnabledWatchdogAndIsKept() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        WorkManager workManager = Workers.fresh(app);
        SharedPreferences prefs = AppPrefs.getPreferences();
        setOnline(app, true);

        // Nothing started the watchdog: there are no settings, the check fails.
        assertEquals(WorkInfo.State.FAILED, run(workManager).getState());

        // Started as the privacy screen starts it: the queued check runs online and is kept.
        ConfigRegistry.getInstance().ifReady(ConfigRegistry::start);
        List<WorkInfo> queued = Workers.unique(workManager, "anr_watchdog_remote_config");
        WorkInfo started = Workers.waitFor(workManager, queued.get(0).getId(), Workers::finished);
        assertEquals(WorkInfo.State.SUCCEEDED, started.getState());
        assertTrue(prefs.getBoolean(WatchdogSettings.KEY_REMOTE_CONFIG_CHECKED, false));

        // Turned off: the check succeeds without being done.
        prefs.edit().putBoolean(WatchdogSettings.KEY_REMOTE_CONFIG_CHECKED, false)
                .putBoolean(WatchdogSettings.KEY_ENABLED, false).commit();
        assertEquals(WorkInfo.State.SUCCEEDED, run(workManager).getState());
        assertFalse(prefs.getBoolean(WatchdogSettings.KEY_REMOTE_CONFIG_CHECKED, false));

        // Offline with a stored remote config: no wait, the check is done.
        prefs.edit().putBoolean(WatchdogSettings.KEY_ENABLED, true)
                .putString(WatchdogSettings.KEY_REMOTE_CONFIG, "{}").commit();
        setOnline(app, false);
        assertEquals(WorkInfo.State.SUCCEEDED, run(workManager).getState());
        assertTrue(prefs.getBoolean(WatchdogSettings.KEY_REMOTE_CONFIG_CHECKED, false));

        // Offline with no remote config yet: the check waits for one; a wait that ends first (its
        // two minutes, here cut short) leaves the check undone and asks for a retry.
        prefs.edit().putBoolean(WatchdogSettings.KEY_REMOTE_CONFIG_CHECKED, false)
                .remove(WatchdogSettings.KEY_REMOTE_CONFIG).commit();
        AtomicReference<ListenableWorker.Result> result = new AtomicReference<>();
        Thread worker = new Thread(() -> result.set(RemoteConfigWorker.performWork(app)));
        worker.start();
        worker.interrupt();
        worker.join(5_000);
        assertEquals(ListenableWorker.Result.retry(), result.get());
        assertFalse(prefs.getBoolean(WatchdogSettings.KEY_REMOTE_CONFIG_CHECKED, false));
    }
}
