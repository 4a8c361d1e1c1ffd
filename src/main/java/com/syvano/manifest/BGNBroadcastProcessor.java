/*
 * Receives broadcasts and handles them on a background thread to toggle two debug purchase
 * overrides on PurchasesManager: manual premium and ignore purchases. Each override is stored as a
 * marker file in the app's files directory. Each toggle also pushes a matching subscription
 * status. Results are shown as toasts posted to the main thread. On builds that are neither debug
 * builds nor flagged debuggable, every broadcast instead clears both flags and deletes both marker
 * files.
 */
package com.syvano.manifest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.widget.Toast;

import unnamed.AppLogger;
import unnamed.CommonUtils;
import unnamed.PurchaseState;

import unnamed.PurchasesManager;

import unnamed.ToastUtils;

import java.io.File;
import java.io.IOException;


public class BGNBroadcastProcessor extends BroadcastReceiver {

	private static final BGNBroadcastProcessor instance = new BGNBroadcastProcessor();

	private void updatePremiumStatus(boolean premiumValue) {
        // Maps true to PURCHASED and false to UNKNOWN.
        PurchasesManager.setSubscriptionStatus(premiumValue ? PurchaseState.PURCHASED : PurchaseState.UNKNOWN);
	}

	@Override
	public void onReceive(Context context, final Intent receivedIntent) {
		// Prefers the application context and falls back to the given one. The result is null only
		// when the given context is null, and run() treats that as nothing to do.
		final Context appContext = context != null && context.getApplicationContext() != null ?
				context.getApplicationContext() :
				context;

		CommonUtils.runInBackground(new Runnable() {
            private void showManualPremiumEnabled(Context context) {
                ToastUtils.makeText(context, "Manual premium is enabled for debug mode.", Toast.LENGTH_SHORT).show();
            }

            private void showManualPremiumFailed(Context context) {
                ToastUtils.makeText(context, "Manual premium is not enabled for debug mode, check logs.", Toast.LENGTH_SHORT).show();
            }

            private void showManualPremiumDisabled(Context context) {
                ToastUtils.makeText(context, "Manual premium is disabled for debug mode.", Toast.LENGTH_SHORT).show();
            }

            private void showIgnorePurchasesEnabled(Context context) {
                ToastUtils.makeText(context, "Ignore purchases is enabled.", Toast.LENGTH_SHORT).show();
            }

            private void showIgnorePurchasesFailed(Context context) {
                ToastUtils.makeText(context, "Ignore purchases is not enabled, check logs.", Toast.LENGTH_SHORT).show();
            }

            private void showIgnorePurchasesDisabled(Context context) {
                ToastUtils.makeText(context, "Ignore purchases is disabled.", Toast.LENGTH_SHORT).show();
            }

			@Override
			public void run() {
				// A broadcast with no data string is ignored.
				if (appContext == null || receivedIntent == null ||
						receivedIntent.getDataString() == null)
					return;

                // The toggles stay available when either the debug-build check or the
                // FLAG_DEBUGGABLE bit passes; only when both fail is the override state wiped.
                if (!CommonUtils.isDebugBuild() && (appContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
                    AppLogger.info("BGNBroadcastProcessor", "Broadcast received on release build. Removing files.");

                    PurchasesManager.ignorePurchases = false;
                    PurchasesManager.manualPremium = false;
                    File premiumFile = new File(appContext.getFilesDir(), "activatepurchasesforbgnapps");
                    if (premiumFile.exists())
                        //noinspection ResultOfMethodCallIgnored
                        premiumFile.delete();

                    File ignorePurchasesFile = new File(appContext.getFilesDir(), "ignorepurchases");
                    if (ignorePurchasesFile.exists())
                        //noinspection ResultOfMethodCallIgnored
                        ignorePurchasesFile.delete();

                    return;
                }

				String dataString = receivedIntent.getDataString();
				// The branches are tested in order, so a data string that contains more than one
				// marker triggers only the first match.
				if (dataString.contains("246362253")) {//manual premium on
					File usernameToCheck = new File(appContext.getFilesDir(), "activatepurchasesforbgnapps");
					try {
						// Checking exists() first matters because createNewFile() returns false
						// for a file that already exists. If it throws, the assignment never
						// completes and the flag keeps its previous value.
						PurchasesManager.manualPremium = usernameToCheck.exists() || usernameToCheck.createNewFile();
						if (PurchasesManager.manualPremium)
							CommonUtils.runOnMainThread(() -> showManualPremiumEnabled(appContext));

						// Manual premium reports PURCHASED unless ignore purchases is set, in
						// which case it reports UNKNOWN.
						updatePremiumStatus(!PurchasesManager.ignorePurchases);
					} catch (IOException e) {
						AppLogger.error("BGNBroadcastProcessor", "Manual premium is not enabled for debug mode, exception.", e);
						CommonUtils.runOnMainThread(() -> showManualPremiumFailed(appContext));
					}
				} else if (dataString.contains("2463472253")) { //manual premium off
					File usernameToCheckOff = new File(appContext.getFilesDir(), "activatepurchasesforbgnapps");
					// The toast appears only when a file was actually removed. The flag and status
					// are reset whether or not the file existed.
					if (usernameToCheckOff.exists() && usernameToCheckOff.delete()) {
						CommonUtils.runOnMainThread(() -> showManualPremiumDisabled(appContext));
					}

					PurchasesManager.manualPremium = false;
					updatePremiumStatus(false);
				} else if (dataString.contains("246446673")) { //ignore purchases on
					File usernameToCheck = new File(appContext.getFilesDir(), "ignorepurchases");
					try {
						// Follows the same rules as the manual-premium branch: an existing file
						// counts as success, and an IOException leaves the flag unchanged.
						PurchasesManager.ignorePurchases = usernameToCheck.exists() || usernameToCheck.createNewFile();
						if (PurchasesManager.ignorePurchases)
							CommonUtils.runOnMainThread(() -> showIgnorePurchasesEnabled(appContext));

						// Ignore purchases forces UNKNOWN even while manual premium is on.
						updatePremiumStatus(false);
					} catch (IOException e) {
						AppLogger.error("BGNBroadcastProcessor", "Manual premium is not enabled for debug mode, exception.", e);
						CommonUtils.runOnMainThread(() -> showIgnorePurchasesFailed(appContext));
					}
				} else if (dataString.contains("24686446673")) { //ignore purchases off
					PurchasesManager.ignorePurchases = false;
					File usernameToCheckOff = new File(appContext.getFilesDir(), "ignorepurchases");
					if (usernameToCheckOff.exists() && usernameToCheckOff.delete()) {
						CommonUtils.runOnMainThread(() -> showIgnorePurchasesDisabled(appContext));
					}

					// With ignore purchases off, the status falls back to the manual-premium flag:
					// PURCHASED if it is set, UNKNOWN otherwise.
					updatePremiumStatus(PurchasesManager.manualPremium);
				}
			}
		});
	}
}
