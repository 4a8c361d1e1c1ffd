package com.moloco.sdk.internal.error.crash.delivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.room.Room;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.eldedex.applock.Workers;
import com.moloco.sdk.internal.error.crash.data.local.CrashReportDb;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * The crash report upload worker: no report server is reachable, so the upload fails, the report
 * stays stored and a later try is queued; the last-known config and the input decide first.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class CrashReportUploadWorkerTest {

    @After
    public void tearDown() {
        Workers.reset();
    }
    private final Application app = RuntimeEnvironment.getApplication();

    private void setDeliveryConfig(Boolean enabled) {
        android.content.SharedPreferences.Editor editor =
                app.getSharedPreferences("moloco_crash_report_config", 0).edit().clear();
        if (enabled != null) {
            editor.putBoolean("delivery_enabled", enabled);
        }
        editor.commit();
    }

    private static WorkInfo upload(WorkManager workManager, Long rowId, String eventId) {
        Data.Builder input = new Data.Builder();
        if (rowId != null) {
            input.putLong("crash_report_row_id", rowId).putString("crash_report_event_id", eventId);
        }
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(CrashReportUploadWorker.class)
                .setInputData(input.build()).build();
        workManager.enqueue(request);
        return Workers.waitFor(workManager, request.getId(),
                info -> info.getState().isFinished()
                        || (info.getState() == WorkInfo.State.ENQUEUED && info.getRunAttemptCount() > 0));
    }

    private static long[] attemptsAndNotBefore(SupportSQLiteDatabase db, long rowId) {
        try (Cursor cursor = db.query("SELECT attempt_count, not_before_ms FROM crash_reports WHERE id = ?",
                new Object[]{rowId})) {
            return cursor.moveToFirst() ? new long[]{cursor.getLong(0), cursor.getLong(1)} : null;
        }
    }

    @Test
    public void failedUploadKeepsTheReportAndQueuesALaterTry() {
        WorkManager workManager = Workers.fresh(app);
        setDeliveryConfig(true);
        CrashReportDb db = Room.databaseBuilder(app, CrashReportDb.class, "moloco-crash-reports-db")
                .allowMainThreadQueries().build();
        SupportSQLiteDatabase sql = db.getOpenHelper().getWritableDatabase();
        ContentValues report = new ContentValues();
        report.put("event_id", "evt-1");
        report.put("report_json", "{\"crash\":true}");
        report.put("crash_app_version", "1.0");
        report.put("reporting_url", "https://reports.invalid/crash");
        report.put("crash_timestamp_ms", 1L);
        report.put("attempt_count", 0);
        report.put("not_before_ms", 0L);
        report.put("created_at_ms", 1L);
        long rowId = sql.insert("crash_reports", SQLiteDatabase.CONFLICT_ABORT, report);
        long before = System.currentTimeMillis();

        assertEquals(WorkInfo.State.SUCCEEDED, upload(workManager, rowId, "evt-1").getState());
        long[] stored = attemptsAndNotBefore(sql, rowId);
        assertEquals(1L, stored[0]);
        assertTrue(stored[1] >= before + 30_000L);
        List<WorkInfo> later = Workers.unique(workManager, "crash_report_upload_evt-1");
        assertEquals(1, later.size());
        assertEquals(WorkInfo.State.ENQUEUED, later.get(0).getState());

        // A report whose uploads failed too often is left stored and not queued again.
        sql.execSQL("UPDATE crash_reports SET attempt_count = 10, not_before_ms = 0 WHERE id = ?", new Object[]{rowId});
        assertEquals(WorkInfo.State.SUCCEEDED, upload(workManager, rowId, "evt-1").getState());
        assertEquals(10L, attemptsAndNotBefore(sql, rowId)[0]);
        assertEquals(1, Workers.unique(workManager, "crash_report_upload_evt-1").size());

        // A row that is gone is nothing to deliver.
        assertEquals(WorkInfo.State.SUCCEEDED, upload(workManager, rowId + 1, "evt-2").getState());
        db.close();
    }

    @Test
    public void configAndInputDecideBeforeAnyUpload() {
        WorkManager workManager = Workers.fresh(app);

        setDeliveryConfig(null);
        WorkInfo unknown = upload(workManager, 1L, "evt-1");
        assertEquals(WorkInfo.State.ENQUEUED, unknown.getState());
        assertEquals(1, unknown.getRunAttemptCount());

        setDeliveryConfig(false);
        assertEquals(WorkInfo.State.FAILED, upload(workManager, 1L, "evt-1").getState());

        setDeliveryConfig(true);
        assertEquals(WorkInfo.State.SUCCEEDED, upload(workManager, null, null).getState());
    }
}
