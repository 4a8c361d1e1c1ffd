package com.eldedex.applock.data.model;

import androidx.annotation.NonNull;

/**
 * Row of the apps table: an app the user can lock, keyed by its package name. isLocked is the
 * user's choice; exists is false once the app is no longer installed.
 */
public class AppModel {

    @NonNull
    public String packageName;

    public String appName;

    public String appIconFilePath;

    public boolean isLocked;

    public boolean exists;

    public AppModel(@NonNull String packageName, String appName, String appIconFilePath, boolean isLocked, boolean exists) {
        this.packageName = packageName;
        this.appName = appName;
        this.appIconFilePath = appIconFilePath;
        this.isLocked = isLocked;
        this.exists = exists;
    }

    @NonNull
    public String getPackageName() {
        return packageName;
    }

    @Override
    @NonNull
    public String toString() {
        return "AppModel{" +
                "packageName='" + packageName + '\'' +
                ", appName='" + appName + '\'' +
                ", appIconFilePath='" + appIconFilePath + '\'' +
                ", isLocked=" + isLocked +
                ", exists=" + exists +
                '}';
    }
}
