package com.eldedex.applock;

import android.content.Context;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

/** WorkManager for a test: a fresh in-memory instance with the app's configuration, and bounded waits. */
public final class Workers {
    private Workers() {
    }

    /** Gives this test's application a fresh WorkManager (in-memory database), configured as the app configures it. */
    public static WorkManager fresh(Context app) {
        Configuration config = ((Configuration.Provider) app).getWorkManagerConfiguration();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, config,
                new WorkManagerTaskExecutor(config.getTaskExecutor()), true));
        return WorkManager.getInstance(app);
    }

    /** Drops the test's WorkManager again (call after the test), so later tests get the usual one. */
    public static void reset() {
        WorkManagerImpl.setDelegate(null);
    }

    /** The work's info once {@code done} holds for it (waits at most 5 s); the last seen info otherwise. */
    public static WorkInfo waitFor(WorkManager workManager, UUID id, Predicate<WorkInfo> done) {
        WorkInfo[] last = new WorkInfo[1];
        Screens.waitFor(() -> {
            last[0] = get(() -> workManager.getWorkInfoById(id).get());
            return last[0] != null && done.test(last[0]);
        });
        return last[0];
    }

    /** The infos of the unique work (at most 5 s until there is one). */
    public static List<WorkInfo> unique(WorkManager workManager, String name) {
        Object[] last = new Object[1];
        Screens.waitFor(() -> {
            last[0] = get(() -> workManager.getWorkInfosForUniqueWork(name).get());
            return !((List<?>) last[0]).isEmpty();
        });
        @SuppressWarnings("unchecked") List<WorkInfo> infos = (List<WorkInfo>) last[0];
        return infos;
    }

    /** Whether the work ended (succeeded, failed or cancelled). */
    public static boolean finished(WorkInfo info) {
        return info.getState().isFinished();
    }

    private interface Call<T> {
        T run() throws Exception;
    }

    private static <T> T get(Call<T> call) {
        try {
            return call.run();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
