// Stand-in for RevenueCat's Purchases SDK (com.revenuecat.purchases): the error its callbacks
// report.
package com.revenuecat.purchases;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class PurchasesError {
    private final PurchasesErrorCode code;
    private final String underlyingErrorMessage;

    public PurchasesError(@NonNull PurchasesErrorCode code, @Nullable String underlyingErrorMessage) {
        this.code = code;
        this.underlyingErrorMessage = underlyingErrorMessage;
    }

    @NonNull
    public PurchasesErrorCode getCode() {
        return code;
    }

    @NonNull
    public String getMessage() {
        return code.getDescription();
    }

    @Nullable
    public String getUnderlyingErrorMessage() {
        return underlyingErrorMessage;
    }

    @NonNull
    @Override
    public String toString() {
        return "PurchasesError(code=" + code + ", underlyingErrorMessage=" + underlyingErrorMessage + ")";
    }
}
