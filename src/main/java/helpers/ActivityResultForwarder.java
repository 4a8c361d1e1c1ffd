package helpers;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import unnamed.ActivityResults;

/** Hands an activity result to the e-mail callback that asked for it (see ActivityResults). */
public final class ActivityResultForwarder {
    private ActivityResultForwarder() {
    }

    public static void forward(@NonNull EmailDialog.Callback callback, int requestCode, int resultCode,
                               @Nullable Intent data) {
        ActivityResults.dispatch(callback, requestCode, resultCode, data);
    }
}
