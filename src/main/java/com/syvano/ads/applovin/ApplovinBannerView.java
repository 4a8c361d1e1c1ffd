/*
 * Wraps an AppLovin MAX banner view with three public flags (loading, destroyed, attachedToWindow)
 * that gate teardown. loadAd marks the view as loading and not destroyed; the overridden destroy()
 * acts only when the view is not destroyed, not loading and has been attached to a window, while
 * destroyAd stops auto-refresh and destroys regardless of loading or attachment. Callers must
 * clear loading through setLoading(false) once a load settles, or destroy() stays a no-op.
 */
package com.syvano.ads.applovin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.ads.MaxAdView;

public class ApplovinBannerView extends MaxAdView {
    public ApplovinBannerView(String adUnitId, MaxAdFormat adFormat, Context context) {
        super(adUnitId, adFormat, context);
    }

    public ApplovinBannerView(String adUnitId, Context context) {
        super(adUnitId, context);
    }

    public ApplovinBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Set to true by loadAd and cleared only through setLoading; while it is true, destroy() does
     * nothing.
     */
    public boolean loading = false;
    public boolean destroyed = false;
    public boolean attachedToWindow = false;

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * Ignores the loading and attachment checks, stopping auto-refresh before destroying; after
     * the first call the destroyed flag makes further calls do nothing until loadAd runs again.
     */
    public void destroyAd() {
        if (!destroyed) {
            super.stopAutoRefresh();
            super.destroy();
            destroyed = true;
        }
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    @Override
    public void destroy() {
        // Example: an attached view after loadAd but before setLoading(false) returns here without
        // destroying anything.
        if (!destroyed && !loading && attachedToWindow) {
            super.destroy();
            destroyed = true;
        }
    }



    @Override
    public void loadAd() {
        super.loadAd();
        // Resetting destroyed means a view torn down earlier can be torn down again after a
        // reload.
        loading = true;
        destroyed = false;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Never reset on detach, so once attached the view stays eligible for destroy().
        attachedToWindow = true;
    }

    @Override
    public void removeAllViews() {
        super.removeAllViews();
        // Each removal override calls getPlacement after the parent's removal and discards its
        // result.
        getPlacement();
    }

    @Override
    public void removeAllViewsInLayout() {
        super.removeAllViewsInLayout();
        getPlacement();
    }

    @Override
    public void removeView(View view) {
        super.removeView(view);
        getPlacement();
    }

    @Override
    public void removeViewAt(int index) {
        super.removeViewAt(index);
        getPlacement();
    }

    @Override
    public void removeViewInLayout(View view) {
        super.removeViewInLayout(view);
        getPlacement();
    }

    @Override
    public void removeViews(int start, int count) {
        super.removeViews(start, count);
        getPlacement();
    }

    @Override
    public void removeViewsInLayout(int start, int count) {
        super.removeViewsInLayout(start, count);
        getPlacement();
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        getPlacement();
    }
}
