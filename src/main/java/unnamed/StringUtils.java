package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Locale;

/**
 * Text helpers for rows that show a name.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * The first letters of the first two words, upper case ("Google Maps" gives "GM", "Chrome"
     * gives "C"); "?" for a missing name.
     */
    @NonNull
    public static String initialsOf(@Nullable String name) {
        StringBuilder initials = new StringBuilder();
        if (name != null) {
            for (String word : name.trim().split("\\s+")) {
                if (!word.isEmpty()) {
                    initials.appendCodePoint(word.codePointAt(0));
                }
                if (initials.codePointCount(0, initials.length()) == 2) {
                    break;
                }
            }
        }
        return initials.length() == 0 ? "?" : initials.toString().toUpperCase(Locale.getDefault());
    }
}
