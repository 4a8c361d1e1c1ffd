// Stand-in for RevenueCat's Purchases SDK (com.revenuecat.purchases): a product's price.
package com.revenuecat.purchases.models;

import androidx.annotation.NonNull;

public final class Price {
    private final String formatted;
    private final long amountMicros;
    private final String currencyCode;

    public Price(@NonNull String formatted, long amountMicros, @NonNull String currencyCode) {
        this.formatted = formatted;
        this.amountMicros = amountMicros;
        this.currencyCode = currencyCode;
    }

    /** The price as the store shows it, e.g. "$2.99". */
    @NonNull
    public String getFormatted() {
        return formatted;
    }

    /** The price in millionths of the currency unit. */
    public long getAmountMicros() {
        return amountMicros;
    }

    /** ISO 4217 code, e.g. "USD". */
    @NonNull
    public String getCurrencyCode() {
        return currencyCode;
    }
}
