package com.dramevo.usagestats.database.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** One system usage event (an activity of the app came to the foreground or left it). */
@Entity(tableName = "UsageEventEntity")
public class UsageEventEntity {
    @NonNull
    @ColumnInfo(name = "PACKAGE_NAME")
    public String packageName;

    @ColumnInfo(name = "TIMESTAMP")
    public long timestamp;

    /** android.app.usage.UsageEvents.Event type. */
    @ColumnInfo(name = "TYPE")
    public int type;

    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "ID")
    public long id;

    public UsageEventEntity(@NonNull String packageName, long timestamp, int type) {
        this.packageName = packageName;
        this.timestamp = timestamp;
        this.type = type;
    }
}
