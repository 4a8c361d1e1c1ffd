package unnamed;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.CharacterStyle;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

/**
 * Text with styled parts: the parts (found by their own strings) get the spans.
 */
public final class TextFormatter {
    private TextFormatter() {
    }

    /**
     * The string {@code text} with every span applied to each of the {@code parts} strings where
     * they occur in it (first occurrence). A part that does not occur is skipped.
     */
    @NonNull
    public static Spannable format(@NonNull Context context, @StringRes int text, @NonNull int[] parts,
                                   @NonNull Object... spans) {
        String full = context.getString(text);
        SpannableString result = new SpannableString(full);
        boolean firstPart = true;
        for (int part : parts) {
            String piece = context.getString(part);
            int start = full.indexOf(piece);
            if (start < 0) {
                continue;
            }
            for (Object span : spans) {
                // A span object can mark one range only; later parts get a copy that draws the
                // same (a copy of a clickable span draws but does not click).
                Object applied = firstPart || !(span instanceof CharacterStyle)
                        ? span : CharacterStyle.wrap((CharacterStyle) span);
                result.setSpan(applied, start, start + piece.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            firstPart = false;
        }
        return result;
    }
}
