package unnamed;

import com.applovin.mediation.MaxAdFormat;

/**
 * Banner sizes the app shows.
 */
public enum AdSize {
    /** 320 x 50 banner. */
    BANNER(MaxAdFormat.BANNER),
    /** 300 x 250 banner. */
    MEDIUM_RECTANGLE(MaxAdFormat.MREC);

    public final MaxAdFormat format;

    AdSize(MaxAdFormat format) {
        this.format = format;
    }
}
