package unnamed;

import android.content.Context;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.Room;

import com.eldedex.applock.data.db.AppDatabase;
import com.eldedex.applock.data.model.AppModel;
import com.eldedex.applock.data.model.IntruderModel;
import com.eldedex.applock.data.model.LockModel;
import com.eldedex.applock.data.model.RejectedAppModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * The app's records in its Room database ({@link AppDatabase}): locked apps, lock attempts,
 * intruder photos and rejected recommendations. The locked packages are also kept in memory, so
 * the lock service can ask {@link #isLocked} for every app it sees without touching the disk.
 * Writes asked for on the main thread run on one background thread, in order; elsewhere they run
 * at once. The readers that return lists query the database and must run off the main thread.
 */
public final class AppRecords {
    static final String DATABASE_NAME = "app_locker.db";
    // Lock attempts are a log for the attempts screens and the daily report; older rows go.
    private static final long ATTEMPT_RETENTION_MS = TimeUnit.DAYS.toMillis(30);
    // An intruder photo belongs to the lock attempt that took it: the next one of its app to close
    // (a lock screen closes once its photo is saved), within this time.
    private static final long PENDING_INTRUDER_MS = TimeUnit.HOURS.toMillis(1);
    // How long the main thread waits for the locked apps to load the first time.
    private static final long MAIN_THREAD_LOAD_WAIT_MS = 2000L;
    // A failed load of the locked apps is tried again after this time, not on every call.
    private static final long LOAD_RETRY_MS = 5000L;

    private static final Set<String> lockedPackages = Collections.newSetFromMap(new ConcurrentHashMap<>());
    private static final Object LOAD_LOCK = new Object();
    private static final Object WRITE_LOCK = new Object();
    private static final ExecutorService WRITER = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "AppLocker-records");
        thread.setDaemon(true);
        return thread;
    });

    // Guarded by WRITE_LOCK: package -> {intruder id, time}.
    private static final Map<String, long[]> pendingIntruders = new HashMap<>();

    private static volatile Context appContext;
    private static volatile AppDatabase database;
    private static volatile boolean loaded;
    private static volatile long newestIntruderTime = -1L;
    private static FutureTask<Void> loadTask;
    private static int loadGeneration;
    private static volatile long loadFailedAt;

    private AppRecords() {
    }

    private interface Write {
        void run(AppDatabase db);
    }

    /** Opens the database and starts loading the locked apps (call early, e.g. at app start). */
    public static void preload(@NonNull Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (appContext != app) {
            // A new application (one per process; under tests one per test): start from its data.
            // A load still opening the old database is let finish first: closing a Room database
            // while it opens blocks both threads.
            FutureTask<Void> previous;
            synchronized (LOAD_LOCK) {
                previous = loadTask;
            }
            if (previous != null) {
                try {
                    previous.get();
                } catch (ExecutionException ignored) {
                    // The old load failed; nothing of it is kept.
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            synchronized (AppRecords.class) {
                synchronized (LOAD_LOCK) {
                    if (database != null) {
                        database.close();
                        database = null;
                    }
                    appContext = app;
                    loadTask = null;
                    loadGeneration++;
                    loaded = false;
                    lockedPackages.clear();
                    newestIntruderTime = -1L;
                }
            }
        }
        startLoad();
    }

    @NonNull
    static AppDatabase db() {
        AppDatabase db = database;
        if (db == null) {
            synchronized (AppRecords.class) {
                db = database;
                if (db == null) {
                    db = Room.databaseBuilder(context(), AppDatabase.class, DATABASE_NAME).build();
                    database = db;
                }
            }
        }
        return db;
    }

    @NonNull
    private static Context context() {
        Context context = appContext != null ? appContext : AppPrefs.getContext();
        if (context == null) {
            throw new IllegalStateException("AppRecords: no context (AppPrefs.initialize was not called)");
        }
        return context;
    }

    private static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    // ---- Locked apps -----------------------------------------------------------------------------

    public static boolean isLocked(@Nullable String packageName) {
        if (packageName == null || packageName.isEmpty()) {
            return false;
        }
        ensureLoaded();
        return lockedPackages.contains(packageName);
    }

    public static int getLockedCount() {
        ensureLoaded();
        return lockedPackages.size();
    }

    public static void setLocked(@Nullable String packageName, boolean locked) {
        if (packageName == null || packageName.isEmpty()) {
            return;
        }
        ensureLoaded();
        boolean changed = locked ? lockedPackages.add(packageName) : lockedPackages.remove(packageName);
        if (changed) {
            List<String> packages = Collections.singletonList(packageName);
            write(db -> storeLocked(db, packages, locked));
        }
    }

    /** Locks all these apps (the others keep their state). */
    public static void lockAll(@Nullable Collection<String> packageNames) {
        if (packageNames == null || packageNames.isEmpty()) {
            return;
        }
        ensureLoaded();
        List<String> added = new ArrayList<>();
        for (String packageName : new ArrayList<>(packageNames)) {
            if (packageName != null && !packageName.isEmpty() && lockedPackages.add(packageName)) {
                added.add(packageName);
            }
        }
        if (!added.isEmpty()) {
            write(db -> storeLocked(db, added, true));
        }
    }

    @NonNull
    public static List<AppModel> getLockedApps() {
        return db().appDao().getLockedApps();
    }

    private static void storeLocked(AppDatabase db, List<String> packageNames, boolean locked) {
        db.runInTransaction(() -> {
            for (String packageName : packageNames) {
                if (db.appDao().setLocked(packageName, locked) == 0) {
                    db.appDao().insert(new AppModel(packageName, AppSettings.getAppName(context(), packageName), null, locked, true));
                }
            }
        });
    }

    private static void ensureLoaded() {
        if (loaded) {
            return;
        }
        FutureTask<Void> task = startLoad();
        if (task.isDone() && !loaded) {
            // The last load failed a moment ago: the apps count as unlocked until a retry works.
            return;
        }
        try {
            if (isMainThread()) {
                task.get(MAIN_THREAD_LOAD_WAIT_MS, TimeUnit.MILLISECONDS);
            } else {
                task.get();
            }
        } catch (ExecutionException | TimeoutException e) {
            CrashLogger.recordException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static FutureTask<Void> startLoad() {
        synchronized (LOAD_LOCK) {
            if (loadTask == null || (loadTask.isDone() && !loaded
                    && System.currentTimeMillis() - loadFailedAt >= LOAD_RETRY_MS)) {
                final int generation = loadGeneration;
                loadTask = new FutureTask<>(() -> {
                    List<String> packages;
                    long newest;
                    try {
                        AppDatabase db = db();
                        packages = db.appDao().getLockedPackageNames();
                        newest = db.intruderDao().getNewestTime();
                    } catch (RuntimeException e) {
                        loadFailedAt = System.currentTimeMillis();
                        throw e;
                    }
                    synchronized (LOAD_LOCK) {
                        // A load begun for an earlier application keeps its result to itself.
                        if (generation == loadGeneration) {
                            lockedPackages.addAll(packages);
                            newestIntruderTime = newest;
                            loaded = true;
                        }
                    }
                    return null;
                });
                Thread thread = new Thread(loadTask, "AppLocker-records-load");
                thread.setDaemon(true);
                thread.start();
            }
            return loadTask;
        }
    }

    // ---- Rejected recommendations ----------------------------------------------------------------

    public static void addRejected(@Nullable Collection<String> packageNames) {
        if (packageNames == null || packageNames.isEmpty()) {
            return;
        }
        List<RejectedAppModel> rows = new ArrayList<>();
        for (String packageName : new ArrayList<>(packageNames)) {
            if (packageName != null && !packageName.isEmpty()) {
                rows.add(new RejectedAppModel(packageName));
            }
        }
        write(db -> db.rejectedAppDao().insert(rows));
    }

    @NonNull
    public static List<String> getRejected() {
        return db().rejectedAppDao().getPackageNames();
    }

    // ---- Lock attempts -----------------------------------------------------------------------------

    /**
     * Keeps a closed lock screen: how many wrong attempts it saw and whether it was unlocked. A
     * screen left without any attempt is not kept.
     */
    public static void recordLockAttempt(@NonNull String packageName, int failedAttempts, boolean unlocked) {
        if (packageName.isEmpty() || (failedAttempts <= 0 && !unlocked)) {
            return;
        }
        long now = System.currentTimeMillis();
        write(db -> {
            long intruderId = 0L;
            long[] pending = pendingIntruders.remove(packageName);
            if (pending != null && now - pending[1] <= PENDING_INTRUDER_MS) {
                intruderId = pending[0];
            }
            AppModel app = db.appDao().get(packageName);
            String appName = app != null && app.appName != null ? app.appName : AppSettings.getAppName(context(), packageName);
            LockModel attempt = new LockModel(packageName, appName, app != null ? app.appIconFilePath : null,
                    Math.max(failedAttempts, 0), unlocked, intruderId, now);
            db.lockAttemptDao().insert(attempt);
            db.lockAttemptDao().deleteOlderThan(now - ATTEMPT_RETENTION_MS);
        });
    }

    /** All kept lock attempts, newest first. */
    @NonNull
    public static List<LockModel> getLockAttempts() {
        return db().lockAttemptDao().getAll();
    }

    // ---- Intruders ---------------------------------------------------------------------------------

    /** Keeps the photo of someone who made {@code attemptCount} wrong attempts on the app. */
    public static void recordIntruder(@NonNull String packageName, @NonNull String photoPath, int attemptCount) {
        long now = System.currentTimeMillis();
        write(db -> {
            IntruderModel intruder = new IntruderModel();
            intruder.packageName = packageName;
            intruder.intruderSnapshotPath = photoPath;
            intruder.time = now;
            intruder.lockCount = attemptCount;
            intruder.isSeen = false;
            long id = db.intruderDao().insert(intruder);
            newestIntruderTime = Math.max(newestIntruderTime, now);
            pendingIntruders.put(packageName, new long[]{id, now});
        });
    }

    /** All intruder records, newest first. */
    @NonNull
    public static List<IntruderModel> getIntruders() {
        return db().intruderDao().getAll();
    }

    public static long getIntruderCount() {
        return db().intruderDao().count();
    }

    public static long getUnseenIntruderCount() {
        return db().intruderDao().countUnseen();
    }

    public static long getOldestUnseenIntruderTime() {
        return db().intruderDao().getOldestUnseenTime();
    }

    /** Counts the intruders not seen yet off the main thread and hands the count to it. */
    public static void queryUnseenIntruders(@NonNull CommonUtils.Callback<Long> callback) {
        CommonUtils.runInBackground(() -> {
            long count = 0L;
            try {
                AppDatabase db = db();
                count = db.intruderDao().countUnseen();
                newestIntruderTime = db.intruderDao().getNewestTime();
            } catch (RuntimeException e) {
                CrashLogger.recordException(e);
            }
            long result = count;
            CommonUtils.runOnMainThread(() -> callback.call(result));
        });
    }

    /** When the newest intruder photo was taken, 0 for none (or not known yet on the main thread). */
    public static long getNewestIntruderTime() {
        long time = newestIntruderTime;
        if (time < 0L && !isMainThread()) {
            time = db().intruderDao().getNewestTime();
            newestIntruderTime = time;
        }
        return Math.max(time, 0L);
    }

    public static void markIntrudersSeen() {
        write(db -> db.intruderDao().markAllSeen());
    }

    /** Deletes the records and their photos. */
    public static void deleteIntruders(@Nullable Collection<IntruderModel> intruders) {
        if (intruders == null || intruders.isEmpty()) {
            return;
        }
        List<IntruderModel> rows = new ArrayList<>(intruders);
        write(db -> {
            db.intruderDao().delete(rows);
            for (IntruderModel intruder : rows) {
                if (intruder.intruderSnapshotPath != null && !intruder.intruderSnapshotPath.isEmpty()) {
                    File photo = new File(intruder.intruderSnapshotPath);
                    if (photo.exists() && !photo.delete()) {
                        AppLogger.warn("AppRecords", "intruder photo not deleted: " + photo);
                    }
                }
            }
            newestIntruderTime = db.intruderDao().getNewestTime();
        });
    }

    // ---- Writing -----------------------------------------------------------------------------------

    private static void write(Write write) {
        if (isMainThread()) {
            WRITER.execute(() -> runWrite(write));
        } else {
            runWrite(write);
        }
    }

    private static void runWrite(Write write) {
        synchronized (WRITE_LOCK) {
            try {
                write.run(db());
            } catch (RuntimeException e) {
                CrashLogger.recordException(e);
            }
        }
    }
}
