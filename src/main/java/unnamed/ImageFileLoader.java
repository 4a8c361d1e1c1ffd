package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * App icons as PNG files in the app's cache (cache/app_icons/PACKAGE.png), for screens that
 * decode them at their own size.
 */
public final class ImageFileLoader {
    private static final String TAG = "ImageFileLoader";
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    /** Receives the icon file on the main thread. */
    public interface Callback {
        void onLoaded(@NonNull File file);
    }

    private ImageFileLoader() {
    }

    /**
     * Writes the app's icon to its cache file, unless it is there already, and hands the file to
     * the callback. Nothing is handed over for a package that is not installed.
     */
    public static void loadAppIcon(@NonNull Context context, @NonNull String packageName, @NonNull Callback callback) {
        Context app = context.getApplicationContext();
        Handler main = new Handler(Looper.getMainLooper());
        executor.execute(() -> {
            File file = new File(new File(app.getCacheDir(), "app_icons"), packageName + ".png");
            if (!file.exists() && !write(app, packageName, file)) {
                return;
            }
            main.post(() -> callback.onLoaded(file));
        });
    }

    /** Hands the image file at the path to the callback, once it is known to be there. */
    public static void load(@NonNull Context context, @NonNull String path, @NonNull Callback callback) {
        Handler main = new Handler(Looper.getMainLooper());
        executor.execute(() -> {
            File file = new File(path);
            if (file.isFile()) {
                main.post(() -> callback.onLoaded(file));
            }
        });
    }

    /**
     * The path of the app's icon file, written first when it is missing; null for an app that is
     * not installed (or no context yet). Waits for the file: call it off the main thread.
     */
    @Nullable
    public static String getIconPath(@Nullable Context context, @NonNull String packageName) {
        if (context == null) {
            return null;
        }
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        File file = iconFile(app, packageName);
        try {
            return executor.submit(() -> file.exists() || write(app, packageName, file) ? file.getPath() : null).get();
        } catch (ExecutionException e) {
            Log.w(TAG, "icon of " + packageName + " not written", e);
            return null;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }

    private static boolean write(Context context, String packageName, File file) {
        Drawable icon;
        try {
            icon = context.getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        Bitmap bitmap;
        if (icon instanceof BitmapDrawable && ((BitmapDrawable) icon).getBitmap() != null) {
            bitmap = ((BitmapDrawable) icon).getBitmap();
        } else {
            int width = Math.max(1, icon.getIntrinsicWidth());
            int height = Math.max(1, icon.getIntrinsicHeight());
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            icon.setBounds(0, 0, width, height);
            icon.draw(canvas);
        }
        File dir = file.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            return false;
        }
        File tmp = new File(file.getPath() + ".tmp");
        try (FileOutputStream out = new FileOutputStream(tmp)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.w(TAG, "icon of " + packageName + " not written", e);
            tmp.delete();
            return false;
        }
        return tmp.renameTo(file);
    }

    // ---- Package changes (lock service) ----------------------------------------------------------

    /** The app was updated: its cached icon is written again from the new version. */
    public static void refreshIcon(@NonNull Context context, @NonNull String packageName) {
        Context app = context.getApplicationContext();
        executor.execute(() -> {
            File file = iconFile(app, packageName);
            if (file.exists() && !file.delete()) {
                Log.w(TAG, "old icon of " + packageName + " not deleted");
                return;
            }
            if (!write(app, packageName, file)) {
                Log.i(TAG, "no icon written for " + packageName);
            }
        });
    }

    /** The app was removed: its cached icon is deleted. */
    public static void removeIcon(@NonNull Context context, @NonNull String packageName) {
        Context app = context.getApplicationContext();
        executor.execute(() -> {
            File file = iconFile(app, packageName);
            if (file.exists() && !file.delete()) {
                Log.w(TAG, "icon of " + packageName + " not deleted");
            }
        });
    }

    /** Whether the app has a screen to start from the launcher. */
    public static boolean isLaunchable(@NonNull Context context, @NonNull String packageName) {
        return context.getPackageManager().getLaunchIntentForPackage(packageName) != null;
    }

    private static File iconFile(Context context, String packageName) {
        return new File(new File(context.getCacheDir(), "app_icons"), packageName + ".png");
    }
}
