// Stand-in for RevenueCat's Purchases SDK (com.revenuecat.purchases): error codes.
package com.revenuecat.purchases;

import androidx.annotation.NonNull;

public enum PurchasesErrorCode {
    UnknownError("Unknown error."),
    PurchaseCancelledError("Purchase was cancelled."),
    StoreProblemError("There was a problem with the store."),
    PurchaseNotAllowedError("The device or user is not allowed to make the purchase."),
    NetworkError("Error performing request."),
    ConfigurationError("There is an issue with your configuration.");

    private final String description;

    PurchasesErrorCode(String description) {
        this.description = description;
    }

    @NonNull
    public String getDescription() {
        return description;
    }
}
