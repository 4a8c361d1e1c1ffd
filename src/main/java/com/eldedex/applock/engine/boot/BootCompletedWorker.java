/*
 * Starts the lock service from WorkManager after boot, asking for a retry if the start throws
 * anything and reporting success otherwise.
 */
package com.eldedex.applock.engine.boot;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.eldedex.applock.engine.lock.engine3.workmanager.ServiceController;

public class BootCompletedWorker extends Worker
{
	public BootCompletedWorker(@NonNull Context context, @NonNull WorkerParameters workerParams)
	{
		super(context, workerParams);
	}

	@NonNull
	@Override
	public Result doWork()
	{
		try
		{
			ServiceController.checkAndStartService(getApplicationContext(), true, false);
		} catch (Throwable e)
		{
			// Catching Throwable means errors, not only exceptions, lead to a retry.
			return Result.retry();
		}

		return Result.success();
	}
}
