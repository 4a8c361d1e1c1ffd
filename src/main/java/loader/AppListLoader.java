package loader;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.os.ConfigurationCompat;

import com.eldedex.applock.R;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import listitems.AppItem;
import tracking.ActionTracker;

/**
 * Loads the app list in the background: the installed apps that have a launcher screen (sorted by
 * name), the system rows, and the apps locked last. The result is kept in {@link ActionTracker}
 * and handed to the task's listener and to every listener waiting under an id.
 */
public class AppListLoader extends AsyncTask<Void, Void, List<AppItem>[]> {

    /** Told on the main thread when a load has finished. */
    public interface OnLoadedListener {
        /**
         * @param appItems    the installed apps, sorted by name
         * @param headerItems the locked apps, the ones locked last first
         */
        void onLoaded(List<AppItem> appItems, List<AppItem> headerItems);
    }

    private static final Object LOAD_LOCK = new Object();
    private static final AtomicInteger runningTasks = new AtomicInteger();
    /** One-shot listeners by id: each is told of the next finished load, then dropped. */
    private static final Map<Integer, OnLoadedListener> waitingListeners = new LinkedHashMap<>();
    private static volatile boolean loadedOnce = false;

    private final Context context;
    @Nullable
    private final OnLoadedListener listener;
    private boolean counted = false;

    public AppListLoader(@NonNull Context context, @Nullable OnLoadedListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    /** Whether a load task is on its way. */
    public static boolean isRunning() {
        return runningTasks.get() > 0;
    }

    /** Waits for the next finished load under this id; a listener already under the id is replaced. */
    public static void addListener(int id, @NonNull OnLoadedListener listener) {
        synchronized (waitingListeners) {
            waitingListeners.put(id, listener);
        }
    }

    public static void removeListener(int id) {
        synchronized (waitingListeners) {
            waitingListeners.remove(id);
        }
    }

    @Override
    protected void onPreExecute() {
        counted = true;
        runningTasks.incrementAndGet();
    }

    @Override
    protected List<AppItem>[] doInBackground(Void... voids) {
        return load(context);
    }

    @Override
    protected void onPostExecute(List<AppItem>[] result) {
        finish();
        if (listener != null) {
            listener.onLoaded(result[0], result[1]);
        }
        List<OnLoadedListener> waiting;
        synchronized (waitingListeners) {
            waiting = new ArrayList<>(waitingListeners.values());
            waitingListeners.clear();
        }
        for (OnLoadedListener waitingListener : waiting) {
            waitingListener.onLoaded(result[0], result[1]);
        }
    }

    @Override
    protected void onCancelled(List<AppItem>[] result) {
        finish();
    }

    private void finish() {
        if (counted) {
            counted = false;
            runningTasks.decrementAndGet();
        }
    }

    /** Loads the app list now, unless a load has finished before. Runs off the main thread. */
    public static void ensureLoaded(@NonNull Context context) {
        synchronized (LOAD_LOCK) {
            if (!loadedOnce) {
                load(context);
            }
        }
    }

    /**
     * Reads the installed apps and keeps them in ActionTracker. Runs off the main thread.
     *
     * @return the apps (sorted by name) and the apps locked last
     */
    @SuppressWarnings("unchecked")
    @NonNull
    public static List<AppItem>[] load(@NonNull Context context) {
        synchronized (LOAD_LOCK) {
            Context app = context.getApplicationContext();
            List<AppItem> apps = readLaunchableApps(app);
            ActionTracker.setApps(apps, readSystemRows(app));
            loadedOnce = true;
            return new List[]{apps, ActionTracker.getRecentlyLockedApps()};
        }
    }

    private static List<AppItem> readLaunchableApps(Context context) {
        PackageManager packageManager = context.getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> activities = packageManager.queryIntentActivities(launcher, 0);

        Set<String> seen = new LinkedHashSet<>();
        List<AppItem> apps = new ArrayList<>();
        for (ResolveInfo info : activities) {
            if (info.activityInfo == null) {
                continue;
            }
            String packageName = info.activityInfo.packageName;
            // The app itself is not listed; an app with several launcher screens is listed once.
            if (packageName.equals(context.getPackageName()) || !seen.add(packageName)) {
                continue;
            }
            CharSequence label = info.activityInfo.applicationInfo != null
                    ? info.activityInfo.applicationInfo.loadLabel(packageManager)
                    : info.loadLabel(packageManager);
            apps.add(new AppItem(packageName, label != null ? label.toString().trim() : packageName));
        }

        Locale locale = ConfigurationCompat.getLocales(context.getResources().getConfiguration()).get(0);
        final Collator collator = Collator.getInstance(locale != null ? locale : Locale.getDefault());
        collator.setStrength(Collator.SECONDARY);
        Collections.sort(apps, (first, second) -> collator.compare(first.getLabel(), second.getLabel()));
        return apps;
    }

    /**
     * The system row: the screen that uninstalls apps, which the lock service locks when it is
     * opened to uninstall this app. Left out when no such screen (or only a chooser) answers.
     */
    private static List<AppItem> readSystemRows(Context context) {
        List<AppItem> rows = new ArrayList<>();
        Intent uninstall = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + context.getPackageName()));
        ComponentName uninstaller = uninstall.resolveActivity(context.getPackageManager());
        if (uninstaller != null && !"android".equals(uninstaller.getPackageName())) {
            rows.add(new AppItem(uninstaller.getPackageName(), null,
                    context.getString(R.string.app_list_uninstall_protection),
                    R.drawable.ic_install_uninstall,
                    context.getString(R.string.app_list_uninstall_protection_explanation)));
        }
        return rows;
    }
}
