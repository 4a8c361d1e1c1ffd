// Stand-in for RevenueCat's Purchases SDK (com.revenuecat.purchases): a finished store
// purchase; the stand-in never completes one.
package com.revenuecat.purchases.models;

import androidx.annotation.NonNull;

import java.util.List;

public final class StoreTransaction {
    private final List<String> productIds;

    StoreTransaction(@NonNull List<String> productIds) {
        this.productIds = productIds;
    }

    @NonNull
    public List<String> getProductIds() {
        return productIds;
    }
}
