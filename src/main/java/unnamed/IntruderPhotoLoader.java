package unnamed;

import android.content.Context;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.eldedex.applock.utils.IntruderBitmapTransform;

import java.io.File;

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
        Glide.with(view)
                .asBitmap()
                .load(new File(path))
                // The photos are private and can change (deleted, replaced): never cached.
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .override(sizePx, sizePx)
                .transform(new IntruderBitmapTransform())
                .into(view);
    }
}
