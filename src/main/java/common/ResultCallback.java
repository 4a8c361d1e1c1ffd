package common;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The outcome of work that can fail: exactly one of the two methods is called, on the thread the
 * work hands its outcome to.
 */
public interface ResultCallback<T> {
    void onResult(@Nullable T result);

    void onFailure(@NonNull String reason, @Nullable Exception e);
}
