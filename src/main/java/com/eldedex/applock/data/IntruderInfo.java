/*
 * Holds one recorded entry: the package name, when it happened, how many attempts there were, the
 * photo file and which camera took it. The three date and time strings are formatted once, when
 * the object is built. It is Parcelable so it can be passed between components, and two entries
 * count as equal when their times match.
 */
package com.eldedex.applock.data;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.DateFormats;

import java.io.File;

public class IntruderInfo implements Parcelable {
    private final String packageName;
    private final long time;
    private final int attemptCount;
    private final String dateText;
    private final String timeText;
    private final String fullDateText;
    private final File file;
    private final boolean frontCamera;
    /**
     * This is the only mutable field. It is false when the object is built and is carried through
     * the parcel.
     */
    private boolean seen = false;

    public IntruderInfo(String packageName, String filePath, long time, int attemptCount, boolean frontCamera) {
        this.packageName = packageName;
        file = new File(filePath);
        // The display strings are fixed at construction and copied through the parcel, so they
        // keep the format in use when the object was first made.
        dateText = DateFormats.getDateFormat().format(time);
        timeText = DateFormats.getTimeFormat().format(time);
        fullDateText = DateFormats.getFullDateFormat().format(time);
        this.attemptCount = attemptCount;
        this.time = time;
        this.frontCamera = frontCamera;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (!(o instanceof IntruderInfo)) return false;

        IntruderInfo intruderInfo = (IntruderInfo) o;

        // Only the time is compared, so two entries with the same timestamp but different packages
        // or files are equal.
        return time == intruderInfo.time;
    }

    /**
     * The write order must match the read order in the Parcel constructor exactly: string, long,
     * int, three strings, path, then two bytes.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.packageName);
        dest.writeLong(this.time);
        dest.writeInt(this.attemptCount);
        dest.writeString(this.dateText);
        dest.writeString(this.timeText);
        dest.writeString(this.fullDateText);
        dest.writeString(file.getPath());
        // Each boolean is stored as one byte, 1 or 0.
        dest.writeByte((byte) (this.frontCamera ? 1 : 0));
        dest.writeByte((byte) (this.seen ? 1 : 0));
    }

    protected IntruderInfo(Parcel in) {
        this.packageName = in.readString();
        this.time = in.readLong();
        this.attemptCount = in.readInt();
        this.dateText = in.readString();
        this.timeText = in.readString();
        this.fullDateText = in.readString();
        // The File is rebuilt from the path written by writeToParcel.
        this.file = new File(in.readString());
        // Any nonzero byte reads back as true.
        this.frontCamera = in.readByte() != 0;
        this.seen = in.readByte() != 0;
    }

    public boolean photoExists() {
        return file != null && file.exists();
    }

    public String getTimeText() {
        return timeText;
    }

    public String getDateText() {
        return dateText;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getFullDateText() {
        return fullDateText;
    }

    public File getFile() {
        return file;
    }

    public int getAttemptCount() {
        return attemptCount;
    }

    public String getPackageName() {
        return packageName;
    }

    @Override
    public int hashCode() {
        // The hash uses the same time value as equals, so equal entries hash the same.
        return Long.valueOf(time).hashCode();
    }

    public long getTime() {
        return time;
    }

    public static final Creator<IntruderInfo> CREATOR = new Creator<IntruderInfo>() {
        @Override
        public IntruderInfo createFromParcel(Parcel source) {
            return new IntruderInfo(source);
        }

        @Override
        public IntruderInfo[] newArray(int size) {
            return new IntruderInfo[size];
        }
    };

    public boolean isFrontCamera() {
        return frontCamera;
    }

    public boolean isSeen() {
        return seen;
    }

    public void setSeen(boolean seen) {
        this.seen = seen;
    }

}
