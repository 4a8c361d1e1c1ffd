package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

/**
 * Helpers for starting other apps' screens.
 */
public final class IntentUtils {
    private IntentUtils() {
    }

    /**
     * Starts the intent (in a new task when the context is no activity); false when no app
     * handles it or the start is refused.
     */
    public static boolean tryStartActivity(@NonNull Context context, @NonNull Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            return false;
        }
    }
}
