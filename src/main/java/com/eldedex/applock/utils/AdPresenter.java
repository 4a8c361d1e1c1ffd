package com.eldedex.applock.utils;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.eldedex.applock.AppClass;

/** Puts the loaded lock screen ad in its container, in place of the app's icon and name (see AppClass). */
public final class AdPresenter {
    private AdPresenter() {
    }

    public static void show(@NonNull Context context, @Nullable FrameLayout container,
                            @Nullable ImageView appIcon, @Nullable TextView appName) {
        ((AppClass) context.getApplicationContext()).showNativeAd(container, appIcon, appName);
    }
}
