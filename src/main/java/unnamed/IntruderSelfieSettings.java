package unnamed;

import android.content.Context;

import androidx.annotation.NonNull;

import com.eldedex.applock.R;

import java.util.Arrays;
import java.util.List;

/**
 * The intruder selfie settings: on or off, and after how many wrong unlock attempts the photo is
 * taken (the "period"; its choices are the arrays intruderSelfieKeys / intruderSelfieNames). A
 * period is stored as "count_N" (N wrong attempts), the values of the intruder selfie settings
 * screen's list.
 */
public final class IntruderSelfieSettings {
    /** The chosen number of wrong attempts, as one of the intruderSelfieKeys values. */
    private static final String KEY_PERIOD = "intruder_selfie_count";
    private static final String PERIOD_PREFIX = "count_";
    private static final String DEFAULT_PERIOD = PERIOD_PREFIX + LockEvents.INTRUDER_CAPTURE_ATTEMPT;

    private IntruderSelfieSettings() {
    }

    public static boolean isEnabled() {
        return AppSettings.isIntruderSelfieEnabled();
    }

    public static void setEnabled(boolean enabled) {
        AppSettings.setIntruderSelfieEnabled(enabled);
    }

    /** The wrong unlock attempt that takes the photo. */
    public static int getWrongAttempts() {
        try {
            String period = AppPrefs.getString(KEY_PERIOD, DEFAULT_PERIOD);
            return Integer.parseInt(period.substring(period.indexOf('_') + 1));
        } catch (NumberFormatException e) {
            return LockEvents.INTRUDER_CAPTURE_ATTEMPT;
        }
    }

    /** Index of the chosen period in intruderSelfieKeys (the default one when none is stored). */
    public static int getPeriodIndex() {
        List<String> keys = Arrays.asList(resources().getStringArray(R.array.intruderSelfieKeys));
        int index = keys.indexOf(AppPrefs.getString(KEY_PERIOD, DEFAULT_PERIOD));
        return index >= 0 ? index : Math.max(0, keys.indexOf(DEFAULT_PERIOD));
    }

    /** The shown name of the chosen period. */
    @NonNull
    public static String getPeriodName() {
        String[] names = resources().getStringArray(R.array.intruderSelfieNames);
        return names[Math.min(getPeriodIndex(), names.length - 1)];
    }

    /** Stores the period at {@code index} of {@code keys} (the intruderSelfieKeys values). */
    public static void setPeriod(@NonNull List<String> keys, int index) {
        AppPrefs.putString(KEY_PERIOD, keys.get(index));
    }

    /** Stores the period of {@code attempts} wrong attempts. */
    public static void setShotPeriod(int attempts) {
        AppPrefs.putString(KEY_PERIOD, PERIOD_PREFIX + attempts);
    }

    private static android.content.res.Resources resources() {
        Context context = AppPrefs.getContext();
        if (context == null) {
            throw new IllegalStateException("AppPrefs.initialize was not called");
        }
        return context.getResources();
    }
}
