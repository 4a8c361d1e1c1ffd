package com.eldedex.applock.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import lifecycle.ProgressHost;
import unnamed.ThemeColors;

/**
 * The placeholder of the app's async screens: an indeterminate progress bar in the theme colour,
 * at its own size.
 */
public class ProgressProvider implements ProgressHost {
    private final Context context;

    public ProgressProvider(@NonNull Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public View provideProgressBar() {
        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        int color = ThemeColors.progressColorFor(ThemeColors.getPrimaryColor());
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(color));
        return progressBar;
    }

    @Override
    public int provideWidth() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public int provideHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }
}
