package lifecycle;

import android.view.View;

import androidx.annotation.NonNull;

/**
 * Supplies the placeholder an async screen shows until its layout is inflated: the view and its
 * size (pixels, or ViewGroup.LayoutParams.WRAP_CONTENT / MATCH_PARENT).
 */
public interface ProgressHost {
    @NonNull
    View provideProgressBar();

    int provideWidth();

    int provideHeight();
}
