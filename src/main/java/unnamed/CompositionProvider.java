package unnamed;

import android.content.Context;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;

/**
 * Lottie compositions parsed ahead of time, so an animation view can show one without parsing it
 * on the main thread.
 */
public final class CompositionProvider {
    private final Context context;
    private final SparseArray<LottieComposition> loaded = new SparseArray<>();
    private final SparseArray<Boolean> loading = new SparseArray<>();

    public CompositionProvider(@NonNull Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * The parsed composition of {@code animationRes}, or null while it is not parsed yet; a
     * first request starts parsing it in the background.
     */
    @Nullable
    public LottieComposition getComposition(@RawRes int animationRes) {
        synchronized (loaded) {
            LottieComposition composition = loaded.get(animationRes);
            if (composition != null) {
                return composition;
            }
        }
        preload(animationRes);
        return null;
    }

    /** Starts parsing {@code animationRes} in the background unless it is parsed or parsing. */
    public void preload(@RawRes int animationRes) {
        synchronized (loaded) {
            if (loaded.get(animationRes) != null || loading.get(animationRes) != null) {
                return;
            }
            loading.put(animationRes, Boolean.TRUE);
        }
        LottieCompositionFactory.fromRawRes(context, animationRes)
                .addListener(composition -> {
                    synchronized (loaded) {
                        loaded.put(animationRes, composition);
                        loading.remove(animationRes);
                    }
                })
                .addFailureListener(error -> {
                    synchronized (loaded) {
                        loading.remove(animationRes);
                    }
                });
    }
}
