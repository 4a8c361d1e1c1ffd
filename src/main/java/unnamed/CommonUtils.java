package unnamed;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.syvano.core.LifecycleCallbacks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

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

    /** The value, or {@code fallback} when it is null. */
    public static <T> T orDefault(@Nullable T value, T fallback) {
        return value != null ? value : fallback;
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

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    private static final ExecutorService BACKGROUND =
            Executors.newCachedThreadPool(runnable -> {
                Thread thread = new Thread(runnable, "AppLocker-background");
                thread.setDaemon(true);
                return thread;
            });

    /** Runs {@code task} on a background thread; several tasks may run at the same time. */
    public static void runInBackground(@NonNull Runnable task) {
        BACKGROUND.execute(task);
    }

    /** Runs {@code task} on the main thread after {@code delayMs}; see {@link #removeCallbacks}. */
    public static void runDelayed(long delayMs, @NonNull Runnable task) {
        MAIN_HANDLER.postDelayed(task, delayMs);
    }

    /** Cancels a task given to {@link #runDelayed} that has not run yet. */
    public static void removeCallbacks(@NonNull Runnable task) {
        MAIN_HANDLER.removeCallbacks(task);
    }

    /** Runs {@code task} at once when called on the main thread, otherwise posts it there. */
    public static void runOnMainThread(@NonNull Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            MAIN_HANDLER.post(task);
        }
    }

    /** The intent's action, or "" for a null intent or action. */
    @NonNull
    public static String getAction(@Nullable Intent intent) {
        String action = intent != null ? intent.getAction() : null;
        return action != null ? action : "";
    }

    /** The intent's String extra {@code key}, or "" for a null intent or a missing extra. */
    @NonNull
    public static String getStringExtra(@Nullable Intent intent, @NonNull String key) {
        String value = intent != null ? intent.getStringExtra(key) : null;
        return value != null ? value : "";
    }

    /** Takes every element out of {@code queue}, oldest first, and hands it to {@code action}. */
    public static <T> void drainQueue(@NonNull Queue<T> queue, @NonNull Callback<? super T> action) {
        T item;
        while ((item = queue.poll()) != null) {
            action.call(item);
        }
    }

    /**
     * The first context of type {@code type} in the wrapper chain of {@code context}, starting
     * with the context itself, or null.
     */
    @Nullable
    public static <T> T findContext(@Nullable Context context, @NonNull Class<T> type) {
        Context current = context;
        while (current != null) {
            if (type.isInstance(current)) {
                return type.cast(current);
            }
            if (!(current instanceof ContextWrapper)) {
                return null;
            }
            Context base = ((ContextWrapper) current).getBaseContext();
            if (base == current) {
                return null;
            }
            current = base;
        }
        return null;
    }

    /** Whether two stored pattern strings are the same pattern (null never matches). */
    public static boolean isSamePattern(@Nullable String first, @Nullable String second) {
        return first != null && first.equals(second);
    }

    /** Answers yes or no for one value. */
    public interface Predicate<T> {
        boolean test(T value);
    }

    /**
     * An event for the lifecycle callbacks of a base fragment: the fragment's
     * dispatchLifecycleEvent hands it each registered callback.
     */
    @SuppressWarnings("rawtypes")
    public interface FragmentEvent extends Callback<LifecycleCallbacks> {
    }

    /** A key that tells view instances apart, for remembering which views were handled. */
    @NonNull
    public static String viewKey(@NonNull View view) {
        return view.getClass().getName() + '@' + Integer.toHexString(System.identityHashCode(view));
    }

    /**
     * Like forEach over a snapshot, but an exception thrown for one item is logged and the
     * remaining items are still handed to the action.
     */
    public static <T> void forEachSafe(@Nullable Collection<T> items, @NonNull Callback<? super T> action) {
        if (items == null || items.isEmpty()) return;
        for (T item : new ArrayList<>(items)) {
            try {
                action.call(item);
            } catch (RuntimeException e) {
                Log.e("CommonUtils", "callback failed for " + item, e);
            }
        }
    }

    /** Like forEach over a snapshot, from the last item to the first. */
    public static <T> void forEachReversed(@Nullable List<T> items, @NonNull Callback<? super T> action) {
        if (items == null || items.isEmpty()) return;
        List<T> snapshot = new ArrayList<>(items);
        for (int i = snapshot.size() - 1; i >= 0; i--) {
            action.call(snapshot.get(i));
        }
    }

    /** Runs the task; an exception it throws is logged instead of passed on. */
    public static void runSafely(@NonNull Runnable task) {
        try {
            task.run();
        } catch (RuntimeException e) {
            Log.e("CommonUtils", "task failed", e);
        }
    }

    /** True when the predicate holds for at least one item of a snapshot of the collection. */
    public static <T> boolean anyMatch(@Nullable Collection<T> items, @NonNull Predicate<? super T> predicate) {
        if (items == null || items.isEmpty()) return false;
        for (T item : new ArrayList<>(items)) {
            if (predicate.test(item)) return true;
        }
        return false;
    }

    /** Hands each item that is an instance of type to the action. */
    public static <T> void forEachOfType(@Nullable Collection<?> items, @NonNull Class<T> type,
                                         @NonNull Callback<? super T> action) {
        if (items == null || items.isEmpty()) return;
        for (Object item : new ArrayList<>(items)) {
            if (type.isInstance(item)) action.call(type.cast(item));
        }
    }

    /**
     * Offers the event to each item that is an instance of type, in order, until one consumes it
     * (the handler returns true). Returns whether one did.
     */
    public static <T> boolean consumeByType(@Nullable Collection<?> items, @NonNull Class<T> type,
                                            @NonNull Predicate<? super T> handler) {
        if (items == null || items.isEmpty()) return false;
        for (Object item : new ArrayList<>(items)) {
            if (type.isInstance(item) && handler.test(type.cast(item))) return true;
        }
        return false;
    }

    /** The value cast to type, or null when it is null or of another type. */
    @Nullable
    public static <T> T castOrNull(@Nullable Object value, @NonNull Class<T> type) {
        return type.isInstance(value) ? type.cast(value) : null;
    }

    /** Runs the action with the value when it is an instance of the type. */
    public static <T> void ifInstance(@Nullable Object value, @NonNull Class<T> type, @NonNull Callback<? super T> action) {
        if (type.isInstance(value)) {
            action.call(type.cast(value));
        }
    }

    /** True when both strings are set (not null or empty) and equal. */
    public static boolean matches(@Nullable String value, @Nullable String other) {
        return value != null && !value.isEmpty() && value.equals(other);
    }

    /** Removes from the list every item the predicate does not accept. */
    public static <T> void filter(@NonNull List<T> items, @NonNull Predicate<? super T> keep) {
        Iterator<T> iterator = items.iterator();
        while (iterator.hasNext()) {
            if (!keep.test(iterator.next())) {
                iterator.remove();
            }
        }
    }

    // ---- Lock service -----------------------------------------------------------------

    /** A set of the given strings (null entries are left out). */
    @NonNull
    public static Set<String> toSet(@Nullable String[] values) {
        Set<String> set = new HashSet<>();
        if (values != null) {
            for (String value : values) {
                if (value != null) {
                    set.add(value);
                }
            }
        }
        return Collections.unmodifiableSet(set);
    }

    /**
     * Runs {@code task} on the main thread and waits until it has run (at once when called there).
     * An exception of the task is thrown again to the caller.
     */
    public static void runOnMainSync(@NonNull Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
            return;
        }
        FutureTask<Void> future = new FutureTask<>(task, null);
        MAIN_HANDLER.post(future);
        try {
            future.get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new IllegalStateException(cause);
        }
    }

    // ---- App list ----------------------------------------------------------------------

    /** The value the task makes, or {@code fallback} when the task throws. */
    public static <T> T callSafely(T fallback, @NonNull Factory<? extends T> task) {
        try {
            return task.create();
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /** Removes from the list every item the predicate accepts (the opposite of {@link #filter}). */
    public static <T> void removeIf(@NonNull List<T> items, @NonNull Predicate<? super T> remove) {
        Iterator<T> iterator = items.iterator();
        while (iterator.hasNext()) {
            if (remove.test(iterator.next())) {
                iterator.remove();
            }
        }
    }

    /** Turns one value into another (see map, associateBy). */
    public interface Mapper<T, R> {
        R map(T item);
    }

    /** Replaces each item of the list, in place, by {@code mapper}'s result for it. */
    public static <T> void transformAll(@NonNull List<T> items, @NonNull Mapper<? super T, ? extends T> mapper) {
        for (int i = 0; i < items.size(); i++) {
            items.set(i, mapper.map(items.get(i)));
        }
    }

    /**
     * A new list of {@code mapper}'s results for the items, in their order; with {@code skipNulls}
     * null results are left out. A null collection gives an empty list.
     */
    @NonNull
    public static <T, R> List<R> map(@Nullable Collection<T> items, boolean skipNulls, @NonNull Mapper<? super T, ? extends R> mapper) {
        List<R> result = new ArrayList<>();
        if (items != null) {
            for (T item : items) {
                R value = mapper.map(item);
                if (value != null || !skipNulls) result.add(value);
            }
        }
        return result;
    }

    /** The items by the key {@code keyOf} gives each, in their order; a later item with the same key wins. */
    @NonNull
    public static <K, T> Map<K, T> associateBy(@Nullable Collection<T> items, @NonNull Mapper<? super T, ? extends K> keyOf) {
        Map<K, T> result = new LinkedHashMap<>();
        if (items != null) {
            for (T item : items) result.put(keyOf.map(item), item);
        }
        return result;
    }

    /** Posts {@code task} to the main thread; an exception it throws there is logged (see runSafely). */
    public static void postSafely(@NonNull Runnable task) {
        MAIN_HANDLER.post(() -> runSafely(task));
    }

    /** Tells whether two values belong together (e.g. are duplicates). */
    public interface PairPredicate<T> {
        boolean same(T first, T second);
    }

    /** True in a debuggable build (android:debuggable); the release app is not one. */
    public static boolean isDebugBuild() {
        return DebugFlags.DEBUG;
    }

    /** True on the main (UI) thread. */
    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** True in the app's main process (the one named like the package). */
    public static boolean isMainProcess(@NonNull Context context) {
        String processName = null;
        if (Build.VERSION.SDK_INT >= 28) {
            processName = Application.getProcessName();
        } else {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
            if (processes != null) {
                int pid = Process.myPid();
                for (ActivityManager.RunningAppProcessInfo info : processes) {
                    if (info.pid == pid) processName = info.processName;
                }
            }
        }
        return processName == null || processName.equals(context.getPackageName());
    }

    /** True when the app's manifest declares the content provider class (e.g. an initializer). */
    public static boolean isInitializerDeclared(@NonNull Context context, @NonNull Class<?> providerClass) {
        try {
            context.getPackageManager().getProviderInfo(
                    new ComponentName(context, providerClass), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** String.format with a fixed locale, for log text. */
    public static String format(@NonNull String format, Object... args) {
        return String.format(Locale.US, format, args);
    }

    /** Adds the mapped items to {@code into} (nulls included). */
    public static <T, R> void mapInto(@Nullable Collection<T> items, @NonNull Collection<? super R> into,
                                      @NonNull Mapper<? super T, ? extends R> mapper) {
        if (items == null) return;
        for (T item : items) into.add(mapper.map(item));
    }

    /** Adds the mapped items to {@code into}, leaving out nulls. */
    public static <T, R> void addAllMapped(@NonNull Collection<? super R> into, @Nullable Collection<T> items,
                                           @NonNull Mapper<? super T, ? extends R> mapper) {
        if (items == null) return;
        for (T item : items) {
            R mapped = mapper.map(item);
            if (mapped != null) into.add(mapped);
        }
    }

    /** Removes every item that the predicate pairs with an earlier item; the first of each group stays. */
    public static <T> void removeDuplicates(@NonNull Collection<T> items, @NonNull PairPredicate<? super T> same) {
        List<T> kept = new ArrayList<>();
        Iterator<T> it = items.iterator();
        while (it.hasNext()) {
            T item = it.next();
            boolean duplicate = false;
            for (T k : kept) {
                if (same.same(k, item)) {
                    duplicate = true;
                    break;
                }
            }
            if (duplicate) it.remove();
            else kept.add(item);
        }
    }

    /** Runs the task on this thread when it is a background thread, else on a background thread. */
    public static void runOffMainThread(@NonNull Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            BACKGROUND.execute(task);
        } else {
            task.run();
        }
    }
}
