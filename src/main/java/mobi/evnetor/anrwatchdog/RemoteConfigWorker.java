/*
 * Checks the watchdog's remote config as a WorkManager task, running the possible wait for it on a
 * daemon helper thread while the calling thread waits on a shared lock for at most TIMEOUT. The
 * helper blocks only when the config is neither ready nor reachable over a connection, then marks
 * the settings as checked. The worker's result reports success, a retry after timing out, or
 * failure when no settings are registered.
 */
package mobi.evnetor.anrwatchdog;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.concurrent.atomic.AtomicBoolean;

import connectivity.ConnectivityChecker;

/**
 * Background task to do remote config updates
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class RemoteConfigWorker extends Worker {

    /**
     * Timeout to wait for condition, 2 minutes
     */
    private static final long TIMEOUT = 2 * 60 * 1000L;
    private static final String TAG = "RemoteConfigWorker";

    /**
     * Gives failure when the registry has no settings, and success when the watchdog is disabled
     * or the config is already completed. Otherwise it gives success if the helper finishes within
     * TIMEOUT and retry if it does not.
     */
    public static ListenableWorker.Result performWork(final Context context) {
        final WatchdogSettings settings = ConfigRegistry.getSettings();

        if (settings != null) {
            if (!settings.getConfig().isEnabled()) {
                return ListenableWorker.Result.success();
            }

            if (settings.getRemoteConfig().isCompleted()) {
                settings.setRemoteConfigChecked(true);
                return ListenableWorker.Result.success();
            }

            // The completed flag is read and written only while holding this lock, so a notifyAll
            // sent before the wait starts is still seen through the flag.
            final Object lock = new Object();
            final AtomicBoolean completed = new AtomicBoolean(false);

            // Does the blocking part on a daemon thread so the wait below can time out
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // When the config is ready, or the device is connected, the helper skips the
                    // wait and marks the config checked at once.
                    if (!settings.getRemoteConfig().isReady() && !ConnectivityChecker.isConnected(context)) {
                        try {
                            settings.getRemoteConfig().awaitReady();
                        } catch (InterruptedException e) {
                            // An interrupt leaves completed false and wakes the waiter without
                            // marking the config checked.
                            synchronized (lock) {
                                completed.set(false);
                                lock.notifyAll();
                            }
                            return;
                        }
                    }

                    synchronized (lock) {
                        settings.setRemoteConfigChecked(true);

                        completed.set(true);
                        lock.notifyAll();
                    }
                }
            }, "Watchdog-worker-sub");
            // A daemon helper stuck in awaitReady does not keep the process alive.
            thread.setDaemon(true);
            thread.start();

            synchronized (lock) {
                if (!completed.get()) {
                    try {
                        // The wait can end early through a wakeup or an interrupt, so completed is
                        // checked again below.
                        lock.wait(TIMEOUT);
                    } catch (InterruptedException e) {
                        // ignore
                    }

                    if (!completed.get()) {
                        // The interrupt ends the helper's awaitReady so the helper returns without
                        // setting checked.
                        thread.interrupt();
                        return ListenableWorker.Result.retry();
                    }
                }

                return ListenableWorker.Result.success();
            }
        }

        return ListenableWorker.Result.failure();
    }

    public RemoteConfigWorker(@NonNull Context appContext, @NonNull WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        return performWork(getApplicationContext());
    }
}
