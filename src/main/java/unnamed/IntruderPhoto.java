package unnamed;

import androidx.annotation.Nullable;

import intruders.IntruderItem;

/**
 * One intruder photo of the daily report's intruders card.
 */
public class IntruderPhoto extends IntruderItem {
    public IntruderPhoto(@Nullable String path) {
        super(path);
    }
}
