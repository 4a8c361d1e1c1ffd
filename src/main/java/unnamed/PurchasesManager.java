package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.syvano.analytics.Analytics;
import com.syvano.manifest.backupagent.BGNBackupAgent;
import com.syvano.purchases.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The maker library's Play billing manager (Play Billing 4): connects the billing client, reads the
 * store details of the products the paywall sells, reads the owned products, acknowledges new
 * purchases and tells its listeners. A product counts as bought only while billing reports it
 * purchased: with no store to reach (billing unavailable) the answer is "not purchased". Purchases
 * kept by {@link BGNBackupAgent} are brought in step with billing, never counted on their own.
 */
public final class PurchasesManager {
    private static final String TAG = "PurchasesManager";

    /** Set by a worker that is done with the manager (see BGNPendingSubscriptionWorker). */
    public static volatile boolean released = false;
    /** Debug-build toggles of BGNBroadcastProcessor; a release build ignores them. */
    public static volatile boolean manualPremium = false;
    public static volatile boolean ignorePurchases = false;

    private static final Object lock = new Object();
    private static final List<PurchaseStateListener> purchaseListeners = new CopyOnWriteArrayList<>();
    private static final List<ActivityHost> billingListeners = new CopyOnWriteArrayList<>();
    private static final Map<String, SkuDetails> skuDetails = new ConcurrentHashMap<>();
    /** Purchases billing reported purchased, by purchase token. */
    private static final Map<String, Purchase> ownedPurchases = new ConcurrentHashMap<>();
    /** Purchase tokens this process has already handled (a token not in here is a new purchase). */
    private static final Set<String> seenTokens = Collections.synchronizedSet(new HashSet<>());
    /** The target events of the selling screens on show, with how many screens count each. */
    private static final Map<String, Integer> trackedEvents = new LinkedHashMap<>();

    private static volatile PurchaseState state = PurchaseState.UNKNOWN;
    private static Application application;
    private static BillingClient billingClient;
    private static boolean connecting = false;
    private static boolean premiumStateLinked = false;

    private PurchasesManager() {
    }

    // --- products ---

    /** The short subscription the paywall sells. */
    @NonNull
    public static String getMonthlySku() {
        return SkuType.SHORT_SKU.getSku();
    }

    /** The long subscription the paywall sells. */
    @NonNull
    public static String getYearlySku() {
        return SkuType.LONG_SKU.getSku();
    }

    /** The one-time (lifetime) product the paywall sells. */
    @NonNull
    public static String getLifetimeSku() {
        return SkuType.ONETIME.getSku();
    }

    /** The store details of the product, once billing sent them. */
    @Nullable
    public static SkuDetails getSkuDetails(@NonNull String sku) {
        return skuDetails.get(sku);
    }

    @NonNull
    public static String getPrice(@NonNull SkuDetails details) {
        return details.getPrice();
    }

    /** The period as the paywall's switcher shows it, e.g. "YEARLY"; a one-time product is "LIFETIME". */
    @NonNull
    public static String getPeriodDisplayText(@NonNull Context context, @NonNull SkuDetails details) {
        switch (periodOf(details)) {
            case "P1W":
                return context.getString(R.string.com_valsalor_analyticsmodule_display_uppercase_weekly);
            case "P1M":
                return context.getString(R.string.com_valsalor_analyticsmodule_display_uppercase_monthly);
            case "P3M":
                return context.getString(R.string.com_valsalor_analyticsmodule_display_uppercase_quarterly);
            case "P6M":
                return context.getString(R.string.com_valsalor_analyticsmodule_display_uppercase_half_yearly);
            case "P1Y":
                return context.getString(R.string.com_valsalor_analyticsmodule_display_uppercase_yearly);
            default:
                return context.getString(R.string.com_valsalor_analyticsmodule_display_uppercase_lifetime);
        }
    }

    /** The price with its period, e.g. "$4.99 / month"; a one-time product gives its price alone. */
    @NonNull
    public static String getPeriodValueText(@NonNull Context context, @NonNull SkuDetails details) {
        String price = getPrice(details);
        switch (periodOf(details)) {
            case "P1W":
                return context.getString(R.string.com_valsalor_analyticsmodule_price_per_week, price);
            case "P1M":
                return context.getString(R.string.com_valsalor_analyticsmodule_price_per_month, price);
            case "P3M":
                return context.getString(R.string.com_valsalor_analyticsmodule_price_per_quarter, price);
            case "P6M":
                return context.getString(R.string.com_valsalor_analyticsmodule_price_per_half_year, price);
            case "P1Y":
                return context.getString(R.string.com_valsalor_analyticsmodule_price_per_year, price);
            default:
                return price;
        }
    }

    private static String periodOf(SkuDetails details) {
        String period = details.getSubscriptionPeriod();
        return BillingClient.SkuType.SUBS.equals(details.getType()) && period != null ? period : "";
    }

    // --- state ---

    /** True while billing reports one of the products purchased (in a debug build the debug toggles apply first). */
    public static boolean isSubscribed() {
        if (CommonUtils.isDebugBuild()) {
            if (ignorePurchases) return false;
            if (manualPremium) return true;
        }
        return state == PurchaseState.PURCHASED && !ownedPurchases.isEmpty();
    }

    @NonNull
    public static PurchaseState getPurchaseState() {
        return state;
    }

    /** Debug builds only (BGNBroadcastProcessor): sets the state by hand and tells the listeners. */
    public static void setSubscriptionStatus(@NonNull PurchaseState newState) {
        if (!CommonUtils.isDebugBuild()) {
            AppLogger.warn(TAG, "setSubscriptionStatus ignored: not a debug build.");
            return;
        }
        setState(newState);
        for (PurchaseStateListener l : purchaseListeners) l.onPurchasesUpdated();
    }

    // --- listeners ---

    public static void addPurchaseListener(@NonNull PurchaseStateListener listener) {
        if (!purchaseListeners.contains(listener)) purchaseListeners.add(listener);
    }

    /** Removes the listener, or every listener of its class when it asks so. */
    public static void removePurchaseListener(@NonNull PurchaseStateListener listener) {
        if (listener.isRemoveAllInstances()) {
            for (PurchaseStateListener l : purchaseListeners) {
                if (l.getClass() == listener.getClass()) purchaseListeners.remove(l);
            }
        } else {
            purchaseListeners.remove(listener);
        }
    }

    /** A listener whose {@link ActivityHost#shouldInitializeBillingClient} decides whether billing connects. */
    public static void addBillingListener(@NonNull ActivityHost listener) {
        if (!billingListeners.contains(listener)) billingListeners.add(listener);
    }

    public static void removeBillingListener(@NonNull ActivityHost listener) {
        billingListeners.remove(listener);
    }

    public static boolean hasActiveListeners() {
        return !purchaseListeners.isEmpty() || !billingListeners.isEmpty();
    }

    /** A selling screen joins: it hears the manager, and billing starts for it. */
    public static void attach(@NonNull BillingScreenListener screen) {
        addPurchaseListener(screen);
        addBillingListener(screen);
        initialize(screen.getSupportActivity().getApplication());
    }

    // --- connection ---

    /** Billing may start in the app's main process only. */
    public static boolean isInitializationAllowed(@NonNull Context context) {
        return CommonUtils.isMainProcess(context);
    }

    /**
     * Connects billing (unless every billing listener declines) and reads the products and the
     * owned purchases; when connected already, reads them again.
     */
    public static void initialize(@NonNull Application app) {
        BillingClient client;
        synchronized (lock) {
            application = app;
            BGNBackupAgent.init(app);
            linkPremiumState();
            if (!billingListeners.isEmpty() && !CommonUtils.anyMatch(billingListeners, ActivityHost::shouldInitializeBillingClient)) {
                AppLogger.info(TAG, "No listener asks for billing, not connecting.");
                return;
            }
            if (billingClient == null) {
                billingClient = BillingClient.newBuilder(app)
                        .setListener(PurchasesManager::onBuyFlowFinished)
                        .enablePendingPurchases()
                        .build();
            }
            client = billingClient;
            if (client.isReady()) {
                connecting = false;
            } else if (connecting) {
                return;
            } else {
                connecting = true;
            }
        }
        if (client.isReady()) {
            queryProducts(client);
            queryPurchases(client);
            return;
        }
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult result) {
                synchronized (lock) {
                    connecting = false;
                }
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    queryProducts(client);
                    queryPurchases(client);
                } else {
                    onBillingUnreachable(result);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                synchronized (lock) {
                    connecting = false;
                }
                AppLogger.warn(TAG, "Billing service disconnected.");
            }
        });
    }

    /** Closes the billing connection of this process. */
    public static void disconnectBillingClient() {
        BillingClient client;
        synchronized (lock) {
            client = billingClient;
            billingClient = null;
            connecting = false;
        }
        if (client != null) client.endConnection();
    }

    /** Forgets the owned purchases read so far (the next check reads them again). */
    public static void clearPurchaseCache() {
        ownedPurchases.clear();
        state = PurchaseState.UNKNOWN;
    }

    /** Forgets the product details and the tracked screen events. */
    public static void clearAllData() {
        skuDetails.clear();
        synchronized (trackedEvents) {
            trackedEvents.clear();
        }
    }

    /** A selling screen closed: billing ends once no listener is left. */
    public static void release() {
        CommonUtils.runOnMainThread(() -> CommonUtils.postSafely(() -> {
            if (!hasActiveListeners()) disconnectBillingClient();
        }));
    }

    /** The task of the selling screens ended: every listener goes and billing ends. */
    public static void releaseAll() {
        purchaseListeners.clear();
        billingListeners.clear();
        disconnectBillingClient();
    }

    // --- screen events ---

    /** A selling screen shows for this event (e.g. the place it was opened from). */
    public static void startTracking(@Nullable String event) {
        if (event == null || event.isEmpty()) return;
        synchronized (trackedEvents) {
            Integer count = trackedEvents.get(event);
            trackedEvents.put(event, count == null ? 1 : count + 1);
        }
    }

    public static void stopTracking(@Nullable String event) {
        if (event == null || event.isEmpty()) return;
        synchronized (trackedEvents) {
            Integer count = trackedEvents.get(event);
            if (count == null) return;
            if (count <= 1) trackedEvents.remove(event);
            else trackedEvents.put(event, count - 1);
        }
    }

    @NonNull
    public static Set<String> getTrackedEvents() {
        synchronized (trackedEvents) {
            return new HashSet<>(trackedEvents.keySet());
        }
    }

    // --- buying ---

    public static void purchaseMonthly(@NonNull Activity activity) {
        purchase(activity, getMonthlySku());
    }

    public static void purchaseYearly(@NonNull Activity activity) {
        purchase(activity, getYearlySku());
    }

    public static void purchaseLifetime(@NonNull Activity activity) {
        purchase(activity, getLifetimeSku());
    }

    /** Starts the store's buy flow for the product; without a store connection it says so. */
    public static void purchase(@NonNull Activity activity, @NonNull String sku) {
        BillingClient client = billingClient;
        SkuDetails details = skuDetails.get(sku);
        if (client == null || !client.isReady() || details == null) {
            AppLogger.warn(TAG, "Cannot buy " + sku + ": the store is not reachable.");
            ToastUtils.show(activity, R.string.com_valsalor_analyticsmodule_store_unavailable);
            return;
        }
        Analytics.event(activity, "purchase_flow_start").param("sku", sku).send();
        BillingResult result = client.launchBillingFlow(activity,
                BillingFlowParams.newBuilder().setSkuDetails(details).build());
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            for (PurchaseStateListener l : purchaseListeners) {
                l.onError(null, result.getResponseCode(), result.getDebugMessage(), null);
            }
        }
    }

    // --- billing answers ---

    private static void onBillingUnreachable(BillingResult result) {
        AppLogger.warn(TAG, "Billing unavailable: " + result.getResponseCode() + " " + result.getDebugMessage());
        ownedPurchases.clear();
        setState(PurchaseState.NOT_PURCHASED);
        for (PurchaseStateListener l : purchaseListeners) {
            l.onError(null, result.getResponseCode(), result.getDebugMessage(), null);
            l.onPurchasesCheckFinished();
            l.onAllAcknowledgementsFinished();
        }
    }

    private static void queryProducts(BillingClient client) {
        List<SkuDetails> found = Collections.synchronizedList(new ArrayList<>());
        int[] answers = {0};
        com.android.billingclient.api.SkuDetailsResponseListener listener = (result, list) -> {
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                for (SkuDetails d : list) skuDetails.put(d.getSku(), d);
                found.addAll(list);
            } else {
                AppLogger.warn(TAG, "Product details failed: " + result.getResponseCode());
            }
            boolean last;
            synchronized (answers) {
                last = ++answers[0] == 2;
            }
            if (last && !found.isEmpty()) {
                List<SkuDetails> all = new ArrayList<>(found);
                for (PurchaseStateListener l : purchaseListeners) l.onPurchasesReady(all);
            }
        };
        client.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setType(BillingClient.SkuType.SUBS)
                .setSkusList(Arrays.asList(getMonthlySku(), getYearlySku())).build(), listener);
        client.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setType(BillingClient.SkuType.INAPP)
                .setSkusList(Collections.singletonList(getLifetimeSku())).build(), listener);
    }

    private static void queryPurchases(BillingClient client) {
        List<Purchase> all = Collections.synchronizedList(new ArrayList<>());
        int[] answers = {0};
        BillingResult[] failure = {null};
        com.android.billingclient.api.PurchasesResponseListener listener = (result, list) -> {
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                all.addAll(list);
            } else {
                failure[0] = result;
            }
            boolean last;
            synchronized (answers) {
                last = ++answers[0] == 2;
            }
            if (last) {
                if (failure[0] != null) onBillingUnreachable(failure[0]);
                else onPurchasesRead(client, new ArrayList<>(all));
            }
        };
        client.queryPurchasesAsync(BillingClient.SkuType.SUBS, listener);
        client.queryPurchasesAsync(BillingClient.SkuType.INAPP, listener);
    }

    /** The owned products as billing reported them: state, backup, acknowledgements, listeners. */
    private static void onPurchasesRead(BillingClient client, List<Purchase> reported) {
        Set<String> products = new HashSet<>(Arrays.asList(getMonthlySku(), getYearlySku(), getLifetimeSku()));
        List<Purchase> purchased = new ArrayList<>();
        boolean pending = false;
        for (Purchase p : reported) {
            if (Collections.disjoint(p.getSkus(), products)) continue;
            if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) purchased.add(p);
            else if (p.getPurchaseState() == Purchase.PurchaseState.PENDING) pending = true;
        }
        List<Purchase> fresh = new ArrayList<>();
        for (Purchase p : purchased) {
            if (seenTokens.add(p.getPurchaseToken())) fresh.add(p);
        }
        ownedPurchases.clear();
        for (Purchase p : purchased) ownedPurchases.put(p.getPurchaseToken(), p);

        setState(!purchased.isEmpty() ? PurchaseState.PURCHASED : pending ? PurchaseState.PENDING : PurchaseState.NOT_PURCHASED);
        syncBackup(purchased);

        for (PurchaseStateListener l : purchaseListeners) {
            if (!fresh.isEmpty()) l.onNewPurchaseDetected();
            l.onPurchasesUpdated();
            l.onPurchasesCheckFinished();
        }

        List<Purchase> toAcknowledge = new ArrayList<>();
        for (Purchase p : fresh) {
            if (p.isAcknowledged()) {
                onVerified(p);
            } else {
                toAcknowledge.add(p);
            }
        }
        for (PurchaseStateListener l : purchaseListeners) l.onAcknowledgementStarted(toAcknowledge.size());
        if (toAcknowledge.isEmpty()) {
            for (PurchaseStateListener l : purchaseListeners) l.onAllAcknowledgementsFinished();
            return;
        }
        int[] left = {toAcknowledge.size()};
        for (Purchase p : toAcknowledge) {
            client.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(p.getPurchaseToken()).build(), result -> {
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    for (PurchaseStateListener l : purchaseListeners) l.onPurchaseAcknowledged(p);
                    onVerified(p);
                } else {
                    // Not acknowledged: the store refunds it after a while, so it is not confirmed.
                    ownedPurchases.remove(p.getPurchaseToken());
                    seenTokens.remove(p.getPurchaseToken());
                    for (PurchaseStateListener l : purchaseListeners) {
                        l.onPurchaseNotAcknowledged(p);
                        l.onError(p, result.getResponseCode(), result.getDebugMessage(), null);
                        l.onPurchaseNotVerified(p, result.getDebugMessage());
                        l.onPurchaseVerifyCallback(false);
                    }
                    if (ownedPurchases.isEmpty()) setState(PurchaseState.NOT_PURCHASED);
                }
                boolean last;
                synchronized (left) {
                    last = --left[0] == 0;
                }
                if (last) {
                    for (PurchaseStateListener l : purchaseListeners) l.onAllAcknowledgementsFinished();
                }
            });
        }
    }

    private static void onVerified(Purchase purchase) {
        Context context = application;
        for (String event : getTrackedEvents()) {
            if (context != null) {
                Analytics.event(context, "purchase_verified").param("source", event)
                        .param("sku", purchase.getSkus().isEmpty() ? "" : purchase.getSkus().get(0)).send();
            }
        }
        for (PurchaseStateListener l : purchaseListeners) {
            l.onPurchaseVerified(purchase);
            l.onPurchaseVerifyCallback(true);
        }
    }

    /** The answer of a buy flow. */
    private static void onBuyFlowFinished(@NonNull BillingResult result, @Nullable List<Purchase> list) {
        for (PurchaseStateListener l : purchaseListeners) l.onPurchasesUpdatedCallback(result, list);
        int code = result.getResponseCode();
        if (code == BillingClient.BillingResponseCode.USER_CANCELED) {
            for (PurchaseStateListener l : purchaseListeners) {
                if (l instanceof BillingScreenListener) ((BillingScreenListener) l).onPurchaseCancelled(null);
            }
        } else if (code == BillingClient.BillingResponseCode.OK || code == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            if (list != null) {
                for (Purchase p : list) {
                    for (PurchaseStateListener l : purchaseListeners) {
                        if (l instanceof BillingScreenListener) ((BillingScreenListener) l).onPurchaseUpdated(p);
                    }
                }
            }
            BillingClient client = billingClient;
            if (client != null && client.isReady()) queryPurchases(client);
        } else {
            for (PurchaseStateListener l : purchaseListeners) l.onError(null, code, result.getDebugMessage(), null);
        }
    }

    private static void setState(PurchaseState newState) {
        PurchaseState oldState = state;
        state = newState;
        for (PurchaseStateListener l : purchaseListeners) {
            if (oldState != newState || l.isListenAllChanges()) l.onPurchaseStateChanged(oldState, newState);
        }
    }

    /** Keeps the backed-up purchases equal to what billing reports; the backup never adds a purchase. */
    private static void syncBackup(List<Purchase> purchased) {
        List<Purchase> confirmed = new ArrayList<>(purchased);
        CommonUtils.runInBackground(() -> {
            if (!BGNBackupAgent.isBackupEnabled()) return;
            Set<String> tokens = new HashSet<>();
            for (Purchase p : confirmed) tokens.add(p.getPurchaseToken());
            List<Purchase> gone = new ArrayList<>();
            for (Purchase p : BGNBackupAgent.getSubscriptions()) {
                if (!tokens.contains(p.getPurchaseToken())) gone.add(p);
            }
            if (!gone.isEmpty()) BGNBackupAgent.removeSubscriptions(gone);
            if (!confirmed.isEmpty()) BGNBackupAgent.saveSubscriptions(confirmed);
            BGNBackupAgent.setSubscriptionTier(SubscriptionTier.of(confirmed));
        });
    }

    /** The app's account states (grace period, hold, pause) reach the selling screens. */
    private static void linkPremiumState() {
        if (premiumStateLinked) return;
        premiumStateLinked = true;
        CommonUtils.runOnMainThread(() -> PremiumState.INSTANCE.addListener(new PurchaseListener() {
            @Override
            public void onGracePeriodRequested() {
                for (PurchaseStateListener l : purchaseListeners) {
                    if (l instanceof BillingScreenListener) ((BillingScreenListener) l).onGracePeriod(null);
                }
            }

            @Override
            public void onAccountHoldRequested() {
                for (PurchaseStateListener l : purchaseListeners) {
                    if (l instanceof BillingScreenListener) ((BillingScreenListener) l).onAccountHold(null);
                }
            }

            @Override
            public void onPremiumStateChanged() {
                if (PremiumState.INSTANCE.getAccountState() != AccountStatus.PAUSED) return;
                for (PurchaseStateListener l : purchaseListeners) {
                    if (l instanceof BillingScreenListener) ((BillingScreenListener) l).onSubscriptionPaused(null);
                }
            }
        }));
    }
}
