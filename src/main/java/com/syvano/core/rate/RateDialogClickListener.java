/*
 * Handles taps on the dialog's root view, closing it through dismissAfter and reporting
 * onBackgroundClicked to the listener first.
 */
package com.syvano.core.rate;

import android.view.View;

public class RateDialogClickListener implements View.OnClickListener {
	private final BGNRateDialog dialog;

	public RateDialogClickListener(BGNRateDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismissAfter(
				() -> {
					if (dialog.listener != null)
						dialog.listener.onBackgroundClicked();
				});
	}
}
