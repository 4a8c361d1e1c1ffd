/*
 * Background job that looks up the app's own application object and asks its remote config manager
 * to update; it succeeds when that object is found and fails otherwise.
 */
package com.eldedex.applock.utils.remoteconfig;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.eldedex.applock.AppClass;

import unnamed.AppClassProvider;
import unnamed.OptionalValue;
import unnamed.RemoteConfigManager;

public class RemoteConfigWorker extends Worker {

    public RemoteConfigWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        AppClass appClass = AppClassProvider.from(getApplicationContext());
        if (appClass != null) {
            // A null manager is skipped without error and the run still counts as a success; only
            // a missing application object reports failure.
            OptionalValue.ofNullable(appClass.getRemoteConfigManager()).ifPresent(RemoteConfigManager::update);
            return Result.success();
        }
        return Result.failure();
    }
}
