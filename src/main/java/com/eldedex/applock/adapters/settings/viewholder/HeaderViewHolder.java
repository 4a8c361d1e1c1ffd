/*
 * Binds a header row: it sets the title and, only for clickable items, shows the arrow icon and
 * forwards row clicks to the item's own click listener together with this holder.
 */
package com.eldedex.applock.adapters.settings.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.eldedex.applock.R;
import com.eldedex.applock.adapters.core.BaseViewHolder;

import unnamed.HeaderItem;

import unnamed.DimensionUtils;

public class HeaderViewHolder extends BaseViewHolder<HeaderItem> {
    private final ImageView arrowIcon;
    private final TextView headerTextView;

    public HeaderViewHolder(@NonNull View itemView) {
        super(itemView);
        arrowIcon = itemView.findViewById(R.id.arrow_icon);
        headerTextView = itemView.findViewById(R.id.header_text_view);
    }

    @Override
    public void bind(HeaderItem data) {
        headerTextView.setText(data.getTitle());
        // Both branches set the icon visibility, clickability and listener, because a recycled
        // holder would otherwise keep the arrow and the click handler of the header it showed
        // before.
        if (data.isClickable()) {
            DimensionUtils.show(arrowIcon);
            itemView.setClickable(true);
            itemView.setOnClickListener(v -> data.getClickListener().onItemClick(data, this));
        } else {
            DimensionUtils.hide(arrowIcon);
            itemView.setClickable(false);
            itemView.setOnClickListener(null);
        }
    }
}
