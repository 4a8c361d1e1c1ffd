/*
 * Shows a circular progress indicator styled once in the constructor, with the theme accent color
 * and a thickness read from a dimension resource; bind ignores its item, so the styling persists
 * across rebinds.
 */
package com.eldedex.applock.adapters.applist.engine2.viewholder;

import android.view.View;

import androidx.annotation.NonNull;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.eldedex.applock.adapters.core.BaseViewHolder;
import com.smaato.sdk.R;

import unnamed.ThemeColors;

public class ProgressViewHolder extends BaseViewHolder<Object> {
    CircularProgressView progressBar;

    public ProgressViewHolder(@NonNull View itemView) {
        super(itemView);
        progressBar = itemView.findViewById(R.id.progressBar);
        progressBar.setColor(ThemeColors.getAccentColor());
        progressBar.setThickness(getContext().getResources().getDimensionPixelSize(2131167213));
    }

    @Override
    public void bind(Object item) {
    }
}
