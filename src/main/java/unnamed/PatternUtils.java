package unnamed;

import androidx.annotation.NonNull;

import com.eldedex.applock.views.LockPatternView;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Converts lock patterns to the text that is stored and compared, and builds sample patterns for
 * previews.
 */
public final class PatternUtils {
    private static final Random RANDOM = new SecureRandom();

    private PatternUtils() {
    }

    /**
     * The pattern as text: one digit per cell, '1' to '9' row by row (top left is '1'), in the
     * order drawn. An empty pattern gives "".
     */
    @NonNull
    public static String patternToString(@NonNull List<LockPatternView.Cell> pattern) {
        StringBuilder sb = new StringBuilder(pattern.size());
        for (LockPatternView.Cell cell : pattern) {
            sb.append((char) ('1' + cell.getRow() * 3 + cell.getColumn()));
        }
        return sb.toString();
    }

    /**
     * A random pattern of {@code size} cells (1 to 9) in which each cell touches the one before it,
     * as a finger would draw it; used by the preview animations.
     */
    @NonNull
    public static List<LockPatternView.Cell> createSamplePattern(int size) {
        int count = Math.max(1, Math.min(9, size));
        while (true) {
            List<LockPatternView.Cell> cells = new ArrayList<>(count);
            boolean[] used = new boolean[9];
            int current = RANDOM.nextInt(9);
            used[current] = true;
            cells.add(LockPatternView.Cell.of(current / 3, current % 3));
            while (cells.size() < count) {
                List<Integer> next = new ArrayList<>(8);
                for (int i = 0; i < 9; i++) {
                    if (!used[i] && Math.abs(i / 3 - current / 3) <= 1 && Math.abs(i % 3 - current % 3) <= 1) {
                        next.add(i);
                    }
                }
                if (next.isEmpty()) break;
                current = next.get(RANDOM.nextInt(next.size()));
                used[current] = true;
                cells.add(LockPatternView.Cell.of(current / 3, current % 3));
            }
            // A walk can run into a corner early; try again until it has the full length.
            if (cells.size() == count) return cells;
        }
    }
}
