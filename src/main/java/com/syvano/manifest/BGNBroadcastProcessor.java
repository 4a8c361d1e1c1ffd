package com.syvano.manifest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.widget.Toast;

import utils.ActivityUtils;
import utils.BuildUtils;
import utils.Logger;

import com.syvano.purchases.PurchaseManager;

import toast.ToastHelper;

import java.io.File;
import java.io.IOException;

import billing.SubscriptionStatus;

public class BGNBroadcastProcessor extends BroadcastReceiver {

	private static final BGNBroadcastProcessor instance = new BGNBroadcastProcessor();

	private void updatePremiumStatus(boolean premiumValue) {
        PurchaseManager.setSubscriptionStatus(premiumValue ? SubscriptionStatus.SUBSCRIBED : SubscriptionStatus.UNKNOWN);
	}

	@Override
	public void onReceive(Context context, final Intent receivedIntent) {
		final Context appContext = context != null && context.getApplicationContext() != null ?
				context.getApplicationContext() :
				context;

		ActivityUtils.runInBackground(new Runnable() {
            private void showManualPremiumEnabled(Context context) {
                ToastHelper.makeToast(context, "Manual premium is enabled for debug mode.", Toast.LENGTH_SHORT).show();
            }

            private void showManualPremiumFailed(Context context) {
                ToastHelper.makeToast(context, "Manual premium is not enabled for debug mode, check logs.", Toast.LENGTH_SHORT).show();
            }

            private void showManualPremiumDisabled(Context context) {
                ToastHelper.makeToast(context, "Manual premium is disabled for debug mode.", Toast.LENGTH_SHORT).show();
            }

            private void showIgnorePurchasesEnabled(Context context) {
                ToastHelper.makeToast(context, "Ignore purchases is enabled.", Toast.LENGTH_SHORT).show();
            }

            private void showIgnorePurchasesFailed(Context context) {
                ToastHelper.makeToast(context, "Ignore purchases is not enabled, check logs.", Toast.LENGTH_SHORT).show();
            }

            private void showIgnorePurchasesDisabled(Context context) {
                ToastHelper.makeToast(context, "Ignore purchases is disabled.", Toast.LENGTH_SHORT).show();
            }

			@Override
			public void run() {
				if (appContext == null || receivedIntent == null ||
						receivedIntent.getDataString() == null)
					return;

                if (!BuildUtils.isDebugBuild() && (appContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
                    Logger.info("BGNBroadcastProcessor", "Broadcast received on release build. Removing files.");

                    PurchaseManager.ignorePurchases = false;
                    PurchaseManager.manualPremium = false;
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
				if (dataString.contains("246362253")) {//manual premium on
					File usernameToCheck = new File(appContext.getFilesDir(), "activatepurchasesforbgnapps");
					try {
						PurchaseManager.manualPremium = usernameToCheck.exists() || usernameToCheck.createNewFile();
						if (PurchaseManager.manualPremium)
							ActivityUtils.runOnUiThread(() -> showManualPremiumEnabled(appContext));

						updatePremiumStatus(!PurchaseManager.ignorePurchases);
					} catch (IOException e) {
						Logger.error("BGNBroadcastProcessor", "Manual premium is not enabled for debug mode, exception.", ActivityUtils.getStackTrace(e));
						ActivityUtils.runOnUiThread(() -> showManualPremiumFailed(appContext));
					}
				} else if (dataString.contains("2463472253")) { //manual premium off
					File usernameToCheckOff = new File(appContext.getFilesDir(), "activatepurchasesforbgnapps");
					if (usernameToCheckOff.exists() && usernameToCheckOff.delete()) {
						ActivityUtils.runOnUiThread(() -> showManualPremiumDisabled(appContext));
					}

					PurchaseManager.manualPremium = false;
					updatePremiumStatus(false);
				} else if (dataString.contains("246446673")) { //ignore purchases on
					File usernameToCheck = new File(appContext.getFilesDir(), "ignorepurchases");
					try {
						PurchaseManager.ignorePurchases = usernameToCheck.exists() || usernameToCheck.createNewFile();
						if (PurchaseManager.ignorePurchases)
							ActivityUtils.runOnUiThread(() -> showIgnorePurchasesEnabled(appContext));

						updatePremiumStatus(false);
					} catch (IOException e) {
						Logger.error("BGNBroadcastProcessor", "Manual premium is not enabled for debug mode, exception.", ActivityUtils.getStackTrace(e));
						ActivityUtils.runOnUiThread(() -> showIgnorePurchasesFailed(appContext));
					}
				} else if (dataString.contains("24686446673")) { //ignore purchases off
					PurchaseManager.ignorePurchases = false;
					File usernameToCheckOff = new File(appContext.getFilesDir(), "ignorepurchases");
					if (usernameToCheckOff.exists() && usernameToCheckOff.delete()) {
						ActivityUtils.runOnUiThread(() -> showIgnorePurchasesDisabled(appContext));
					}

					updatePremiumStatus(PurchaseManager.manualPremium);
				}
			}
		});
	}
}
