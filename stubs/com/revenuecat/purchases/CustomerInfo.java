// Stand-in for RevenueCat's Purchases SDK (com.revenuecat.purchases): what is known of the
// customer; the stand-in's customers have no entitlements.
package com.revenuecat.purchases;

import androidx.annotation.NonNull;

public final class CustomerInfo {
    private final EntitlementInfos entitlements;

    CustomerInfo(@NonNull EntitlementInfos entitlements) {
        this.entitlements = entitlements;
    }

    @NonNull
    public EntitlementInfos getEntitlements() {
        return entitlements;
    }
}
