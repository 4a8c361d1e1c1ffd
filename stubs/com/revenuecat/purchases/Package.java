// Stand-in for RevenueCat's Purchases SDK (com.revenuecat.purchases): a package (a product as
// an offering sells it).
package com.revenuecat.purchases;

import androidx.annotation.NonNull;

import com.revenuecat.purchases.models.StoreProduct;

public final class Package {
    private final String identifier;
    private final StoreProduct product;

    Package(@NonNull String identifier, @NonNull StoreProduct product) {
        this.identifier = identifier;
        this.product = product;
    }

    @NonNull
    public String getIdentifier() {
        return identifier;
    }

    @NonNull
    public StoreProduct getProduct() {
        return product;
    }
}
