package unnamed;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import androidx.annotation.Nullable;

/**
 * The buzz after a wrong PIN, pattern or fingerprint.
 */
public final class WrongAttemptFeedback {
    /** One short buzz. */
    public static final int DEFAULT_MODE = 0;
    /** Two short buzzes. */
    public static final int DOUBLE_MODE = 1;

    private static final long BUZZ_MS = 120L;

    private WrongAttemptFeedback() {
    }

    /** @param packageName the locked package, for the log */
    @SuppressWarnings("deprecation")
    public static void play(@Nullable String packageName, int mode) {
        Context context = AppPrefs.getContext();
        if (context == null) {
            return;
        }
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null || !vibrator.hasVibrator()) {
            return;
        }
        CrashLogger.log("Wrong attempt feedback for " + packageName);
        long[] timings = mode == DOUBLE_MODE
                ? new long[]{0L, BUZZ_MS, BUZZ_MS, BUZZ_MS}
                : new long[]{0L, BUZZ_MS};
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createWaveform(timings, -1));
            } else {
                vibrator.vibrate(timings, -1);
            }
        } catch (SecurityException e) {
            CrashLogger.recordException(e);
        }
    }
}
