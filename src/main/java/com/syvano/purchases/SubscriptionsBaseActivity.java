package com.syvano.purchases;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.Purchase;
import com.syvano.core.BGNBaseActivity;

import unnamed.ActivityHelper;
import unnamed.BillingScreenListener;
import unnamed.LifecycleHelper;
import unnamed.PurchaseListenerHelper;
import unnamed.PurchaseState;
import unnamed.PurchasesManager;

/**
 * Forwards subscription callbacks to SubscriptionHelper and tracks the activity's target events
 * between onResume and onPause.
 */
public abstract class SubscriptionsBaseActivity extends BGNBaseActivity implements BillingScreenListener {
    public String targetEvent = "";
    public String savedTargetEvent = "";
    public boolean usingSavedEvent = false;
    /**
     * Set by every startActivity override and cleared in onResume. While it is set, the pause
     * caused by launching another activity keeps tracking running.
     */
    public boolean launchingActivity = false;

    /**
     * Override this method to implement further actions for when a successful purchase is done.
     */
    @Override
    public void onPurchaseVerified(Purchase purchase) {
        PurchaseListenerHelper.notifyVerified(this, purchase);
    }

    /**
     * Override this method to implement further actions for when a failed purchase is received.
     */
    @Override
    public void onPurchaseNotVerified(Purchase purchase) {
        PurchaseListenerHelper.notifyFailed(this, purchase);
    }

    /**
     * Override this method to implement further actions for when a pending purchase is being acknowledged.
     */
    @Override
    public void onPurchaseAcknowledged(Purchase purchase) {
        PurchaseListenerHelper.notifyAcknowledged(this, purchase);
    }

    /**
     * Override this method to implement further actions for when a pending purchase is not acknowledged.
     */
    @Override
    public void onPurchaseNotAcknowledged(Purchase purchase) {
        PurchaseListenerHelper.notifyNotAcknowledged(this, purchase);
    }


    /**
     * Override this method to implement further actions for when a purchase is cancelled.
     */
    @Override
    public void onPurchaseCancelled(Purchase purchase) {
        PurchaseListenerHelper.notifyCancelled(this, purchase);
    }

    /**
     * Override this method to implement further actions for when a purchase is updated.
     */
    @Override
    public void onPurchaseUpdated(Purchase purchase) {
        PurchaseListenerHelper.notifyUpdated(this, purchase);
    }

    @Override
    public Context asContext() {
        return this;
    }

    @Override
    public AppCompatActivity getSupportActivity() {
        return ActivityHelper.getAppCompatActivity(this);
    }

    /**
     * @return The target event of the activity
     */
    public String getTargetEvent() {
        return PurchaseListenerHelper.resolveTargetEvent(this);
    }


    public String getDefaultTargetEvent() {
        return PurchaseListenerHelper.defaultTargetEvent(this);
    }

    /**
     * Every launched intent carries this activity's resolved target event. readTargetEvent
     * restores it in a started subclass.
     */
    public final Intent putTargetEvent(Intent intent) {
        return intent.putExtra("com.sampledev.analyticsmodule.TARGET_EVENT", getTargetEvent());
    }

    /**
     * A null intent or an empty extra keeps the current targetEvent, which starts as "".
     */
    public final void readTargetEvent(Intent intent) {
        if (intent != null) {
            String event = intent.getStringExtra("com.sampledev.analyticsmodule.TARGET_EVENT");
            if (!TextUtils.isEmpty(event)) {
                targetEvent = event;
            }
        }
    }

    @Override
    public boolean isListenAllChanges() {
        return PurchaseListenerHelper.shouldListenAllChanges(this);
    }

    @Override
    public boolean isRemoveAllInstances() {
        return PurchaseListenerHelper.shouldRemoveAllInstances(this);
    }

    public final void clearSavedTargetEvent() {
        usingSavedEvent = false;
        savedTargetEvent = "";
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readTargetEvent(getIntent());
        PurchasesManager.attach(this);
    }

    public boolean shouldClearTask() {
        return PurchaseListenerHelper.shouldClearTask(this);
    }

    @Override
    public boolean isBillingEnabled() {
        return ActivityHelper.isBillingEnabled(this);
    }

    @Override
    public void onDestroy() {
        try {
            // releaseAll runs only for the task root when shouldClearTask allows it. Exceptions
            // are ignored so that the lifecycle helper and super.onDestroy still run.
            if (isTaskRoot() && shouldClearTask()) {
                PurchasesManager.releaseAll();
            }
        } catch (Exception ignored) {
        }
        LifecycleHelper.onActivityDestroyed(this);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!launchingActivity) {
            PurchasesManager.stopTracking(targetEvent);
            if (usingSavedEvent) {
                PurchasesManager.stopTracking(savedTargetEvent);
                // The saved event is used for a single resume/pause pair; afterwards the default
                // event is tracked again.
                clearSavedTargetEvent();
            } else {
                PurchasesManager.stopTracking(getDefaultTargetEvent());
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reset here so that the next pause stops tracking, unless another launch sets the flag
        // first.
        launchingActivity = false;
        PurchasesManager.startTracking(targetEvent);
        if (usingSavedEvent) {
            PurchasesManager.startTracking(savedTargetEvent);
        } else {
            PurchasesManager.startTracking(getDefaultTargetEvent());
        }
    }

    @Override
    public void startActivity(Intent intent) {
        launchingActivity = true;
        super.startActivity(putTargetEvent(intent));
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        launchingActivity = true;
        super.startActivityForResult(putTargetEvent(intent), requestCode);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        launchingActivity = true;
        super.startActivityForResult(putTargetEvent(intent), requestCode, options);
    }

    @Override
    public void startActivity(Intent intent, @Nullable Bundle options) {
        launchingActivity = true;
        super.startActivity(putTargetEvent(intent), options);
    }


    /**
     * Listens the changes of purchase state, <code>new</code> refers to current state and <code>old</code> refers to previous.
     *
     * @param oldState Previous state of the purchase.
     * @param newState Current state of the purchase.
     */
    @Override
    public void onPurchaseStateChanged(PurchaseState oldState, PurchaseState newState) {
        PurchaseListenerHelper.handlePurchaseStateChanged(this, oldState, newState);
    }
}
