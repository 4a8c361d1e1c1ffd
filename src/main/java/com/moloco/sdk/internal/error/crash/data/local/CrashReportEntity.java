package com.moloco.sdk.internal.error.crash.data.local;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/** A stored crash report waiting for upload (one row of crash_reports). */
@Entity(tableName = "crash_reports", indices = {@Index(value = {"event_id"}, unique = true)})
public class CrashReportEntity {
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    public long id;

    @NonNull
    @ColumnInfo(name = "event_id")
    public String eventId = "";

    @NonNull
    @ColumnInfo(name = "report_json")
    public String reportJson = "";

    @NonNull
    @ColumnInfo(name = "crash_app_version")
    public String crashAppVersion = "";

    /** Where the report is to be sent. */
    @NonNull
    @ColumnInfo(name = "reporting_url")
    public String reportingUrl = "";

    @ColumnInfo(name = "crash_timestamp_ms")
    public long crashTimestampMs;

    /** Failed uploads so far. */
    @ColumnInfo(name = "attempt_count")
    public int attemptCount;

    /** No upload before this time (0: any time). */
    @ColumnInfo(name = "not_before_ms")
    public long notBeforeMs;

    @ColumnInfo(name = "created_at_ms")
    public long createdAtMs;
}
