package com.eldedex.applock.icons;

import android.content.Context;

import androidx.annotation.NonNull;

import java.io.File;

import unnamed.ImageFileLoader;

/** App icons as files (see ImageFileLoader). */
public final class IconLoader {
    private IconLoader() {
    }

    /** Receives the icon file on the main thread. */
    public interface Callback extends ImageFileLoader.Callback {
    }

    /** Hands the app's icon file to the callback; nothing for a package that is not installed. */
    public static void load(@NonNull Context context, @NonNull String packageName, @NonNull Callback callback) {
        ImageFileLoader.loadAppIcon(context, packageName, callback);
    }
}
