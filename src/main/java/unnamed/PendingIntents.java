package unnamed;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;

/**
 * PendingIntents that are immutable where the system asks for a mutability flag (Android 6 and
 * newer), as Android 12 requires.
 */
public final class PendingIntents {
    private PendingIntents() {
    }

    @NonNull
    public static PendingIntent getActivity(@NonNull Context context, int requestCode, @NonNull Intent intent, int flags) {
        if (Build.VERSION.SDK_INT >= 23) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.getActivity(context, requestCode, intent, flags);
    }

    /** A broadcast PendingIntent, immutable like {@link #getActivity}. */
    @NonNull
    public static PendingIntent getBroadcast(@NonNull Context context, int requestCode, @NonNull Intent intent, int flags) {
        if (Build.VERSION.SDK_INT >= 23) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.getBroadcast(context, requestCode, intent, flags);
    }
}
