package common;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.text.Normalizer;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * The forms of a search text to look for in app names.
 */
public final class SearchUtils {
    private static final Pattern MARKS = Pattern.compile("\\p{M}+");

    private SearchUtils() {
    }

    /**
     * The text as typed and, when it has accents, the text without them (so "cafe" is also looked
     * for when "café" is typed). An empty text gives no variant.
     */
    @NonNull
    public static Set<String> getSearchVariants(@Nullable Context context, @Nullable String text) {
        Set<String> variants = new LinkedHashSet<>();
        if (text == null || text.trim().isEmpty()) {
            return variants;
        }
        variants.add(text);
        String plain = MARKS.matcher(Normalizer.normalize(text, Normalizer.Form.NFD)).replaceAll("");
        if (!plain.isEmpty()) {
            variants.add(Normalizer.normalize(plain, Normalizer.Form.NFC));
        }
        return variants;
    }
}
