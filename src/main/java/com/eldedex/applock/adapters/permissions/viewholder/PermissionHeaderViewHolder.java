/*
 * Bare holder for the permission list header; it binds no data and only holds the inflated view.
 */
package com.eldedex.applock.adapters.permissions.viewholder;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class PermissionHeaderViewHolder extends RecyclerView.ViewHolder {
    public PermissionHeaderViewHolder(@NonNull View itemView) {
        super(itemView);
    }
}
