package com.syvano.consentmodule.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.syvano.consentmodule.R;

import modules.ActivityBlocker;

/** A module's title row. */
public class HeaderViewHolder extends RecyclerView.ViewHolder implements ModuleBoundHolder {
    private final TextView title;

    public HeaderViewHolder(@NonNull View itemView) {
        super(itemView);
        title = itemView.findViewById(R.id.com_syvano_consentmodule_title);
    }

    @Override
    public void bind(ActivityBlocker module) {
        title.setText(module.getTitle() == null ? "" : module.getTitle().getText());
    }
}
