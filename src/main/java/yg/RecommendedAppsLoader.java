package yg;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.CommonUtils;

/**
 * Finds the installed apps worth locking: launchable apps whose category holds private content
 * (social, messaging, photos, video, maps, productivity) plus the system's gallery, contacts,
 * messages, files and settings apps.
 */
public final class RecommendedAppsLoader {
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    private final Application application;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public RecommendedAppsLoader(@NonNull Application application) {
        this.application = application;
    }

    /** Looks the apps up off the main thread and hands the package names to the callback on it. */
    public void load(@NonNull CommonUtils.Callback<List<String>> callback) {
        executor.execute(() -> {
            List<String> apps = find();
            mainHandler.post(() -> callback.call(apps));
        });
    }

    private List<String> find() {
        PackageManager pm = application.getPackageManager();
        Set<String> result = new LinkedHashSet<>();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        for (ResolveInfo info : pm.queryIntentActivities(launcher, 0)) {
            ApplicationInfo app = info.activityInfo.applicationInfo;
            if (!app.packageName.equals(application.getPackageName()) && isPrivate(app)) {
                result.add(app.packageName);
            }
        }
        // The system's own apps for private content, found by what they open.
        addHandler(pm, result, new Intent(Intent.ACTION_VIEW).setType("image/*"));
        addHandler(pm, result, new Intent(Intent.ACTION_VIEW).setType("vnd.android.cursor.dir/contact"));
        addHandler(pm, result, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_APP_MESSAGING));
        addHandler(pm, result, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_APP_GALLERY));
        addHandler(pm, result, new Intent(android.provider.Settings.ACTION_SETTINGS));
        result.remove(application.getPackageName());
        List<String> list = new ArrayList<>(result);
        Collections.sort(list);
        return list;
    }

    private static boolean isPrivate(ApplicationInfo app) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return false;
        }
        switch (app.category) {
            case ApplicationInfo.CATEGORY_SOCIAL:
            case ApplicationInfo.CATEGORY_IMAGE:
            case ApplicationInfo.CATEGORY_VIDEO:
            case ApplicationInfo.CATEGORY_MAPS:
            case ApplicationInfo.CATEGORY_PRODUCTIVITY:
                return true;
            default:
                return false;
        }
    }

    private static void addHandler(PackageManager pm, Set<String> result, Intent intent) {
        ResolveInfo info = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (info != null && info.activityInfo != null && !"android".equals(info.activityInfo.packageName)) {
            result.add(info.activityInfo.packageName);
        }
    }

    /** The apps worth locking, looked up on the calling thread (not the main thread: it is slow). */
    @NonNull
    public List<String> getPackageNames() {
        return this.find();
    }
}
