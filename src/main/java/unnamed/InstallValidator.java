package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;

/**
 * Whether this install may run the lock service: it came from Google Play and the licence
 * library (cf.LicenseChecker) confirmed it.
 */
public final class InstallValidator {
    private static final String PLAY_STORE = "com.android.vending";

    private InstallValidator() {
    }

    public static boolean isValid(@NonNull Context context) {
        return PLAY_STORE.equals(getInstaller(context)) && cf.LicenseChecker.isValid(context);
    }

    @SuppressWarnings("deprecation")
    private static String getInstaller(Context context) {
        PackageManager manager = context.getPackageManager();
        try {
            if (Build.VERSION.SDK_INT >= 30) {
                return manager.getInstallSourceInfo(context.getPackageName()).getInstallingPackageName();
            }
            return manager.getInstallerPackageName(context.getPackageName());
        } catch (PackageManager.NameNotFoundException | IllegalArgumentException e) {
            return null;
        }
    }
}
