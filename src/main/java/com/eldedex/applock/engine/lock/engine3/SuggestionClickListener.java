/*
 * Opens the suggestions screen on tap and removes its own click listener for 1.5 seconds, then
 * restores it only if the view is still attached.
 */
package com.eldedex.applock.engine.lock.engine3;

import android.view.View;

import com.eldedex.applock.activities.BaseInterstitialVisibleActivity;

import unnamed.CommonUtils;
import unnamed.LockMode;
import unnamed.AppSettings;
import unnamed.ViewAttachHelper;

public class SuggestionClickListener implements View.OnClickListener {

    public final LockService service;

    public SuggestionClickListener(LockService boundService) {
        service = boundService;
    }

    @Override
    public void onClick(View view) {
        // Clearing the listener first means taps during the 1500 ms wait do nothing, so the screen
        // is not launched twice.
        view.setOnClickListener(null);
        AppSettings.onSuggestionsOpened();
        BaseInterstitialVisibleActivity.launch(service, LockMode.SUGGESTIONS, false);
        // A view detached by then keeps no listener, and later taps on it do nothing.
        CommonUtils.runDelayed(1500L, () -> {
            if (ViewAttachHelper.isAttached(view))
                view.setOnClickListener(SuggestionClickListener.this);
        });
    }
}
