package shortcut;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.eldedex.applock.activities.AppLockActivity;
import com.eldedex.applock.activities.BaseMainActivity;

/**
 * Pins a home screen shortcut that opens a locked app through the lock screen.
 */
public final class ShortcutHelper {
    private ShortcutHelper() {
    }

    /**
     * Asks the launcher to pin a shortcut for the app. Its id is the package name; it opens the
     * lock screen, which starts the app after unlocking. The main screen is told to look for the
     * new shortcut when it comes back.
     */
    public static void createShortcut(@NonNull Context context, @NonNull String packageName,
                                      @NonNull String appName, @NonNull BaseMainActivity activity) {
        if (!ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
            return;
        }
        Intent intent = new Intent(context, AppLockActivity.class)
                .setAction(Intent.ACTION_MAIN)
                .putExtra("from_shortcut", packageName)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context, packageName)
                .setShortLabel(appName)
                .setIcon(iconOf(context, packageName))
                .setIntent(intent)
                .build();
        if (ShortcutManagerCompat.requestPinShortcut(context, shortcut, null)) {
            activity.shortcutPending = true;
        }
    }

    private static IconCompat iconOf(Context context, String packageName) {
        try {
            Drawable icon = context.getPackageManager().getApplicationIcon(packageName);
            if (icon instanceof BitmapDrawable) {
                return IconCompat.createWithBitmap(((BitmapDrawable) icon).getBitmap());
            }
            int size = Math.max(1, Math.max(icon.getIntrinsicWidth(), icon.getIntrinsicHeight()));
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            icon.setBounds(0, 0, size, size);
            icon.draw(canvas);
            return IconCompat.createWithBitmap(bitmap);
        } catch (PackageManager.NameNotFoundException e) {
            return IconCompat.createWithResource(context, android.R.drawable.sym_def_app_icon);
        }
    }
}
