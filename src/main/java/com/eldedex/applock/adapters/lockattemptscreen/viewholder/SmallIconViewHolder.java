/*
 * Shows one app icon in the collapsed attempts strip, loaded through Glide from the item's icon
 * path.
 */
package com.eldedex.applock.adapters.lockattemptscreen.viewholder;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.eldedex.applock.R;
import com.eldedex.applock.adapters.core.BaseViewHolder;
import com.eldedex.applock.utils.ImageUtils;

import lockattemptitems.SmallIconItem;

public class SmallIconViewHolder extends BaseViewHolder<SmallIconItem> {
    private final ImageView iconImageView;

    public SmallIconViewHolder(@NonNull View itemView) {
        super(itemView);
        iconImageView = findViewById(R.id.iv_icon);
    }

    @Override
    public void bind(SmallIconItem data) {
        // Every branch sets an image, so a recycled cell never keeps the previous app's icon. A
        // missing path or an activity that is no longer alive shows the default icon, and a system
        // package shows the settings drawable.
        if (data.getIconPath() == null) {
            iconImageView.setImageResource(R.drawable.ic_default_app_icon);
        } else if (isActivityAlive()) {
            if (ImageUtils.isSystemPackage(data.getPackageName())) {
                iconImageView.setImageResource(R.drawable.ic_setting_outline);
            } else {
                Glide.with(getActivity())
                        .load(data.getIconPath())
                        .into(iconImageView);
            }
        } else {
            iconImageView.setImageResource(R.drawable.ic_default_app_icon);
        }
    }
}
