package unnamed;

import java.text.DateFormat;
import java.util.Locale;

/**
 * Formats for showing when an intruder record was taken, in the device locale. Each call returns
 * a new instance, since DateFormat is not thread-safe.
 */
public final class DateFormats {

    private DateFormats() {
    }

    /** Date and time, e.g. "Mar 5, 2024, 9:41 PM" in English. */
    public static DateFormat getDateTimeFormat() {
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale.getDefault());
    }

    /** Date only, e.g. "Mar 5, 2024". */
    public static DateFormat getDateFormat() {
        return DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
    }

    /** Time only, e.g. "9:41 PM". */
    public static DateFormat getTimeFormat() {
        return DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());
    }


    /** Date with the weekday, e.g. "Tuesday, March 5, 2024". */
    public static DateFormat getFullDateFormat() {
        return DateFormat.getDateInstance(DateFormat.FULL, Locale.getDefault());
    }
}
