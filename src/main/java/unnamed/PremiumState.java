package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.EntitlementInfo;
import com.revenuecat.purchases.Offerings;
import com.revenuecat.purchases.Package;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.PurchasesErrorCode;
import com.revenuecat.purchases.interfaces.PurchaseCallback;
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback;
import com.revenuecat.purchases.interfaces.ReceiveOfferingsCallback;
import com.revenuecat.purchases.models.StoreTransaction;
import com.syvano.analytics.Analytics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The user's premium state as billing reports it. The state starts unpaid and changes only when
 * billing answers: premium while the customer has an active entitlement. Listeners hear billing
 * and premium events on the main thread. {@link #INSTANCE} and {@link #instance} are the same
 * object.
 */
public final class PremiumState {
    public static final PremiumState INSTANCE = new PremiumState();
    /** The same object as {@link #INSTANCE}. */
    public static final PremiumState instance = INSTANCE;

    private final List<PurchaseListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean premium = false;
    private volatile boolean checkPending = false;

    private PremiumState() {
    }

    /** True while billing reports an active entitlement. */
    public boolean isPremium() {
        return premium;
    }

    /** True while a billing check is running and its answer is not in yet. */
    public boolean isSubscriptionCheckPending() {
        return checkPending;
    }

    /** Adds the listener once; adding it again has no effect. */
    public void addListener(@NonNull PurchaseListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(@NonNull PurchaseListener listener) {
        listeners.remove(listener);
    }

    /**
     * Asks billing for the customer's entitlements. Without a configured billing client the user
     * stays unpaid and listeners get a configuration error. One check runs at a time.
     */
    public void refresh() {
        synchronized (this) {
            if (checkPending) return;
            checkPending = true;
        }
        if (!Purchases.isConfigured()) {
            checkPending = false;
            runAfterCheck();
            PurchasesError error = new PurchasesError(
                    PurchasesErrorCode.ConfigurationError, "billing is not configured");
            notifyListeners(l -> l.onPurchaseError(error));
            return;
        }
        Purchases.getSharedInstance().getCustomerInfo(new ReceiveCustomerInfoCallback() {
            @Override
            public void onReceived(@NonNull CustomerInfo customerInfo) {
                checkPending = false;
                runAfterCheck();
                apply(customerInfo);
            }

            @Override
            public void onError(@NonNull PurchasesError error) {
                checkPending = false;
                runAfterCheck();
                notifyListeners(l -> l.onPurchaseError(error));
            }
        });
    }

    private void apply(CustomerInfo customerInfo) {
        applyAccount(customerInfo);
        Collection<EntitlementInfo> active = new ArrayList<>(customerInfo.getEntitlements().getActive().values());
        activeEntitlements = new HashSet<>(customerInfo.getEntitlements().getActive().keySet());
        boolean nowPremium = !active.isEmpty();
        boolean changed = nowPremium != premium;
        premium = nowPremium;
        notifyListeners(PurchaseListener::onBillingReady);
        for (EntitlementInfo entitlement : active) {
            notifyListeners(l -> l.onEntitlementChanged(entitlement));
        }
        if (changed) notifyListeners(PurchaseListener::onPremiumStateChanged);
    }

    /** Hands the event to every listener on the main thread. */
    private void notifyListeners(CommonUtils.Callback<PurchaseListener> event) {
        Runnable dispatch = () -> {
            for (PurchaseListener listener : listeners) event.call(listener);
        };
        if (Looper.myLooper() == Looper.getMainLooper()) dispatch.run();
        else mainHandler.post(dispatch);
    }

    // ---- Subscription state (main screen, paywalls) ------------------------------------------
    private volatile AccountStatus accountState = AccountStatus.NONE;
    /** Whether billing has ever reported an entitlement of this customer (active or not). */
    private volatile boolean everEntitled = false;

    /** Whether the user has a subscription in any state (active, grace period, on hold). */
    public boolean isPurchased() {
        return accountState != AccountStatus.NONE;
    }

    /** The subscription's state as billing last reported it. */
    @NonNull
    public AccountStatus getAccountState() {
        return accountState;
    }

    /**
     * Whether the user has had the trial (or any subscription) before: null while the first
     * billing check is running, then true once billing has reported any entitlement.
     */
    public Boolean hasUsedTrial() {
        return checkPending ? null : Boolean.valueOf(everEntitled);
    }

    /** Tells the listeners that ad consent was settled, so screens may set up their ads. */
    public void notifyAdsConsentReady() {
        this.notifyListeners(PurchaseListener::onAdsConsentReady);
    }

    /**
     * Reads the subscription state from billing's answer: active (grace period while a billing
     * issue is open), on hold (inactive with a billing issue) or none. Listeners hear when the
     * state turns to grace period or hold.
     */
    private void applyAccount(CustomerInfo customerInfo) {
        AccountStatus state = AccountStatus.NONE;
        for (EntitlementInfo entitlement : customerInfo.getEntitlements().getAll().values()) {
            everEntitled = true;
            boolean billingIssue = entitlement.getBillingIssueDetectedAt() != null;
            if (entitlement.isActive()) {
                state = billingIssue ? AccountStatus.GRACE_PERIOD : AccountStatus.ACTIVE;
                break;
            } else if (billingIssue) {
                state = AccountStatus.ACCOUNT_HOLD;
            }
        }
        AccountStatus previous = accountState;
        accountState = state;
        if (state != previous && state == AccountStatus.GRACE_PERIOD) {
            this.notifyListeners(PurchaseListener::onGracePeriodRequested);
        } else if (state != previous && state == AccountStatus.ACCOUNT_HOLD) {
            this.notifyListeners(PurchaseListener::onAccountHoldRequested);
        }
    }

    // ---- Products and purchases (premium screens) --------------------------------------------

    /** A condition checked when deferred work is about to run. */
    public interface Condition {
        boolean holds();
    }

    /** Where the current purchase started (for analytics), e.g. "lock_count_popup". */
    private static volatile String purchaseSource = "";
    private volatile boolean purchaseFlowActive = false;
    /** The packages of the current offering by product id, once loaded. */
    private volatile Map<String, Package> packages;
    private final List<Runnable> afterCheck = new CopyOnWriteArrayList<>();

    public static void setPurchaseSource(@NonNull String source) {
        purchaseSource = source;
    }

    /** Whether the user has a running subscription (active or in its grace period). */
    public boolean isSubscribed() {
        return accountState == AccountStatus.ACTIVE || accountState == AccountStatus.GRACE_PERIOD;
    }

    /** True from the start of a purchase until the store has answered it. */
    public boolean isPurchaseFlowActive() {
        return purchaseFlowActive;
    }

    /** Loads the products in advance, so the premium screens show prices at once. */
    public void preloadProducts() {
        PremiumState.INSTANCE.fetchPackages(error -> kotlin.Unit.INSTANCE, loaded -> kotlin.Unit.INSTANCE);
    }

    /**
     * The current offering's packages by product id, on the main thread; an error when billing
     * is not set up or the store can't be reached.
     */
    public void fetchPackages(@NonNull kotlin.jvm.functions.Function1<PurchasesError, kotlin.Unit> onError,
                              @NonNull kotlin.jvm.functions.Function1<Map<String, Package>, kotlin.Unit> onResult) {
        Map<String, Package> cached = packages;
        if (cached != null) {
            mainHandler.post(() -> onResult.invoke(cached));
            return;
        }
        if (!Purchases.isConfigured()) {
            PurchasesError error = new PurchasesError(
                    PurchasesErrorCode.ConfigurationError, "billing is not configured");
            mainHandler.post(() -> onError.invoke(error));
            return;
        }
        Purchases.getSharedInstance().getOfferings(new ReceiveOfferingsCallback() {
            @Override public void onReceived(@NonNull Offerings offerings) {
                Map<String, Package> byId = new LinkedHashMap<>();
                if (offerings.getCurrent() != null) {
                    for (Package p : offerings.getCurrent().getAvailablePackages()) {
                        byId.put(p.getProduct().getId(), p);
                    }
                }
                packages = byId;
                onResult.invoke(byId);
            }

            @Override public void onError(@NonNull PurchasesError error) {
                onError.invoke(error);
            }
        });
    }

    /** The package of one subscription, on the main thread; an error when it is not on sale. */
    public void fetchPackage(@NonNull SkuType sku,
                             @NonNull kotlin.jvm.functions.Function1<PurchasesError, kotlin.Unit> onError,
                             @NonNull kotlin.jvm.functions.Function1<Package, kotlin.Unit> onResult) {
        PremiumState.INSTANCE.fetchPackages(onError, byId -> {
            Package p = byId.get(sku.getSku());
            if (p == null) {
                onError.invoke(new PurchasesError(PurchasesErrorCode.StoreProblemError,
                        "product not on sale: " + sku.getSku()));
            } else {
                onResult.invoke(p);
            }
            return kotlin.Unit.INSTANCE;
        });
    }

    /**
     * Buys the subscription through the store: {@code onError} hears a failed or cancelled
     * purchase, {@code onSuccess} a completed one (the premium state is updated first), and
     * {@code onFinished} runs after a success.
     */
    public void purchase(@NonNull Activity activity, @NonNull String sku,
                         @NonNull kotlin.jvm.functions.Function1<PurchasesError, kotlin.Unit> onError,
                         @NonNull kotlin.jvm.functions.Function0<kotlin.Unit> onSuccess,
                         @NonNull kotlin.jvm.functions.Function0<kotlin.Unit> onFinished) {
        purchaseFlowActive = true;
        Analytics.event(activity, "purchase_start")
                .param("sku", sku).param("source", purchaseSource).send();
        PremiumState.INSTANCE.fetchPackages(error -> {
            purchaseFlowActive = false;
            return onError.invoke(error);
        }, byId -> {
            Package p = byId.get(sku);
            if (p == null) {
                purchaseFlowActive = false;
                return onError.invoke(new PurchasesError(PurchasesErrorCode.StoreProblemError,
                        "product not on sale: " + sku));
            }
            Purchases.getSharedInstance().purchasePackage(activity, p, new PurchaseCallback() {
                @Override public void onCompleted(@NonNull StoreTransaction transaction,
                                                  @NonNull CustomerInfo customerInfo) {
                    purchaseFlowActive = false;
                    PremiumState.this.apply(customerInfo);
                    onSuccess.invoke();
                    onFinished.invoke();
                }

                @Override public void onError(@NonNull PurchasesError error, boolean userCancelled) {
                    purchaseFlowActive = false;
                    onError.invoke(error);
                }
            });
            return kotlin.Unit.INSTANCE;
        });
    }

    /**
     * Runs the action once no billing check is pending (at once when none is), provided the
     * condition still holds then.
     */
    public void runWhen(@NonNull Runnable action, @NonNull Condition condition) {
        Runnable guarded = () -> {
            if (condition.holds()) {
                action.run();
            }
        };
        if (checkPending) {
            afterCheck.add(guarded);
        } else {
            mainHandler.post(guarded);
        }
    }

    /** Runs the work that waited for the billing check. */
    private void runAfterCheck() {
        List<Runnable> waiting = new ArrayList<>(afterCheck);
        afterCheck.clear();
        for (Runnable r : waiting) {
            mainHandler.post(r);
        }
    }

    // ---- The promoted VPN (security tab) ----------------------------------------------------------
    /** Identifier of the entitlement the VPN app's subscription gives on the shared customer account. */
    private static final String VPN_ENTITLEMENT = "vpn";
    /** Identifiers of the entitlements billing reported active at its last answer. */
    private volatile Set<String> activeEntitlements = Collections.emptySet();

    /** Whether billing reports the VPN subscription active for this customer. */
    public boolean isVpnPurchased() {
        return activeEntitlements.contains(VPN_ENTITLEMENT);
    }

    /** Whether the user sees no ads: premium now, or at the last billing answer (AppSettings.shouldShowAds). */
    public boolean isAdFree() {
        return this.isPremium() || AppSettings.isPremiumCached();
    }
}
