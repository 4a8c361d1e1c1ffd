package unnamed;

import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

/**
 * Shows a PIN field's text as dots except its last character, e.g. "1234" as "•••4", so the
 * digit just typed stays readable. The masked text follows the field's text as it changes.
 */
public class RevealLastCharTransformation implements TransformationMethod {
    private static final char MASK = '\u2022';

    /**
     * @param field the field this transformation is set on; the masking itself only reads the
     *              text handed to {@link #getTransformation}.
     */
    public RevealLastCharTransformation(@NonNull TextView field) {
    }

    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        return source == null ? null : new MaskedText(source);
    }

    @Override
    public void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction,
                               Rect previouslyFocusedRect) {
        // The masking is the same with or without focus, so there is nothing to update.
    }

    /** Live view of the source text with every character but the last replaced by the mask. */
    private static final class MaskedText implements CharSequence {
        private final CharSequence source;

        MaskedText(CharSequence source) {
            this.source = source;
        }

        @Override
        public int length() {
            return source.length();
        }

        @Override
        public char charAt(int index) {
            return index == source.length() - 1 ? source.charAt(index) : MASK;
        }

        @Override
        public CharSequence subSequence(int start, int end) {
            StringBuilder builder = new StringBuilder(end - start);
            for (int i = start; i < end; i++) {
                builder.append(charAt(i));
            }
            return builder.toString();
        }

        @NonNull
        @Override
        public String toString() {
            return subSequence(0, length()).toString();
        }
    }
}
