package com.eldedex.applock.utils;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import unnamed.AppPrefs;
import unnamed.BlurProcessor;
import unnamed.IntruderPhotoLoader;

/**
 * Glide transformation of intruder photos in the lists: cropped to the view's square, and blurred
 * unless the user may see the photos (premium, or given the intruder selfie feature).
 */
public class IntruderBitmapTransform extends BitmapTransformation {
    private static final byte[] KEY = "com.eldedex.applock.utils.IntruderBitmapTransform".getBytes(StandardCharsets.UTF_8);

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap cropped = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
        Context context = AppPrefs.getContext();
        if (context == null || IntruderPhotoLoader.isUnlocked(context)) {
            return cropped;
        }
        return new BlurProcessor().blur(context, cropped, cropped.getWidth(), cropped.getHeight());
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(KEY);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof IntruderBitmapTransform;
    }

    @Override
    public int hashCode() {
        return IntruderBitmapTransform.class.hashCode();
    }
}
