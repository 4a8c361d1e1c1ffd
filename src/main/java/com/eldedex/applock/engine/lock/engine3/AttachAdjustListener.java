/*
 * Waits for a view's first attach to a window, then has the service's forgot-password view adjust
 * to its parent.
 */
package com.eldedex.applock.engine.lock.engine3;

import android.view.View;

public class AttachAdjustListener implements View.OnAttachStateChangeListener {

    public final LockService service;

    public AttachAdjustListener(LockService boundService) {
        service = boundService;
    }

    @Override
    public void onViewAttachedToWindow(View view) {
        LockService.getForgotPasswordView(service).adjustToParent();
        // Removing itself here means the adjustment runs only on the first attach, not on later
        // re-attaches.
        view.removeOnAttachStateChangeListener(this);
    }

    @Override
    public void onViewDetachedFromWindow(View view) {
        // unused
    }
}
