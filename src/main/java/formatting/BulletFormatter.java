package formatting;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BulletSpan;

import androidx.annotation.NonNull;

import java.util.List;

/** Joins string resources into one text, a bulleted line each. */
public final class BulletFormatter {
    private static final int GAP_WIDTH_PX = 24;

    private BulletFormatter() {
    }

    @NonNull
    public static CharSequence format(@NonNull List<Integer> lines, @NonNull Context context) {
        SpannableStringBuilder text = new SpannableStringBuilder();
        for (int i = 0; i < lines.size(); i++) {
            int start = text.length();
            text.append(context.getText(lines.get(i)));
            if (i < lines.size() - 1) {
                text.append('\n');
            }
            text.setSpan(new BulletSpan(GAP_WIDTH_PX), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }
}
