package com.syvano.consentmodule.adapter;

import androidx.recyclerview.widget.RecyclerView;

import modules.ActivityBlocker;

/** Hears a tap on a module's drop-down row. */
public interface ModuleClickListener {
    void onClick(ActivityBlocker target, RecyclerView.ViewHolder clickedOn);
}
