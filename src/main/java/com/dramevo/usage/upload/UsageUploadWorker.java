package com.dramevo.usage.upload;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.dramevo.usage.UsageSdk;
import com.dramevo.usagestats.database.UsageStatsDatabase;
import com.dramevo.usagestats.database.entity.DailyUsageStatsEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.List;

/**
 * Sends the recorded daily usage to the SDK's backend, while collection is allowed (switched on, agreed
 * to, usage access). A refused send is tried again later; once sent, the past days are dropped from the
 * database (today's total, still growing, stays).
 */
public final class UsageUploadWorker extends Worker {
    static final String WORK_NAME = "usage_sdk_upload";

    public UsageUploadWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    public static void schedule(@NonNull Context context) {
        WorkManager.getInstance(context).enqueueUniqueWork(WORK_NAME, ExistingWorkPolicy.KEEP,
                new OneTimeWorkRequest.Builder(UsageUploadWorker.class).build());
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        if (!UsageSdk.isCollectionAllowed(context)) {
            return Result.success();
        }
        UsageStatsDatabase database = UsageStatsDatabase.Companion.getInstance(context);
        try {
            List<DailyUsageStatsEntity> rows = database.dailyUsageStatsDao().getAll();
            if (rows.isEmpty()) {
                return Result.success();
            }
            JSONArray days = new JSONArray();
            long newest = 0L;
            for (DailyUsageStatsEntity row : rows) {
                days.put(new JSONObject().put("package", row.packageName).put("day", row.timestamp)
                        .put("usage_ms", row.totalUsageTime));
                newest = Math.max(newest, row.timestamp);
            }
            UsageUploadTransport.send(context, new JSONObject().put("daily_usage", days).toString());
            database.dailyUsageStatsDao().deleteOlderThan(newest);
            return Result.success();
        } catch (IOException e) {
            return Result.retry();
        } catch (JSONException e) {
            return Result.failure();
        } finally {
            database.close();
        }
    }
}
