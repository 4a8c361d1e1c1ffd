package unnamed;

import androidx.annotation.NonNull;

/**
 * String building for log and error messages.
 */
public final class StringHelper {
    private StringHelper() {
    }

    /** The parts joined without separator; null parts read "null". */
    @NonNull
    public static String concat(Object... parts) {
        StringBuilder builder = new StringBuilder();
        for (Object part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }
}
