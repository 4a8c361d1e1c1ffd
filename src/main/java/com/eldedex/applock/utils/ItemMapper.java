package com.eldedex.applock.utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import listitems.AppItem;

/**
 * Turns the app catalogue into the rows of one app-list section.
 */
public final class ItemMapper {
    private ItemMapper() {
    }

    /**
     * The rows of a section, in the given order: a list of its own, so the section stays as it is
     * when the catalogue is loaded again meanwhile. Missing entries are left out.
     */
    @NonNull
    public static List<AppItem> toAppItems(@Nullable Collection<? extends AppItem> apps) {
        List<AppItem> items = new ArrayList<>();
        if (apps != null) {
            for (AppItem app : apps) {
                if (app != null) {
                    items.add(app);
                }
            }
        }
        return items;
    }
}
