package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Small collection, math and scheduling helpers. The callback types are declared here because
 * java.util.function needs API 24 and the app runs from API 21.
 */
public final class CommonUtils {

    /** Receives one value. */
    public interface Callback<T> {
        void call(T value);
    }

    /** Receives a key and its value. */
    public interface PairCallback<K, V> {
        void call(K key, V value);
    }

    /** Creates a value on demand. */
    public interface Factory<T> {
        T create();
    }

    private CommonUtils() {
    }

    /** True when {@code min <= value <= max}. */
    public static boolean isInRange(float value, float min, float max) {
        return value >= min && value <= max;
    }

    public static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    public static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    /** The value {@code fraction} of the way from {@code start} to {@code end}. */
    public static double lerp(double start, double end, double fraction) {
        return start + (end - start) * fraction;
    }

    /**
     * Inverse of {@link #lerp}: where {@code value} lies between {@code start} (0) and {@code end}
     * (1). An empty range (start == end) gives 0.
     */
    public static double normalize(double start, double end, double value) {
        if (end == start) return 0;
        return (value - start) / (end - start);
    }

    /** A new modifiable list holding the given items in order. */
    @SafeVarargs
    public static <T> List<T> listOf(T... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    /**
     * Calls {@code action} for each item of a snapshot of {@code items}, so the action may add to
     * or remove from the collection. A null collection is skipped.
     */
    public static <T> void forEach(@Nullable Collection<T> items, @NonNull Callback<? super T> action) {
        if (items == null || items.isEmpty()) return;
        for (T item : new ArrayList<>(items)) {
            action.call(item);
        }
    }

    /** Calls {@code action} for each entry of a snapshot of {@code map}. A null map is skipped. */
    public static <K, V> void forEach(@Nullable Map<K, V> map, @NonNull PairCallback<? super K, ? super V> action) {
        if (map == null || map.isEmpty()) return;
        for (Map.Entry<K, V> entry : new ArrayList<>(map.entrySet())) {
            action.call(entry.getKey(), entry.getValue());
        }
    }

    /** The value for {@code key}; when absent (or null) it is created, stored and returned. */
    public static <K, V> V getOrPut(@NonNull Map<K, V> map, K key, @NonNull Factory<? extends V> factory) {
        V value = map.get(key);
        if (value == null) {
            value = factory.create();
            map.put(key, value);
        }
        return value;
    }

    /** Like Map.getOrDefault, which needs API 24. */
    public static <K, V> V getOrDefault(@NonNull Map<K, V> map, K key, V defaultValue) {
        V value = map.get(key);
        return (value != null || map.containsKey(key)) ? value : defaultValue;
    }

    public static <T> void ifNotNull(@Nullable T value, @NonNull Callback<? super T> action) {
        if (value != null) {
            action.call(value);
        }
    }

    /**
     * Runs {@code action} on the main thread at once and then every {@code intervalMs} while
     * the next run still falls before {@code durationMs} has passed; {@code onFinished} then runs
     * when the duration is over. For example 50 and 750 give 15 runs, at 0, 50, ... 700 ms.
     */
    public static void runRepeatedly(long intervalMs, long durationMs, @NonNull Runnable action,
                                     @Nullable Runnable onFinished) {
        final Handler handler = new Handler(Looper.getMainLooper());
        final long endTime = SystemClock.uptimeMillis() + Math.max(0, durationMs);
        handler.post(new Runnable() {
            @Override
            public void run() {
                action.run();
                long now = SystemClock.uptimeMillis();
                if (intervalMs > 0 && now + intervalMs < endTime) {
                    handler.postDelayed(this, intervalMs);
                } else if (onFinished != null) {
                    handler.postAtTime(onFinished, Math.max(now, endTime));
                }
            }
        });
    }
}
