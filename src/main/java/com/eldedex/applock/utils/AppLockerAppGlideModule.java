/*
 * Configures Glide for the app. It turns off scanning the manifest for Glide modules; the other
 * two overrides only call the superclass, so Glide's default options and components stay in place.
 */
package com.eldedex.applock.utils;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;

import com.bumptech.glide.module.AppGlideModule;

/**
 * Glide module that disables manifest parsing.
 */
public final class AppLockerAppGlideModule extends AppGlideModule {

    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        super.registerComponents(context, glide, registry);
    }

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        super.applyOptions(context, builder);
    }
}
