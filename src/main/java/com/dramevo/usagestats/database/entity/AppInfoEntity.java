package com.dramevo.usagestats.database.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** One row per app seen in the usage data: its name, whether it is a system app, when it was installed. */
@Entity(tableName = "AppInfoEntity")
public class AppInfoEntity {
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "PACKAGE_NAME")
    public String packageName;

    @NonNull
    @ColumnInfo(name = "APP_NAME")
    public String appName;

    @ColumnInfo(name = "IS_SYSTEM_APP")
    public boolean isSystemApp;

    @ColumnInfo(name = "INSTALLATION_DATE")
    public long installationDate;

    public AppInfoEntity(@NonNull String packageName, @NonNull String appName, boolean isSystemApp, long installationDate) {
        this.packageName = packageName;
        this.appName = appName;
        this.isSystemApp = isSystemApp;
        this.installationDate = installationDate;
    }
}
