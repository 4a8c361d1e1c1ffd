package com.eldedex.applock.adapters.customize;

import com.eldedex.applock.R;
import com.eldedex.applock.adapters.core.GeneralAdapter;

import java.util.List;

import unnamed.ThemeColors;

import crosspromotionitems.ColorSelectableItem;

import tellh.com.stickyheaderview_rv.adapter.DataBean;
import tellh.com.stickyheaderview_rv.adapter.ViewBinder;

/**
 * Adapter for the customize screen; `updateColors` refreshes rows after the selected theme color
 * changes.
 */
public class CustomizeAdapter extends GeneralAdapter {

    public CustomizeAdapter(List<? extends DataBean> list) {
        super(list);
    }

    @Override
    public CustomizeAdapter RegisterItemType(ViewBinder binder) {
        super.RegisterItemType(binder);
        return this;
    }

    public void updateColors() {
        int size = displayList.size();
        for (int i = 0; i < size; ++i) {
            // Rows whose layout is the theme mode box layout are skipped. Every other row is
            // redrawn, and color-selectable rows first take the current selected color.
            if (displayList.get(i).getItemLayoutId(this) != R.layout.item_theme_mode_box) {
                if (displayList.get(i) instanceof ColorSelectableItem) {
                    ((ColorSelectableItem) displayList.get(i)).setColor(ThemeColors.getPrimaryColor());
                }
                notifyItemChanged(i);
            }
        }
    }
}
