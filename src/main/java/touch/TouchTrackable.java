package touch;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** A lock layout that reports the touches it gets (a LockContainerView). */
public interface TouchTrackable {
    @NonNull
    View getContentView();

    /** The layout's view. */
    @NonNull
    default View getView() {
        return getContentView();
    }

    void setOnTouchTrackerListener(@Nullable unnamed.OnTouchTrackerListener listener);
}
