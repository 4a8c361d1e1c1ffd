package com.syvano.manifest.backupagent;

import android.annotation.SuppressLint;
import android.app.Application;
import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.app.backup.BackupManager;
import android.app.backup.RestoreObserver;
import android.app.backup.SharedPreferencesBackupHelper;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.android.billingclient.api.Purchase;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;

import unnamed.AppLogger;
import unnamed.AppPrefs;
import unnamed.BackupConfigurable;
import unnamed.CommonUtils;
import unnamed.CrashLogger;
import unnamed.JsonUtils;
import unnamed.StringCodec;
import unnamed.SubscriptionTier;

/**
 * Static holder for subscription state, kept in the "pref_subscription_data" preferences and sent
 * to Android backup through SharedPreferencesBackupHelper. The same lock, subscriptionLock, guards
 * every write to that file and both onBackup and onRestore, so a backup or restore never sees a
 * half-written file.
 */
public class BGNBackupAgent extends BackupAgentHelper {
    public static final Object subscriptionLock = new Object();
    public static final Object initLock = new Object();
    public static final Object productIdsLock = new Object();
    public static final Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
    public static final Type purchaseListType = new TypeToken<List<PurchaseInfo>>() {
    }.getType();
    /**
     * Synchronized because both callers and background tasks add to it.
     */
    public static final Set<String> removedOrderIds = Collections.synchronizedSet(new HashSet<>());
    public static final AtomicBoolean restoreInProgress = new AtomicBoolean(false);
    public static Application application;
    public static SharedPreferences prefs;
    public static SharedPreferences.Editor prefsEditor;
    public static SubscriptionTier subscriptionTier = SubscriptionTier.defaultTier();
    public static String packageName = "";
    public static boolean initializing = false;
    public static boolean initialized = false;
    public static boolean backupEnabled = false;
    public static boolean appFlagSet = false;
    public static Set<String> productIds;

    @SuppressLint("CommitPrefEdits")
    public static void init(@NonNull Context context) {
        if (context instanceof Application) {
            if (!AppPrefs.isInitialized()) AppPrefs.initialize(context);
            application = (Application) context;
            appFlagSet = (application.getApplicationInfo().flags & ApplicationInfo.FLAG_ALLOW_BACKUP) != 0;
        }

        synchronized (initLock) {
            // Only the first call does the setup. Later calls return here, after refreshing
            // application and appFlagSet above, and never reach the preload at the end of this
            // method.
            if (initializing || initialized) return;
            initializing = true;
            // Request backup if the class is not backup configurable or if the request is explicitly accepted.
            backupEnabled = !(context instanceof BackupConfigurable) || ((BackupConfigurable) context).isBackupRequired();
        }
        // Uses the application context, so the background task never holds an Activity.
        Context app = context.getApplicationContext() == context ? context : context.getApplicationContext();

        packageName = app.getPackageName();

        if (prefs == null || prefsEditor == null) {
            CommonUtils.runInBackground(() -> {
                // Mutex will lock when anything is saved via SharedPreferences or BackupManager API.
                // Check if backup is enabled.
                if (isBackupEnabled()) {
                    synchronized (subscriptionLock) {
                        String key = "";
                        boolean errorUnused = false,
                                errorMissing = false;
                        try {
                            // The key should be here.
                            ApplicationInfo ai = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_META_DATA).applicationInfo;
                            // Any failure in this lookup, such as absent meta-data, is caught
                            // below and leaves key empty. The release path then turns backup off.
                            key = ai.metaData.getString("com.google.android.backup.api_key", "");
                            if (!TextUtils.isEmpty(key)) {
                                // Key not empty, check if the value of it is "unused".
                                if (!"unused".equals(key))
                                    errorUnused = CommonUtils.isDebugBuild();
                            } else {
                                // Key is empty, inform the developer that we need it.
                                // Also note that backup is disabled.
                                errorMissing = CommonUtils.isDebugBuild();
                            }
                        } catch (Exception e) {
                            if (CommonUtils.isDebugBuild())
                                AppLogger.warn("BGNBackupAgent", "Exception while initializing backup agent.", e);
                        }

                        if (errorMissing) {
                            // Inform developer the key is missing, thus backup will not be performed.
                            throw new IllegalStateException("The application must contain the backup metadata key. For more information, check " + BGNBackupAgent.class.getName() + ". You can also disable the backup by overriding \"isBackupRequired\" in the BGNApplication class and returning false.");
                        }
                        if (errorUnused) {
                            // Inform developer that backup metadata should be left blank or with the "unused" value.
                            // Check the value of the metadata and make sure that it is present and contains
                            // a valid value in case errorUnused is true.
                            throw new IllegalArgumentException("The recent update regarding to Android Backup Service requires the \"unused\" value to be used. Please remove the metadata value in the AndroidManifest.xml of the project and let the library implement it.");
                        }

                        if (TextUtils.isEmpty(key)) {
                            // If the key is still empty, report it to the crash logger.
                            CrashLogger.recordException(new IllegalStateException("Backup key is not found in AndroidManifest, backup is disabled."));

                            // For release builds, disable backup.
                            backupEnabled = false;
                        }

                        // Finish backup preparation.
                        initPrefs(app, false);
                    }
                }

                // This is reached even when backup is disabled, so waitForPrefs waiters are always
                // released once this task gets here.
                synchronized (initLock) {
                    initialized = true;
                    initializing = false;

                    initLock.notifyAll();
                }

                if (backupEnabled) scheduleRestore();

                // Preload product IDs.
                preloadProductIds();
            });
        }

        // On a first call the background task has usually not finished yet. In that case this is
        // false, and the task preloads product IDs itself.
        boolean initializedLocal;
        synchronized (initLock) {
            initializedLocal = initialized;
        }

        if (initializedLocal) {
            // Preload product IDs as initialization is done and they should be available.
            preloadProductIds();
        }
    }

    public static AtomicBoolean getRestoreInProgress() {
        return restoreInProgress;
    }

    public static Gson getGson() {
        return gson;
    }

    public static void requestBackupRestore(boolean restore) {
        try {
            // Request backup via Backup Manager API.
            BackupManager.dataChanged(packageName);

            if (restore) {
                // getAndSet lets only one restore request run at a time. restoreFinished clears
                // the flag. If init never received an Application, no restore is requested.
                if (application == null || restoreInProgress.getAndSet(true)) {
                    AppLogger.debug("BGNBackupAgent", "Backup restore is already called and in progress.");
                    return;
                }

                BackupManager manager = new BackupManager(application);
                manager.requestRestore(new RestoreObserver() {
                    @Override
                    public void restoreStarting(int numPackages) {
                        super.restoreStarting(numPackages);

                        AppLogger.debug("BGNBackupAgent", CommonUtils.format("Backup restore is starting with number of packages: %d", numPackages));
                    }

                    @Override
                    public void restoreFinished(int error) {
                        super.restoreFinished(error);

                        // Mark the restore as no longer in progress.
                        restoreInProgress.set(false);

                        AppLogger.debug("BGNBackupAgent", CommonUtils.format("Restore finished, success: %s", error == BackupManager.SUCCESS));
                    }

                    @Override
                    public void onUpdate(int nowBeingRestored, String currentPackage) {
                        super.onUpdate(nowBeingRestored, currentPackage);

                        AppLogger.debug("BGNBackupAgent", CommonUtils.format("Backup restore onUpdate called with state %1$d on package: %2$s", nowBeingRestored, currentPackage));
                    }
                });
            }
        } catch (Throwable ignored) {
        }
    }

    public static void clearSubscribeInformation() {
        // If backup is not enabled, return.
        if (!isBackupEnabled()) return;

        if (CommonUtils.isDebugBuild()) {
            Log.w("BGNBackupAgent", "clearSubscribeInformation: Called.", new Throwable());
        }

        // Clear removed order ids.
        removedOrderIds.clear();

        // Put shared pref string.
        waitForPrefs();
        putPrefString("a", null);
    }

    public static Set<String> getProductIds() {
        synchronized (productIdsLock) {
            // Loaded once and then shared by reference. If data under "c" exists but decodes to
            // empty or fails to parse, productIds stays null: that null is returned, and the next
            // call tries again.
            if (productIds == null) {
                // Wait for preferences to be ready and then retrieve the data from them.
                waitForPrefs();
                String data = prefs.getString("c", "");
                if (!TextUtils.isEmpty(data)) {
                    data = StringCodec.decode(data);
                    if (!TextUtils.isEmpty(data)) {
                        try {
                            Set<String> productIdsSaved = JsonUtils.gson.fromJson(data, new TypeToken<Set<String>>() {
                            }.getType());
                            productIds = new HashSet<>();

                            productIds.addAll(productIdsSaved);
                        } catch (Exception e) {
                            // We can safely ignore the exception as it was caused by parsing a wrong data.
                        }
                    }
                } else productIds = new HashSet<>();

                productIdsLock.notifyAll();
            }
            return productIds;
        }
    }

    @NonNull
    public static List<Purchase> getSubscriptions() {
        // If backup is not enabled, return.
        if (!isBackupEnabled()) {
            if (CommonUtils.isDebugBuild()) {
                Log.w("BGNBackupAgent", "getSubscriptions: Returning empty list from condition 1.");
            }
            return Collections.emptyList();
        }

        // Wait for shared preferences to be ready. This will be avoided once the preferences are available.
        waitForPrefs();

        List<Purchase> purchases = new ArrayList<>();

        String dataString;
        // Read under the lock so it cannot interleave with initPrefs swapping prefs after a
        // restore.
        synchronized (subscriptionLock) {
            // Get the shared pref string.
            dataString = prefs.getString("a", "");
        }

        // Parse the data from the shared pref string.
        if (TextUtils.isEmpty(dataString)) {
            if (CommonUtils.isDebugBuild()) {
                Log.w("BGNBackupAgent", "getSubscriptions: Returning empty list from condition 2.");
            }
            return purchases;
        }

        // Stored format is a StringCodec-encoded JSON array of PurchaseInfo. saveSubscriptions
        // writes the same format, so the two must change together.
        List<PurchaseInfo> cachedInfos = gson.fromJson(StringCodec.decode(dataString), purchaseListType);
        if (cachedInfos == null) {
            cachedInfos = new ArrayList<>();
        }

        // LinkedHashSet keeps the stored order.
        CommonUtils.mapInto(new LinkedHashSet<>(cachedInfos), purchases, info -> {
            try {
                return new Purchase(info.originalJson, info.signature);
            } catch (JSONException e) {
                AppLogger.error("BGNBackupAgent", "Error while parsing subscription info.", e);
                return null;
            }
        });

        // If any purchase is null, clear the stored data and return an empty list.
        if (purchases.contains(null)) {
            if (CommonUtils.isDebugBuild()) {
                Log.w("BGNBackupAgent", "getSubscriptions: Returning empty list from condition 3.");
            }
            clearSubscribeInformation();
            return Collections.emptyList();
        }

        // Search for purchases with same order ID.
        CommonUtils.removeDuplicates(purchases, (o1, o2) -> o1.getOrderId().equals(o2.getOrderId()) && (o1.isAutoRenewing() == o2.isAutoRenewing()));
        if (purchases.size() == 0 && CommonUtils.isDebugBuild()) {
            Log.w("BGNBackupAgent", "getSubscriptions: Returning empty list from condition 4.");
        }
        return purchases;
    }

    public static void initPrefs(Context context, boolean getSubs) {
        // Initialization must occur from background thread.
        CommonUtils.runOffMainThread(() -> {
            // Get preferences from context.
            synchronized (subscriptionLock) {
                prefs = context.getSharedPreferences("pref_subscription_data", Context.MODE_PRIVATE);
                prefsEditor = prefs.edit();

                // Used after a restore to read the restored data; the result is discarded.
                // Re-entering subscriptionLock inside getSubscriptions is allowed because Java
                // monitors are reentrant.
                if (getSubs) getSubscriptions();
            }
        });
    }

    public static void preloadProductIds() {
        getProductIds();
    }

    public static boolean isBackupEnabled() {
        // packageName is empty until init runs, so every backup path stays off before then.
        return !TextUtils.isEmpty(packageName) && backupEnabled;
    }

    public static void putPrefString(final String key, final String value) {
        // If backup is not enabled, return.
        if (!isBackupEnabled()) return;

        // Writes made before initPrefs has set the editor are dropped, not queued.
        if (prefsEditor == null) {
            return;
        }

        // Run on a background thread to not block the UI thread.
        CommonUtils.runInBackground(() -> {
            synchronized (subscriptionLock) {
                SharedPreferences.Editor editor = prefsEditor;
                if (editor != null) {
                    // commit is synchronous. Holding subscriptionLock keeps it from overlapping
                    // onBackup or onRestore, and dataChanged is only signalled after the write is
                    // on disk.
                    editor.putString(key, value).commit();
                }
            }

            // Request backup.
            requestBackupRestore(false);
        });
    }

    public static void setSubscriptionTier(SubscriptionTier subscriptionTier) {
        // Return if function called before init  or subscriptionTier is equal to the new one.
        if (TextUtils.isEmpty(packageName) || subscriptionTier == null || BGNBackupAgent.subscriptionTier == subscriptionTier)
            return;

        BGNBackupAgent.subscriptionTier = subscriptionTier;

        CommonUtils.runInBackground(() -> {
            waitForPrefs();
            putPrefString("b", StringCodec.encode(subscriptionTier.name()));
        });
    }

    public static void removeSubscriptions(@NonNull Collection<Purchase> purchases) {
        // If backup is not enabled, return.
        if (!isBackupEnabled() || purchases.size() == 0) return;

        if (CommonUtils.isDebugBuild()) {
            Log.w("BGNBackupAgent", "removeSubscriptions: Called.", new Throwable());
        }

        // Add the order ids to removed ones.
        CommonUtils.addAllMapped(removedOrderIds, purchases, Purchase::getOrderId);

        // Run on a background thread to not block the UI thread.
        CommonUtils.runInBackground(() -> {
            // Retrieve the current subscriptions.
            List<Purchase> subscriptions = getSubscriptions();

            if (subscriptions != null) {
                // Remove the given purchases.
                subscriptions.removeAll(purchases);

                // Remove the purchases by their order IDs
                CommonUtils.addAllMapped(removedOrderIds, purchases, Purchase::getOrderId);
            }

            // Save the subscriptions
            if (subscriptions != null) {
                saveSubscriptions(subscriptions);
            }
        });
    }

    public static void scheduleRestore() {
        CommonUtils.runInBackground(() -> requestBackupRestore(true));
    }

    /**
     * The caller's collection is passed straight to removeDuplicates. Here duplicates must share
     * the order ID and the acknowledged flag, not the auto-renewing flag used in getSubscriptions.
     */
    public static void saveSubscriptions(@NonNull Collection<Purchase> purchases) {
        List<PurchaseInfo> infos = new ArrayList<>();

        // Search for purchases with same order ID.
        CommonUtils.removeDuplicates(purchases, (o1, o2) -> o1.getOrderId().equals(o2.getOrderId()) && (o1.isAcknowledged() == o2.isAcknowledged()));
        CommonUtils.mapInto(purchases, infos, p -> new PurchaseInfo(p.getOriginalJson(), p.getSignature()));

        String data = StringCodec.encode(gson.toJson(infos));

        waitForPrefs();
        putPrefString("a", data);
    }

    public static void waitForPrefs() {
        // Main-thread callers do not block. They go on even if prefs is still null.
        if (CommonUtils.isMainThread()) {
            if (CommonUtils.isDebugBuild()) {
                AppLogger.warn("BGNBackupAgent", "waitForPrefs called from main thread.", new Throwable());
            }
            return;
        }

        // The check outside the lock lets callers skip locking once init is done. The check inside
        // the lock is needed too: without it, a thread that arrives after notifyAll has already
        // run would wait forever.
        if (!initializing || initialized) return;
        synchronized (initLock) {
            while (initializing && !initialized) {
                try {
                    initLock.wait();
                } catch (InterruptedException ignored) {
                }
            }
        }
    }

    @Override
    public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data,
                         ParcelFileDescriptor newState) throws IOException {
        AppLogger.debug("BGNBackupAgent", "Backup started.");

        synchronized (subscriptionLock) {
            // Hold a lock here so even restore cannot finish at the moment of backup.
            super.onBackup(oldState, data, newState);
        }
        AppLogger.debug("BGNBackupAgent", "Backup finished.");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Initialize backup agent helper with shared preferences.
        SharedPreferencesBackupHelper helper = new SharedPreferencesBackupHelper(getBaseContext(), "pref_subscription_data.xml");
        // "subscription_backup" is the key this data is stored under in backups. Renaming it would
        // no longer match data backed up under the old key.
        addHelper("subscription_backup", helper);
    }

    @Override
    public void onRestore(BackupDataInput data, int appVersionCode,
                          ParcelFileDescriptor newState) throws IOException {
        AppLogger.debug("BGNBackupAgent", "Restore started.");

        synchronized (subscriptionLock) {
            // Hold a lock here so even backup cannot finish at the moment of restore.
            super.onRestore(data, appVersionCode, newState);
        }
        AppLogger.debug("BGNBackupAgent", "Restore finished.");
    }

    @Override
    public void onRestoreFinished() {
        super.onRestoreFinished();

        AppLogger.debug("BGNBackupAgent", "On restoration finished callback.");

        // Initialize fresh prefs since the file was replaced.
        CommonUtils.runInBackground(() -> initPrefs(getBaseContext(), true));
    }

    @Keep
    public static class PurchaseInfo {
        @Expose
        @SerializedName("originalJson")
        private String originalJson;

        @Expose
        @SerializedName("signature")
        private String signature;

        public PurchaseInfo(String originalJson, String signature) {
            this.originalJson = originalJson;
            this.signature = signature;
        }

        @NonNull
        @Override
        public String toString() {
            return getGson().toJson(this);
        }
    }
}
