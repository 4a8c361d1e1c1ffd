/*
 * Holds one lock-attempt record: the app's package, name and icon path, a failed-attempt count,
 * whether the attempt succeeded, a linked intruder record id and a creation time. It can travel
 * between Android components as a Parcelable. writeToParcel and the Parcel constructor must keep
 * the same field order, and CREATOR uses that constructor to rebuild instances.
 */
package com.eldedex.applock.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class LockModel implements Parcelable {

    public long id;

    public String packageName;

    public String appName;

    public String appIconPath;

    public int failedAttemptCount;

    public boolean attemptSuccessful;

    public long intruderRecordId;

    public long createdDate;

    public static final Creator<LockModel> CREATOR = new Creator<LockModel>() {
        @Override
        public LockModel createFromParcel(Parcel source) {
            return new LockModel(source);
        }

        @Override
        public LockModel[] newArray(int size) {
            return new LockModel[size];
        }
    };

    /**
     * id is not among the parameters, so it stays at its default of 0 until assigned directly.
     */
    public LockModel(String packageName, String appName, String appIconPath, int failedAttemptCount, boolean attemptSuccessful, long intruderRecordId, long createdDate) {
        this.packageName = packageName;
        this.appName = appName;
        this.appIconPath = appIconPath;
        this.failedAttemptCount = failedAttemptCount;
        this.attemptSuccessful = attemptSuccessful;
        this.intruderRecordId = intruderRecordId;
        this.createdDate = createdDate;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Reordering or adding a field on
     * only one side shifts values into the wrong fields.
     */
    protected LockModel(Parcel in) {
        this.id = in.readLong();
        this.packageName = in.readString();
        this.appName = in.readString();
        this.appIconPath = in.readString();
        this.failedAttemptCount = in.readInt();
        // The boolean travels as a byte, so any nonzero byte reads back as true.
        this.attemptSuccessful = in.readByte() != 0;
        this.intruderRecordId = in.readLong();
        this.createdDate = in.readLong();
    }

    /**
     * Leaves every field at its default: 0, false or null.
     */
    public LockModel() {
    }

    @Override
    public int describeContents() {
        // 0 declares no special contents such as file descriptors.
        return 0;
    }

    @Override
    @NonNull
    public String toString() {
        return "LockModel{" +
                "id=" + id +
                ", packageName='" + packageName + '\'' +
                ", appName='" + appName + '\'' +
                ", appIconPath='" + appIconPath + '\'' +
                ", failedAttemptCount=" + failedAttemptCount +
                ", isAttemptSuccessful=" + attemptSuccessful +
                ", intruderRecordId=" + intruderRecordId +
                ", createdDate=" + createdDate +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // id is written first even when it is still 0.
        dest.writeLong(this.id);
        dest.writeString(this.packageName);
        dest.writeString(this.appName);
        dest.writeString(this.appIconPath);
        dest.writeInt(this.failedAttemptCount);
        dest.writeByte(this.attemptSuccessful ? (byte) 1 : (byte) 0);
        dest.writeLong(this.intruderRecordId);
        dest.writeLong(this.createdDate);
    }
}
