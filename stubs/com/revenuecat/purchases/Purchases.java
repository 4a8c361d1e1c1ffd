// Stand-in for RevenueCat's Purchases SDK (com.revenuecat.purchases): no store or server is
// reached; the customer never has an active entitlement, so the app stays unpaid.
package com.revenuecat.purchases;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback;

import java.util.Collections;

public final class Purchases {
    private static volatile Purchases sharedInstance;

    private final PurchasesConfiguration configuration;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private Purchases(PurchasesConfiguration configuration) {
        this.configuration = configuration;
    }

    @NonNull
    public static synchronized Purchases configure(@NonNull PurchasesConfiguration configuration) {
        sharedInstance = new Purchases(configuration);
        return sharedInstance;
    }

    public static boolean isConfigured() {
        return sharedInstance != null;
    }

    @NonNull
    public static Purchases getSharedInstance() {
        Purchases instance = sharedInstance;
        if (instance == null) {
            throw new IllegalStateException("There is no singleton instance. Make sure you configure Purchases before trying to get the default instance.");
        }
        return instance;
    }

    /** Answers on the main thread with a customer who has no entitlements. */
    public void getCustomerInfo(@NonNull ReceiveCustomerInfoCallback callback) {
        CustomerInfo info = new CustomerInfo(new EntitlementInfos(Collections.emptyMap()));
        mainHandler.post(() -> callback.onReceived(info));
    }

    /** No store is reached: answers on the main thread with a store problem. */
    public void getOfferings(@NonNull com.revenuecat.purchases.interfaces.ReceiveOfferingsCallback callback) {
        PurchasesError error = new PurchasesError(PurchasesErrorCode.StoreProblemError, "no store in this build");
        mainHandler.post(() -> callback.onError(error));
    }

    /** No store is reached: nothing is bought; answers on the main thread with a store problem. */
    public void purchasePackage(@NonNull android.app.Activity activity, @NonNull Package packageToPurchase,
                                @NonNull com.revenuecat.purchases.interfaces.PurchaseCallback callback) {
        PurchasesError error = new PurchasesError(PurchasesErrorCode.StoreProblemError, "no store in this build");
        mainHandler.post(() -> callback.onError(error, false));
    }
}
