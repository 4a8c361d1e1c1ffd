package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Puts intruder photos into the lists (intruders, lock attempts, daily report): plain for premium
 * users and for users given the intruder selfie feature, blurred for everyone else.
 */
public final class IntruderPhotoLoader {

    private IntruderPhotoLoader() {
    }

    /** Whether the user may see intruder photos unblurred. */
    public static boolean isUnlocked(@NonNull Context context) {
        return PremiumState.INSTANCE.isPremium()
                || FeatureManager.getInstance().isEnabled(context, FeatureManager.INTRUDER_SELFIE);
    }

    /** Loads the photo at {@code path} into the view at {@code sizePx} square; no path clears it. */
    public static void load(@NonNull ImageView view, @Nullable String path, int sizePx) {
        if (path == null || !new File(path).exists()) {
            Glide.with(view).clear(view);
            view.setImageDrawable(null);
            return;
        }
        com.bumptech.glide.RequestBuilder<Bitmap> request = Glide.with(view)
                .asBitmap()
                .load(new File(path))
                // The photos are private and can change (deleted, replaced): never cached.
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .override(sizePx, sizePx);
        if (isUnlocked(view.getContext())) {
            request = request.centerCrop();
        } else {
            request = request.transform(new CenterCrop(), new Blur(view.getContext().getApplicationContext()));
        }
        request.into(view);
    }

    // Glide transformation that blurs the loaded photo.
    private static final class Blur extends BitmapTransformation {
        private static final byte[] KEY = "unnamed.IntruderPhotoLoader.Blur".getBytes(StandardCharsets.UTF_8);
        private final Context context;

        Blur(Context context) {
            this.context = context;
        }

        @Override
        protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
            return new BlurProcessor().blur(context, toTransform, toTransform.getWidth(), toTransform.getHeight());
        }

        @Override
        public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
            messageDigest.update(KEY);
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Blur;
        }

        @Override
        public int hashCode() {
            return Blur.class.hashCode();
        }
    }
}
