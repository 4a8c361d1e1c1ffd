package com.syvano.consentmodule.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.syvano.consentmodule.R;

import modules.ActivityBlocker;

/** A category's title row: a tap expands or collapses the category; the arrow shows which. */
public class DropDownViewHolder extends RecyclerView.ViewHolder implements ModuleBoundHolder {
    private final ModuleClickListener listener;
    private final TextView title;
    private final ImageView arrow;

    public DropDownViewHolder(@NonNull ModuleClickListener listener, @NonNull View itemView) {
        super(itemView);
        this.listener = listener;
        title = itemView.findViewById(R.id.com_syvano_consentmodule_dropdown_title);
        arrow = itemView.findViewById(R.id.com_syvano_consentmodule_dropdown_arrow);
    }

    @Override
    public void bind(ActivityBlocker module) {
        title.setText(module.getTitle() == null ? "" : module.getTitle().getText());
        arrow.setRotation(module.isVisible() ? 180f : 0f);
        itemView.setOnClickListener(v -> {
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            listener.onClick(module, this);
            arrow.setRotation(module.isVisible() ? 180f : 0f);
        });
    }
}
