/*
 * Shows one static placeholder row that inflates a loading layout, reports a single item and binds
 * nothing.
 */
package com.syvano.consentmodule.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.syvano.consentmodule.R;

/**
 * A simple RecyclerView adapter to show a loading symbol.
 */
public class LoadingAdapter extends RecyclerView.Adapter<LoadingAdapter.LoadingViewHolder> {

    /** {@inheritDoc} */
    @NonNull
    @Override
    public LoadingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the layout the parent's layout params,
        // while RecyclerView attaches the view itself.
        return new LoadingViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.com_syvano_consentmodule_loading_item, parent, false));
    }

    /** {@inheritDoc} */
    @Override
    public void onBindViewHolder(@NonNull LoadingViewHolder holder, int position) {
    }

    /** {@inheritDoc} */
    @Override
    public int getItemCount() {
        // Fixed at one, so exactly one loading row is ever shown.
        return 1;
    }

    /**
     * Holds only the inflated view, since nothing is bound.
     */
    static class LoadingViewHolder extends RecyclerView.ViewHolder {

        public LoadingViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
