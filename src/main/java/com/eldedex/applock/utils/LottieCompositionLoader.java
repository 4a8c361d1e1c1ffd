package com.eldedex.applock.utils;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;
import androidx.annotation.WorkerThread;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieResult;

/**
 * Loads Lottie animations from raw resources ahead of showing them. Lottie keeps loaded
 * compositions in its cache, so a second load of the same resource is quick.
 */
public final class LottieCompositionLoader {
    private final Context context;

    public LottieCompositionLoader(@NonNull Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The composition of the resource, loaded on the calling thread; null for resource 0 (no
     * animation). A resource that cannot be parsed throws.
     */
    @Nullable
    @WorkerThread
    public LottieComposition loadComposition(@RawRes int rawRes) {
        if (rawRes == 0) {
            return null;
        }
        LottieResult<LottieComposition> result = LottieCompositionFactory.fromRawResSync(context, rawRes);
        if (result.getException() != null) {
            throw new IllegalStateException("Cannot load animation " + context.getResources().getResourceEntryName(rawRes),
                    result.getException());
        }
        return result.getValue();
    }
}
