/*
 * Holds one intruder record and carries it between Android components as a Parcelable. Plain
 * public fields hold the id, package, snapshot path, time, count and seen flag. The snapshot File
 * and the three formatted time strings are derived from those fields, either eagerly by the
 * five-argument constructor or lazily by ensureFormatted, which every getter of a derived value
 * calls first. Equality and hashing depend only on time.
 */
package com.eldedex.applock.data.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.File;

import unnamed.DateFormats;

public class IntruderModel implements Parcelable {

    public long id;

    public String packageName;
    public String intruderSnapshotPath;
    public long time;
    public int lockCount;
    public boolean isSeen;

    /**
     * Java serialization skips these transient fields. They hold values derived from time and
     * intruderSnapshotPath, and they stay null until the full constructor, the Parcel constructor
     * or ensureFormatted fills them.
     */
    public transient String  formattedDateTime;
    public transient String formattedDate;
    public transient String formattedTime;

    public transient File intruderSnapshot;

    public transient boolean isSelected = false;
    /**
     * isDataSet records that the derived fields are ready. Once it is true, ensureFormatted
     * returns immediately, so later edits to time or intruderSnapshotPath are not reflected in the
     * derived fields.
     */
    public transient boolean isDataSet = false;

    public static final Creator<IntruderModel> CREATOR = new Creator<IntruderModel>() {
        @Override
        public IntruderModel createFromParcel(Parcel in) {
            return new IntruderModel(in);
        }

        @Override
        public IntruderModel[] newArray(int size) {
            return new IntruderModel[size];
        }
    };

    public IntruderModel() {
    }

    /**
     * Builds everything at once. The File is made from imagePath without any check, the same time
     * value is formatted three ways, and isDataSet is set so ensureFormatted never recomputes.
     */
    public IntruderModel(String pkgName, String imagePath, long time, int lockCount, boolean isSeen) {
        this.packageName = pkgName;
        this.intruderSnapshot = new File(imagePath);
        this.intruderSnapshotPath = imagePath;
        this.formattedDateTime = DateFormats.getDateTimeFormat().format(time);
        this.formattedDate = DateFormats.getDateFormat().format(time);
        this.formattedTime = DateFormats.getTimeFormat().format(time);
        this.lockCount = lockCount;
        this.time = time;
        this.isSeen = isSeen;
        this.isDataSet = true;
    }

    /**
     * Reads in the exact order that writeToParcel writes: package, time, count, the three
     * formatted strings, the snapshot path, then the seen and selected bytes. The formatted
     * strings are taken from the parcel rather than reformatted. A File is made only for a
     * non-empty path, so a null or empty path leaves intruderSnapshot null and hasSnapshot false.
     */
    public IntruderModel(Parcel in) {
        packageName = in.readString();
        time = in.readLong();
        lockCount = in.readInt();
        formattedDateTime = in.readString();
        formattedDate = in.readString();
        formattedTime = in.readString();
        intruderSnapshotPath = in.readString();
        if (!TextUtils.isEmpty(intruderSnapshotPath)) {
            intruderSnapshot = new File(intruderSnapshotPath);
        }
        isSeen = in.readByte() != 0;
        isSelected = in.readByte() != 0;
        isDataSet = true;
    }

    /**
     * True only when a File object is present and that file exists on disk at the time of the
     * call.
     */
    public boolean hasSnapshot() {
        ensureFormatted();
        return intruderSnapshot!=null && intruderSnapshot.exists();
    }

    public String getFormattedDate() {
        ensureFormatted();
        return formattedDate;
    }

    public String getFormattedDateTime() {
        ensureFormatted();
        return formattedDateTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getFormattedTime() {
        ensureFormatted();
        return formattedTime;
    }

    /**
     * Two models are equal whenever their time values match, whatever their id, package or path.
     * hashCode hashes the same long, so two records both stamped 1000 ms compare equal, and a
     * HashSet keeps only one of them.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof IntruderModel)) return false;

        IntruderModel that = (IntruderModel) o;

        return time == that.time;
    }

    public File getIntruderSnapshot() {
        ensureFormatted();
        return intruderSnapshot;
    }

    public int getLockCount() {
        return lockCount;
    }

    @Override
    public int hashCode() {
        return Long.valueOf(time).hashCode();
    }

    public String getPackageName() {
        return packageName;
    }

    public long getTime() {
        return time;
    }

    public boolean isSeen() {
        return isSeen;
    }

    public boolean isSelected() {
        return isSelected;
    }

    // Fills the derived transient fields once.
    public final void ensureFormatted() {
        if (isDataSet) return;
        if(!TextUtils.isEmpty(intruderSnapshotPath)) {
            intruderSnapshot = new File(intruderSnapshotPath);
        }
        if (time != 0) {
            formattedDateTime = DateFormats.getDateTimeFormat().format(time);
            formattedDate = DateFormats.getDateFormat().format(time);
            formattedTime = DateFormats.getTimeFormat().format(time);
        }
        isDataSet = true;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    @Override
    public String toString() {
        return "IntruderModel{" +
                "id=" + id +
                ", packageName='" + packageName + '\'' +
                ", intruderSnapshotPath='" + intruderSnapshotPath + '\'' +
                ", time=" + time +
                ", lockCount=" + lockCount +
                ", isSeen=" + isSeen +
                ", formattedDateTime='" + formattedDateTime + '\'' +
                ", formattedDate='" + formattedDate + '\'' +
                ", formattedTime='" + formattedTime + '\'' +
                ", intruderSnapshot=" + intruderSnapshot +
                ", isSelected=" + isSelected +
                ", isDataSet=" + isDataSet +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // ensureFormatted runs first so that the formatted strings written below are filled in.
        // The write order here must stay in step with the Parcel constructor.
        ensureFormatted();
        dest.writeString(packageName);
        dest.writeLong(time);
        dest.writeInt(lockCount);
        dest.writeString(formattedDateTime);
        dest.writeString(formattedDate);
        dest.writeString(formattedTime);
        // This reads intruderSnapshot when it is set, and intruderSnapshotPath otherwise.
        dest.writeString(intruderSnapshot != null ? intruderSnapshot.getPath() : intruderSnapshotPath);
        dest.writeByte((byte) (isSeen ? 1 : 0));
        dest.writeByte((byte) (isSelected ? 1 : 0));
    }
}
