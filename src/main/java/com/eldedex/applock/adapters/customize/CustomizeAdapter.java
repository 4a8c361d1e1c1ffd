package com.eldedex.applock.adapters.customize;

import com.eldedex.applock.R;
import com.eldedex.applock.adapters.core.GeneralAdapter;

import java.util.List;

import theme.AppThemeSettings;

import coloritems.ColorSelectableItem;

import tellh.com.stickyheaderview_rv.adapter.ViewBinder;
import tellh.com.stickyheaderview_rv.adapter.a_2;

/**
 * Adapter for the customize screen; `updateColors` refreshes rows after the selected theme color
 * changes.
 */
public class CustomizeAdapter extends GeneralAdapter {

    public CustomizeAdapter(List<? extends a_2> list) {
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
            // Rows whose `b(this)` is the theme mode box layout are skipped. Every other row is
            // redrawn, and color-selectable rows first take the current selected color.
            if (displayList.get(i).b(this) != R.layout.item_theme_mode_box) {
                if (displayList.get(i) instanceof ColorSelectableItem) {
                    ((ColorSelectableItem) displayList.get(i)).setColor(AppThemeSettings.getSelectedColor());
                }
                notifyItemChanged(i);
            }
        }
    }
}
