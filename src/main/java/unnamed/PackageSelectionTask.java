package unnamed;

import android.app.Application;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Moves the locked-app selection kept in the preferences (see {@link MigrationHelper}): the
 * packages of it that are still installed go to the callback, which stores them, and then the
 * old selection is forgotten.
 */
public final class PackageSelectionTask {
    private final Application application;

    public PackageSelectionTask(@NonNull Application application) {
        this.application = application;
    }

    /**
     * Runs on the calling thread; call it off the main thread. When the callback returns
     * without throwing, the old selection is dropped.
     */
    public void run(@NonNull CommonUtils.Callback<List<String>> callback) {
        PackageManager pm = application.getPackageManager();
        List<String> installed = new ArrayList<>();
        for (String packageName : MigrationHelper.getLegacyLockedPackages(application)) {
            try {
                pm.getApplicationInfo(packageName, 0);
                installed.add(packageName);
            } catch (PackageManager.NameNotFoundException e) {
                // Uninstalled since it was locked: nothing to move.
            }
        }
        Collections.sort(installed);
        callback.call(installed);
        MigrationHelper.markMigrated(application);
    }
}
