package unnamed;

import androidx.annotation.Nullable;

/**
 * One intruder photo of the daily report's intruders card.
 */
public class IntruderPhoto {
    @Nullable
    private final String path;

    public IntruderPhoto(@Nullable String path) {
        this.path = path;
    }

    /** The photo file's path. */
    @Nullable
    public String getPath() {
        return path;
    }
}
