/*
 * Adapter over a list of display beans whose first entry can be swapped for a new suggestion item.
 * It keeps a reference to the RecyclerView it is attached to and clears it on detach. Its
 * item-type registration returns this type, so registrations can be chained.
 */
package com.eldedex.applock.adapters.suggestions;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.eldedex.applock.adapters.core.GeneralAdapter;

import java.util.List;

import suggestionitems.SuggestionItem;

import tellh.com.stickyheaderview_rv.adapter.DataBean;
import tellh.com.stickyheaderview_rv.adapter.ViewBinder;

public class PremiumCardAdapter extends GeneralAdapter {
    private RecyclerView recyclerView;

    public PremiumCardAdapter(List<? extends DataBean> displayList) {
        super(displayList);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
    }

    public void update(SuggestionItem suggestionItem) {
        // Needs a non-empty, modifiable list: set on index 0 throws on an empty one. Only position
        // 0 is redrawn.
        displayList.set(0, suggestionItem);
        notifyItemChanged(0);
    }

    @Override
    public PremiumCardAdapter RegisterItemType(ViewBinder viewBinder) {
        // Returning this typed as the subclass lets calls like
        // adapter.RegisterItemType(a).RegisterItemType(b) keep the PremiumCardAdapter type.
        super.RegisterItemType(viewBinder);
        return this;
    }
}
