/*
 * Binds one successful unlock row with the app icon, the formatted attempt time and a success
 * count text, using the same icon rules as failed attempt rows.
 */
package com.eldedex.applock.adapters.lockattempt.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.eldedex.applock.R;
import com.eldedex.applock.adapters.core.BaseViewHolder;
import unnamed.DateFormats;
import com.eldedex.applock.utils.ImageUtils;

import lockattempts.SuccessfulLockAttempt;

import unnamed.DimensionUtils;

public class LockAttemptSuccessViewHolder extends BaseViewHolder<SuccessfulLockAttempt> {

    private final ImageView iconImageView;
    private final TextView appNameTextView;
    private final TextView dateTextView;
    private final TextView tryCountTextView;

    public LockAttemptSuccessViewHolder(@NonNull View itemView) {
        super(itemView);
        iconImageView = findViewById(R.id.iv_icon);
        appNameTextView = findViewById(R.id.tv_app_name);
        dateTextView = findViewById(R.id.tv_date);
        tryCountTextView = findViewById(R.id.tv_try_count);
    }

    @Override
    public void bind(SuccessfulLockAttempt data) {
        // A null icon or an activity that is no longer alive hides the icon view. Otherwise a
        // system package shows the settings drawable, and any other app loads its icon through
        // Glide, center-cropped to fill the view.
        if (data.getIcon() == null) {
            DimensionUtils.hide(iconImageView);
        } else if (isActivityAlive()) {
            DimensionUtils.show(iconImageView);
            if (ImageUtils.isSystemPackage(data.getPackageName())) {
                iconImageView.setImageResource(R.drawable.ic_setting_outline);
            } else {
                Glide.with(getBaseActivity())
                        .load(data.getIcon())
                        .centerCrop()
                        .into(iconImageView);
            }
        } else {
            DimensionUtils.hide(iconImageView);
        }

        final String date = DateFormats.getDateFormat().format(data.getTime());
        // Unlike failed rows, the count always goes through one formatted string, so 0 and 1 use
        // it as well.
        final String tryCount = getContext().getString(R.string.intruder_detection_success_count, data.getTryCount());

        appNameTextView.setText(data.getAppName());
        dateTextView.setText(date);
        tryCountTextView.setText(tryCount);
    }
}
