package unnamed;

import androidx.annotation.Nullable;

/**
 * Helpers for plain arrays.
 */
public final class ArrayUtils {
    private ArrayUtils() {
    }

    /** Whether the array holds an element equal to {@code value} (null matches null). */
    public static <T> boolean contains(@Nullable T[] array, @Nullable Object value) {
        if (array == null) {
            return false;
        }
        for (T element : array) {
            if (element == null ? value == null : element.equals(value)) {
                return true;
            }
        }
        return false;
    }
}
