/*
 * Watches touches on the lock container and removes the overlay when it gets a touch while it
 * should not be showing. The check runs under the service's run lock, and the listener detaches
 * itself once a leak is handled.
 */
package com.eldedex.applock.engine.lock.engine3;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import unnamed.CommonUtils;
import unnamed.LockLogTags;
import unnamed.LockContainerView;
import unnamed.OnTouchTrackerListener;

public class TouchLeakListener implements OnTouchTrackerListener {

    public final LockService service;

    public TouchLeakListener(LockService boundService) {
        service = boundService;
    }

    @Override
    public void onTouchTracked(LockContainerView viewObject, MotionEvent event) {
        // tryLock means a touch that comes while another thread holds the lock is dropped, not
        // queued; the finally block releases the lock whenever it was taken.
        if (LockService.getRunLock(service).tryLock()) {
            try {
                // the overlay received a touch while it should not be showing
                boolean windowLeaked = !(!LockService.shouldRestoreOnRemove(service)
                        && LockService.isLockVisibleNow() && viewObject.getContentView().getVisibility() != View.GONE
                        && viewObject.getContentView().getAlpha() != 0);

                // No leak is handled while an animation is running for the service.
                if (!LockService.isAnimationRunningFor(service) && windowLeaked) {
                    Log.e("foregroundpackage", "On touch detected, window leak!");
                    LockService.logRemoveView(service, "onAnyTouchEvent", LockService.getLastPackageName(service), LockLogTags.DEFAULT_SOURCE);
                    if (viewObject.getContentView().getParent() instanceof View) {
                        // The parent is removed in the background with errors ignored, and pending
                        // UI handler callbacks are cleared at once; both happen only when the
                        // content view's parent is a View.
                        CommonUtils.runInBackground(() -> {
                            try {
                                LockService.removeOverlayViewFrom(service, (View) viewObject.getContentView().getParent(), false, false);
                            } catch (Exception ignored) {

                            }
                        });
                        LockService.getUiHandler(service).removeCallbacksAndMessages(null);
                    }
                    // After a leak the listener detaches itself, so later touches on this
                    // container are no longer checked.
                    viewObject.setOnTouchTrackerListener(null);
                }
            } finally {
                LockService.getRunLock(service).unlock();
            }
        }
    }
}
