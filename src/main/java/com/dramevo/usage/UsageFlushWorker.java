package com.dramevo.usage;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

/** The background run of {@link UsageSdk#flush}: records the usage since the last flush. */
public final class UsageFlushWorker extends Worker {

    public UsageFlushWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        UsageSdk.flushNow(getApplicationContext());
        return Result.success();
    }
}
