package utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collection;

import unnamed.CommonUtils;

/**
 * The collection helpers of the core fragments, under the name those fragments use; the work is
 * {@link CommonUtils}'.
 */
public final class CollectionUtils {
    private CollectionUtils() {
    }

    /** One lifecycle event, handed to each lifecycle callback of a fragment. */
    public interface FragmentEvent extends CommonUtils.FragmentEvent {
    }

    public static <T> void forEach(@Nullable Collection<T> items, @NonNull CommonUtils.Callback<? super T> action) {
        CommonUtils.forEach(items, action);
    }

    /** As forEach, over a copy, so a callback may remove itself while the event is handed on. */
    public static <T> void forEachSafe(@Nullable Collection<T> items, @NonNull CommonUtils.Callback<? super T> action) {
        CommonUtils.forEachSafe(items, action);
    }

    public static <T> void ifNotNull(@Nullable T value, @NonNull CommonUtils.Callback<? super T> action) {
        CommonUtils.ifNotNull(value, action);
    }

    public static <T> boolean anyMatch(@Nullable Collection<T> items, @NonNull CommonUtils.Predicate<? super T> predicate) {
        return CommonUtils.anyMatch(items, predicate);
    }

    /** The value as the type, or null when it is null or of another type. */
    @Nullable
    public static <T> T safeCast(@Nullable Object value, @NonNull Class<T> type) {
        return CommonUtils.castOrNull(value, type);
    }

    /** The exception as a cause of a new one, so a log shows where it was caught as well as where it was thrown. */
    @NonNull
    public static Throwable wrapException(@NonNull Exception e) {
        return new RuntimeException(e);
    }
}
