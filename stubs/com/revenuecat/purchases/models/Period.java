// Stand-in for RevenueCat's Purchases SDK (com.revenuecat.purchases): a subscription period.
package com.revenuecat.purchases.models;

import androidx.annotation.NonNull;

public final class Period {
    public enum Unit {
        DAY, WEEK, MONTH, YEAR, UNKNOWN
    }

    private final int value;
    private final Unit unit;
    private final String iso8601;

    public Period(int value, @NonNull Unit unit, @NonNull String iso8601) {
        this.value = value;
        this.unit = unit;
        this.iso8601 = iso8601;
    }

    /** How many units, e.g. 3 for three months. */
    public int getValue() {
        return value;
    }

    @NonNull
    public Unit getUnit() {
        return unit;
    }

    /** ISO 8601 duration, e.g. "P3M". */
    @NonNull
    public String getIso8601() {
        return iso8601;
    }
}
