/*
 * Verify dialog that cancels pending main-thread runs of its dismiss runnable before the base
 * dismissal.
 */
package com.syvano.purchases;

import android.content.Context;

import unnamed.BaseDialog;
import unnamed.CommonUtils;

public class BGNVerifyDialog extends BaseDialog {
    public final Runnable dismissRunnable;

    public BGNVerifyDialog() {
        // One fixed instance, so cancellation can match it by reference.
        this.dismissRunnable = this::dismissDialog;
    }

    @Override
    public int getLayoutRes(Context context) {
        return R.layout.com_syvano_purchasesmanager_verify_dialog;
    }

    @Override
    public boolean dismissDialog() {
        // Cancel any scheduled run of the dismiss callback.
        CommonUtils.cancelAllMainThreadCallbacks(dismissRunnable);
        return super.dismissDialog();
    }
}
