// Stand-in for RevenueCat's Purchases SDK (com.revenuecat.purchases): the offerings of the
// app; the stand-in reaches no store, so none are ever made.
package com.revenuecat.purchases;

import androidx.annotation.Nullable;

public final class Offerings {
    @Nullable
    private final Offering current;

    Offerings(@Nullable Offering current) {
        this.current = current;
    }

    /** The offering the app shows now, or null when none is set. */
    @Nullable
    public Offering getCurrent() {
        return current;
    }
}
