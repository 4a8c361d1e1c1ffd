/*
 * Wraps a single package name, matching the one column of the rejected_apps table, and passes it
 * between components as a Parcelable whose content is that one string.
 */
package com.eldedex.applock.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class RejectedAppModel implements Parcelable {

    public static final Creator<RejectedAppModel> CREATOR = new Creator<RejectedAppModel>() {
        @Override
        public RejectedAppModel createFromParcel(Parcel in) {
            return new RejectedAppModel(in);
        }

        @Override
        public RejectedAppModel[] newArray(int size) {
            return new RejectedAppModel[size];
        }
    };
    @NonNull
    public String packageName;

    public RejectedAppModel(String pkgName) {
        this.packageName = pkgName;
    }

    /**
     * Setting an empty string means a fresh instance never holds null in packageName.
     */
    public RejectedAppModel() {
        this.packageName = "";
    }

    /**
     * Reads back the one string that writeToParcel writes, so the two methods must keep the same
     * single-field layout.
     */
    public RejectedAppModel(Parcel in) {
        packageName = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "RejectedAppModel{" +
                "packageName='" + packageName + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
    }
}
