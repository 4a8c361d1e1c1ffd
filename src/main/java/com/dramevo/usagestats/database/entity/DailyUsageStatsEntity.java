package com.dramevo.usagestats.database.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** How long an app was in the foreground on one day (TIMESTAMP = the start of that day). */
@Entity(tableName = "DailyUsageStatsEntity")
public class DailyUsageStatsEntity {
    @ColumnInfo(name = "TIMESTAMP")
    public long timestamp;

    @NonNull
    @ColumnInfo(name = "PACKAGE_NAME")
    public String packageName;

    /** Milliseconds. */
    @ColumnInfo(name = "TOTAL_USAGE_TIME")
    public long totalUsageTime;

    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "ID")
    public long id;

    public DailyUsageStatsEntity(long timestamp, @NonNull String packageName, long totalUsageTime) {
        this.timestamp = timestamp;
        this.packageName = packageName;
        this.totalUsageTime = totalUsageTime;
    }
}
