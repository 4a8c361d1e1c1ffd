/*
 * Abstract activity that answers purchase-listener queries and state changes by delegating each to
 * PurchaseListenerHelper with itself as the listener.
 */
package com.syvano.purchases;

import com.syvano.core.BGNBaseActivity;

import unnamed.PurchaseListenerHelper;
import unnamed.PurchaseState;
import unnamed.PurchaseStateListener;

public abstract class PurchaseBaseActivity extends BGNBaseActivity implements PurchaseStateListener {

    @Override
    public boolean isListenAllChanges() {
        return PurchaseListenerHelper.shouldListenAllChanges(this);
    }

    @Override
    public boolean isRemoveAllInstances() {
        return PurchaseListenerHelper.shouldRemoveAllInstances(this);
    }

    @Override
    public void onPurchaseStateChanged(PurchaseState oldState, PurchaseState newState) {
        PurchaseListenerHelper.handlePurchaseStateChanged(this, oldState, newState);
    }
}
