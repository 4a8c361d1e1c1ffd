// Stand-in for RevenueCat's Purchases SDK (com.revenuecat.purchases): one entitlement of a
// customer (the stand-in never creates an active one).
package com.revenuecat.purchases;

import androidx.annotation.NonNull;

public final class EntitlementInfo {
    private final String identifier;
    private final boolean active;

    EntitlementInfo(@NonNull String identifier, boolean active) {
        this.identifier = identifier;
        this.active = active;
    }

    @NonNull
    public String getIdentifier() {
        return identifier;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * When the store first failed to renew this entitlement, or null while payments work. The
     * stand-in's entitlements never have billing issues.
     */
    @androidx.annotation.Nullable
    public java.util.Date getBillingIssueDetectedAt() {
        return null;
    }
}
