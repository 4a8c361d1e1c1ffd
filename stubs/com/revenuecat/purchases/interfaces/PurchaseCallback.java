// Stand-in for RevenueCat's Purchases SDK (com.revenuecat.purchases): answer to
// purchasePackage.
package com.revenuecat.purchases.interfaces;

import androidx.annotation.NonNull;

import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.models.StoreTransaction;

public interface PurchaseCallback {
    void onCompleted(@NonNull StoreTransaction storeTransaction, @NonNull CustomerInfo customerInfo);

    void onError(@NonNull PurchasesError error, boolean userCancelled);
}
