package com.eldedex.applock.utils;

import androidx.annotation.NonNull;

import java.text.NumberFormat;

/**
 * Formats of the numbers the result and suggestion screens show, in the user's locale. Both take a
 * fraction from 0 to 1.
 */
public final class NumberFormats {
    private NumberFormats() {
    }

    /** A fraction as a percentage with its sign, e.g. 0.75 gives "75%". */
    @NonNull
    public static NumberFormat getPercentFormat() {
        NumberFormat format = NumberFormat.getPercentInstance();
        format.setMaximumFractionDigits(0);
        return format;
    }

    /** A fraction as a whole number of percent without the sign, e.g. 0.75 gives "75". */
    @NonNull
    public static NumberFormat getNumberFormat() {
        return new NumberFormat() {
            private final NumberFormat integer = NumberFormat.getIntegerInstance();

            @Override
            public StringBuffer format(double number, StringBuffer toAppendTo, java.text.FieldPosition pos) {
                return integer.format(Math.round(number * 100d), toAppendTo, pos);
            }

            @Override
            public StringBuffer format(long number, StringBuffer toAppendTo, java.text.FieldPosition pos) {
                return integer.format(number * 100L, toAppendTo, pos);
            }

            @Override
            public Number parse(String source, java.text.ParsePosition parsePosition) {
                Number parsed = integer.parse(source, parsePosition);
                return parsed != null ? parsed.doubleValue() / 100d : null;
            }
        };
    }
}
