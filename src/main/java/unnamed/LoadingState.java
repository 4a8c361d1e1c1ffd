package unnamed;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;

import com.eldedex.applock.R;

/**
 * The loading indicator of a screen (a view with id loadingContent, if the layout has one).
 */
public final class LoadingState {

    private LoadingState() {
    }

    public static void release(@NonNull Activity activity) {
        View loading = activity.findViewById(R.id.loadingContent);
        DimensionUtils.hide(loading);
    }
}
