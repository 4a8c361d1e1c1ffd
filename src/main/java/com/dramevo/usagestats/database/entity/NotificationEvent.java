package com.dramevo.usagestats.database.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** A notification an app posted. */
@Entity(tableName = "NotificationEvent")
public class NotificationEvent {
    @NonNull
    @ColumnInfo(name = "PACKAGE_NAME")
    public String packageName;

    @ColumnInfo(name = "TIMESTAMP")
    public long timestamp;

    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "ID")
    public long id;

    public NotificationEvent(@NonNull String packageName, long timestamp) {
        this.packageName = packageName;
        this.timestamp = timestamp;
    }
}
