package com.eldedex.applock.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.eldedex.applock.R;
import com.eldedex.applock.data.model.IntruderModel;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppSettings;
import unnamed.DimensionUtils;
import unnamed.IntruderPhotoLoader;
import unnamed.ThemeColors;

/**
 * The rows of the intruders list: the photo (blurred unless the user may see it), the app that
 * was tried, when, and how many wrong attempts were made. Selected rows get the selected card
 * colour.
 */
public class IntruderAdapter extends BaseAdapter {
    private final Context context;
    private final ItemListener<IntruderModel> listener;
    private final List<IntruderModel> items = new ArrayList<>();

    public IntruderAdapter(@NonNull Context context, @Nullable List<IntruderModel> items,
                           @Nullable ItemListener<IntruderModel> listener) {
        this.context = context;
        this.listener = listener;
        if (items != null) {
            this.items.addAll(items);
        }
    }

    /** Shows {@code newItems} in place of the current rows. */
    public void updateItems(@Nullable List<IntruderModel> newItems) {
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public IntruderModel getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getTime();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.row_intruder, parent, false);
        IntruderModel item = getItem(position);

        CardView card = row.findViewById(R.id.cardItem);
        card.setCardBackgroundColor(ThemeColors.resolveColor(row.getContext(), item.isSelected()
                ? R.attr.themedSelectedCardBackgroundColor : R.attr.cardBackgroundColor));

        ImageView photo = row.findViewById(R.id.intruderImageView);
        IntruderPhotoLoader.load(photo, item.hasSnapshot() ? item.getIntruderSnapshot().getPath() : null,
                DimensionUtils.dpToPx(context, 64f));

        TextView appName = row.findViewById(R.id.appNameTextView);
        TextView date = row.findViewById(R.id.dateTextView);
        TextView attempts = row.findViewById(R.id.lockCountTextView);
        appName.setText(AppSettings.getAppName(context, item.getPackageName()));
        date.setText(item.getFormattedDateTime());
        attempts.setText(context.getResources().getQuantityString(R.plurals.intruder_wrong_attempts,
                item.getLockCount(), item.getLockCount()));

        if (listener != null) {
            row.setOnClickListener(v -> listener.onItemClick(v, position, item));
            row.setOnLongClickListener(v -> {
                listener.onItemLongClick(v, position, item);
                return true;
            });
        }
        return row;
    }
}
