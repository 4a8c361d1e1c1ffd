// Stand-in for RevenueCat's Purchases SDK (com.revenuecat.purchases): a store product.
package com.revenuecat.purchases.models;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface StoreProduct {
    /** The store's product id (the SKU). */
    @NonNull
    String getId();

    @NonNull
    Price getPrice();

    /** The subscription period, or null for a one-time product. */
    @Nullable
    Period getPeriod();
}
