/*
 * Image-loading target that places a loaded drawable into an icon of the animated icon view; a
 * failed or cleared load leaves the current image in place.
 */
package com.eldedex.applock.views;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import unnamed.ImageTransition;
import unnamed.ViewImageTarget;

public class AppIconDrawableTarget extends ViewImageTarget<EdgeImageView, Drawable> {

    public final AppIconOptimizeAnimView owner;
    public final EdgeImageView imageView;

    public AppIconDrawableTarget(AppIconOptimizeAnimView owner, EdgeImageView view, EdgeImageView image) {
        // The base target is bound to view, while results go to image; the animation view passes
        // the same icon for both.
        super(view);
        this.owner = owner;
        this.imageView = image;
    }

    @Override
    public void onImageReady(@NonNull Drawable resource, @Nullable ImageTransition transition) {
        // Called when loading finishes, so the icon stays blank until its file has been resolved
        // and decoded.
        imageView.setImageDrawable(resource);
    }

    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
        // No operation
    }

    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {
        // No operation
    }
}
