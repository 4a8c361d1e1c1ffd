package com.dramevo.usagestats.database.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** A stretch of time the store's purchase screen was open on top of an app. */
@Entity(tableName = "IAPSessionEntity")
public class IAPSessionEntity {
    @NonNull
    @ColumnInfo(name = "PACKAGE_NAME")
    public String packageName;

    @ColumnInfo(name = "START_TIME")
    public long startTime;

    /** Milliseconds. */
    @ColumnInfo(name = "DURATION")
    public long duration;

    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "ID")
    public long id;

    public IAPSessionEntity(@NonNull String packageName, long startTime, long duration) {
        this.packageName = packageName;
        this.startTime = startTime;
        this.duration = duration;
    }
}
