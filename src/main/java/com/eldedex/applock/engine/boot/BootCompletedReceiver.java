/*
 * Restarts the lock service after a boot-completed or connectivity-change broadcast and logs the
 * event to analytics. On Android 12 (S) and later it starts the service directly; on older
 * versions it enqueues BootCompletedWorker as unique work, and falls back to a direct start if
 * enqueuing throws.
 */
package com.eldedex.applock.engine.boot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.syvano.analytics.Analytics;
import com.eldedex.applock.engine.lock.engine3.workmanager.ServiceController;

import unnamed.AppPrefs;

public class BootCompletedReceiver extends BroadcastReceiver
{

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (null == context || null == intent)
		{
			return;
		}

		// A null action, or any action other than these two, is ignored.
		if (null != intent.getAction() && (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()) || android.net.ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())))
		{
			logBootEvent(context, "Boot complete received. Starting service and work manager...");

			AppPrefs.initialize(context);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
			{
				ServiceController.checkAndStartService(context, true, false);
			} else
			{
				try
				{
					WorkManager workScheduler = WorkManager.getInstance(context);
					final OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(BootCompletedWorker.class)
							.build();
					// KEEP leaves a pending or running request with the same name in place, so
					// repeated broadcasts do not stack workers.
					workScheduler.enqueueUniqueWork(
							"BootCompletedWorker",
							ExistingWorkPolicy.KEEP,
							workRequest
					);
				} catch (Exception e)
				{
					ServiceController.checkAndStartService(context, true, false);
				}
			}
		}
	}

	public final void logBootEvent(Context context, String event)
	{
		Analytics.event(context, "boot_completed_receiver").param("boot_completed_event", event).send();
	}
}
