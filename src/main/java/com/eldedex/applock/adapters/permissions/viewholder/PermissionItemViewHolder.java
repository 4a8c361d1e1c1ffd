/*
 * Shows one PermissionItem as an icon, a description and a permit button whose click action comes
 * from the item. The three views are looked up once in the constructor and filled on every bind.
 */
package com.eldedex.applock.adapters.permissions.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.eldedex.applock.R;
import com.eldedex.applock.adapters.core.BaseViewHolder;

import permissionitems.PermissionItem;

public class PermissionItemViewHolder extends BaseViewHolder<PermissionItem> {
    private final ImageView iconImageView;
    private final TextView descriptionTextView;
    private final View permitButton;

    public PermissionItemViewHolder(@NonNull View itemView) {
        super(itemView);
        iconImageView = findViewById(R.id.permission_icon);
        descriptionTextView = findViewById(R.id.permission_description);
        permitButton = findViewById(R.id.permit_btn);
    }

    @Override
    public void bind(PermissionItem data) {
        iconImageView.setImageResource(data.getIconRes());
        descriptionTextView.setText(data.getDescription());
        // The listener is replaced on each bind, so a recycled row only runs the action of the
        // item it currently shows.
        permitButton.setOnClickListener(data.getOnClickListener());
    }
}
