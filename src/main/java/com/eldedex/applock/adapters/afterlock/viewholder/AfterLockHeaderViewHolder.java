/*
 * Binds the page header: title and description text, plus a back button that forwards to the
 * hosting activity's back handling. Its icon tints follow the theme's text color.
 */
package com.eldedex.applock.adapters.afterlock.viewholder;

import android.content.res.ColorStateList;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.ImageViewCompat;

import com.eldedex.applock.R;
import com.eldedex.applock.adapters.afterlock.AfterLockAdapter;
import com.eldedex.applock.adapters.core.BaseViewHolder;

import resultitems.HeaderItem;

import unnamed.DimensionUtils;
import unnamed.ThemeColors;

public class AfterLockHeaderViewHolder extends BaseViewHolder<HeaderItem> {
    private final TextView titleTextView;
    private final TextView descriptionTextView;
    private final ImageView backButton;
    private final ImageView iconImageView;

    public AfterLockHeaderViewHolder(@NonNull View itemView) {
        super(itemView);

        titleTextView = findViewById(R.id.titleTextView);
        descriptionTextView = findViewById(R.id.descriptionTextView);
        backButton = findViewById(R.id.backButton);
        iconImageView = findViewById(R.id.iconImageView);

        // Does nothing when the holder has no activity.
        backButton.setOnClickListener(v -> {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        });
    }

    @Override
    public void bind(HeaderItem data) {
        if (getBindingAdapter() != null) {
            // The padding equals the adapter's status bar height, so the content sits below the
            // status bar; the cast assumes the binding adapter is an AfterLockAdapter.
            DimensionUtils.setTopPadding(itemView, ((AfterLockAdapter) getBindingAdapter()).getStatusBarHeight());
        }

        titleTextView.setText(data.getTitle());
        descriptionTextView.setText(data.getDescription());
        // Forces the description visible on each bind, whatever its prior visibility.
        DimensionUtils.show(descriptionTextView);

        // Read on every bind, so the tints follow whatever text color ThemeColors reports at that
        // time.
        int textColor = ThemeColors.getTextColor();
        ImageViewCompat.setImageTintList(backButton, ColorStateList.valueOf(textColor));
        ImageViewCompat.setImageTintList(iconImageView, ColorStateList.valueOf(textColor));
    }
}
