package com.eldedex.applock.engine.lock.engine3.intruder;

import android.graphics.Bitmap;

import unnamed.IntruderPictureListener;

/** Told of the intruder photo taken on LockActivity (see IntruderCamera). */
public interface IntruderPhotoCallback extends IntruderPictureListener {
    /** The photo was taken and saved; {@code image} is a reduced copy for display. */
    void onIntruderPhotoTaken(Bitmap image);

    @Override
    default void onPictureTaken(Bitmap picture) {
        onIntruderPhotoTaken(picture);
    }
}
