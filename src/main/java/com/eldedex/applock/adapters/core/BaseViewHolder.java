/*
 * Provides a RecyclerView view holder base class whose subclasses fill their views in bind and get
 * helpers to find views, contexts and the hosting activity. GeneralAdapter sets the shared
 * recyclerView field and calls onAttachedChanged and onDetachedFromRecyclerView. Several helpers
 * resolve the context through CommonUtils.findContext to reach an Activity or BGNBaseActivity.
 */
package com.eldedex.applock.adapters.core;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.syvano.core.BGNBaseActivity;

import unnamed.ThemeColors;

import unnamed.CommonUtils;

import tellh.com.stickyheaderview_rv.adapter.StickyHeaderViewAdapter;

public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {

    private static final String TAG = "AL-" + BaseViewHolder.class.getSimpleName();

    protected RecyclerView recyclerView;
    /**
     * Read once when the holder is constructed, so a holder keeps the theme value it was created
     * with.
     */
    protected final boolean isThemeDark = ThemeColors.isDarkTheme();

    public BaseViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    public abstract void bind(T items);

    public void onAttachedChanged(boolean isAttached) {

    }

    public void onDetachedFromRecyclerView() {

    }

    /**
     * The direct context is tested first, and the BGNBaseActivity branch comes before the plain
     * Activity branch, so its own isDestroyed is used rather than the finishing-or-destroyed test.
     * Only when the context is neither does it fall back to the findContext lookups. A null
     * context reaches the last line and counts as not destroyed.
     */
    protected final boolean isDestroyed() {
        if (itemView.getContext() instanceof BGNBaseActivity) {
            return ((BGNBaseActivity) itemView.getContext()).isDestroyed();
        } else if (itemView.getContext() instanceof Activity) {
            Activity activity = (Activity) itemView.getContext();
            return activity.isFinishing() || activity.isDestroyed();
        } else {
            BGNBaseActivity baseActivity = getBaseActivity();
            if (baseActivity != null) {
                return baseActivity.isDestroyed();
            }
            Activity activity = getActivity();
            if (activity != null) {
                return activity.isFinishing() || activity.isDestroyed();
            }
            // Any other non-null context is treated as destroyed
            return itemView.getContext() != null;
        }
    }

    /**
     * Does nothing unless the binding adapter is a StickyHeaderViewAdapter, because only that type
     * offers delete by position.
     */
    protected final void removeSelf() {
        if (getBindingAdapter() instanceof StickyHeaderViewAdapter) {
            ((StickyHeaderViewAdapter) getBindingAdapter()).delete(getBindingAdapterPosition());
        }
    }

    /**
     * Asks the binding adapter to rebind this holder's current position, and skips the call when
     * the holder is not bound to an adapter.
     */
    protected final void updateSelf() {
        if (getBindingAdapter() != null) {
            getBindingAdapter().notifyItemChanged(getBindingAdapterPosition());
        }
    }

    protected final <T extends View> T findViewById(@IdRes int viewId) {
        return itemView.findViewById(viewId);
    }

    protected final Context getApplicationContext() {
        return getContext().getApplicationContext();
    }

    protected final Context getContext() {
        return itemView.getContext();
    }

    protected final Activity getActivity() {
        return CommonUtils.findContext(getContext(), Activity.class);
    }

    protected final BGNBaseActivity getBaseActivity() {
        return CommonUtils.findContext(getContext(), BGNBaseActivity.class);
    }

    /**
     * Is false when no BGNBaseActivity is found, and otherwise defers to that activity's isAlive.
     */
    protected final boolean isActivityAlive() {
        return getBaseActivity() != null && getBaseActivity().isAlive();
    }
}
