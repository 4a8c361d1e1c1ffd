package util;

import androidx.annotation.NonNull;

import com.airbnb.lottie.LottieAnimationView;

import unnamed.DimensionUtils;

/** View helpers of the consent screens' scroll hint. */
public final class ViewUtils {
    private ViewUtils() {
    }

    /** Stops the hint animation and takes it off the screen. */
    public static void hideAnimation(@NonNull LottieAnimationView animationView) {
        animationView.cancelAnimation();
        DimensionUtils.hide(animationView);
    }
}
