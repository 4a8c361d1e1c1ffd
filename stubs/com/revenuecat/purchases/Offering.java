// Stand-in for RevenueCat's Purchases SDK (com.revenuecat.purchases): one offering (a set of
// packages).
package com.revenuecat.purchases;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.List;

public final class Offering {
    private final List<Package> availablePackages;

    Offering(@NonNull List<Package> availablePackages) {
        this.availablePackages = Collections.unmodifiableList(availablePackages);
    }

    @NonNull
    public List<Package> getAvailablePackages() {
        return availablePackages;
    }
}
