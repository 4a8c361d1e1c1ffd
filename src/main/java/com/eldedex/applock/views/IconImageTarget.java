/*
 * Shows each loaded drawable on the stored EdgeImageView; the error and placeholder callbacks are
 * empty, so failed or pending loads leave the current image unchanged.
 */
package com.eldedex.applock.views;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import b6.d_2;

import c6.b_2;

class IconImageTarget extends d_2<EdgeImageView, android.graphics.drawable.Drawable> {

    final AppIconOptimizeAnimView owner;
    final EdgeImageView imageView;

    /**
     * view goes to the superclass, but only imageView is updated with the loaded drawable; both
     * arguments may be the same view.
     */
    IconImageTarget(AppIconOptimizeAnimView owner, EdgeImageView view, EdgeImageView imageView) {
        super(view);
        this.owner = owner;
        this.imageView = imageView;
    }

    @Override
    public void f(Drawable errorDrawable) {}

    @Override
    protected void k(Drawable placeholder) {}

    @Override
    public void g(@NonNull Drawable resource, b_2 glideAnimation) {
        // The second argument is ignored.
        imageView.setImageDrawable(resource);
    }
}
