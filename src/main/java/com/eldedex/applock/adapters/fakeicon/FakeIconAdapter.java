/*
 * Shows fake icon choices in a three-column grid: a full-width header in the first row, then one
 * cell per FakeIconItem loaded from the context. create builds the grid layout manager and the
 * adapter, then attaches both to the given RecyclerView. The view type decides both which layout
 * is inflated and which view holder is made. Adapter positions are shifted by one against the
 * model list. The selected index starts from the stored fake icon setting and changes only through
 * setSelectedPosition, which redraws every row.
 */
package com.eldedex.applock.adapters.fakeicon;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eldedex.applock.R;

import java.util.List;

import unnamed.AppSettings;
import unnamed.BaseAdapter;
import unnamed.BaseViewHolder;
import unnamed.FakeIconItem;

/**
 * Grid adapter with one header at position 0 followed by one cell per loaded FakeIconItem.
 */
public class FakeIconAdapter extends BaseAdapter<FakeIconItem> {
    private static final int HEADER_TYPE = 0;
    private static final int ITEM_TYPE = 1;
    private final LayoutInflater inflater;
    private final List<FakeIconItem> models;
    /**
     * Read from AppSettings once, when the adapter is built; after that only setSelectedPosition
     * changes it.
     */
    private int selectedIndex = AppSettings.getFakeIconType();

    public FakeIconAdapter(Context context) {
        models = FakeIconItem.loadAll(context);
        inflater = LayoutInflater.from(context);
        // Stable ids are the adapter positions (see getItemId), so each id matches its row because
        // the model list is loaded once in this constructor.
        setHasStableIds(true);
    }

    public static FakeIconAdapter create(RecyclerView recyclerView) {
        final GridLayoutManager gridLayoutManager =
                new GridLayoutManager(recyclerView.getContext(), 3);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The header spans the whole row
                if (position == HEADER_TYPE) {
                    // The value 3 matches the span count given to the GridLayoutManager above, so
                    // the header fills the whole first row.
                    return 3;
                }
                return 1;
            }
        });

        final FakeIconAdapter adapter = new FakeIconAdapter(recyclerView.getContext());
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);

        return adapter;
    }

    private BaseViewHolder getViewHolder(View view, int viewType) {
        if (viewType == HEADER_TYPE) {
            return new FakeIconHeaderViewHolder(this, view);
        }

        return new FakeIconItemViewHolder(this, view);
    }

    public void setSelectedPosition(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        // A full refresh rebinds every cell, so both the old and the new selected cells redraw.
        notifyDataSetChanged();
    }

    // Position 0 is the header, so items are shifted by one
    @Override
    public FakeIconItem getItem(int position) {
        return models.get(position - 1);
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = inflater.inflate(getLayoutRes(viewType), parent, false);
        return getViewHolder(view, viewType);
    }

    @LayoutRes
    private int getLayoutRes(int viewType) {
        if (viewType == HEADER_TYPE) {
            return R.layout.row_icon_header;
        } else {
            return R.layout.row_icon_item;
        }
    }

    @Override
    public int getItemCount() {
        // One extra row is added for the header. For example, 9 icons give 10 rows, and positions
        // 1 to 9 map to models 0 to 8 through getItem.
        return models.size() + 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return HEADER_TYPE;
        }

        return ITEM_TYPE;
    }

    public int getSelectedPosition() {
        return selectedIndex;
    }
}
