/*
 * Keeps a list of ColorSelectableItem entries for the cross-promotion screen. It inherits holder
 * tracking from GeneralAdapter and lets inserts past the end append instead of throwing.
 */
package com.eldedex.applock.adapters.crosspromotion;

import com.eldedex.applock.adapters.core.GeneralAdapter;

import java.util.ArrayList;
import java.util.List;

import crosspromotionitems.ColorSelectableItem;

import tellh.com.stickyheaderview_rv.adapter.DataBean;
import tellh.com.stickyheaderview_rv.adapter.ViewBinder;

public class CrossPromotionAdapter extends GeneralAdapter {

    public CrossPromotionAdapter(List<? extends ColorSelectableItem> itemList) {
        super(itemList);
    }

    /**
     * Builds a new list on each call by casting every displayed entry. An entry of any other
     * DataBean type would throw ClassCastException.
     */
    public List<ColorSelectableItem> getList() {
        List<ColorSelectableItem> list = new ArrayList<>();
        for (DataBean item : displayList) {
            list.add((ColorSelectableItem) item);
        }
        return list;
    }

    @Override
    public void insert(int index, DataBean item) {
        // Indexes past the end append the item instead
        if (index >= displayList.size()) {
            displayList.add(item);
            // For example, with 3 items and index 7, the item is appended at position 3 and
            // position 3 is notified.
            notifyItemInserted(displayList.size() - 1);
        } else {
            displayList.add(index, item);
            notifyItemInserted(index);
        }
    }

    @Override
    public CrossPromotionAdapter RegisterItemType(ViewBinder item) {
        super.RegisterItemType(item);
        return this;
    }

}
