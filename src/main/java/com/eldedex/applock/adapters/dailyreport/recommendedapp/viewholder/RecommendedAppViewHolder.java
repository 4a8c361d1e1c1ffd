/*
 * Shows one recommended app's icon with a selection border and tick, and toggles that app's
 * selection on tap. bind stores the item and asks ImageFileLoader for the icon file, which Glide
 * then displays. A click flips the item's selected flag, redraws only the marks, and reports the
 * item through the callback.
 */
package com.eldedex.applock.adapters.dailyreport.recommendedapp.viewholder;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.eldedex.applock.R;
import com.eldedex.applock.adapters.core.BaseViewHolder;

import java.io.File;

import unnamed.CommonUtils;

import unnamed.ImageFileLoader;

import recommended.RecommendedApp;

public class RecommendedAppViewHolder extends BaseViewHolder<RecommendedApp> {
    private final ImageView iconImageView;
    private final View borderView;
    private final View tickView;

    // Data
    private CommonUtils.Callback<RecommendedApp> callback;
    /**
     * The item from the latest bind; the click listener acts on it, and icon results for any other
     * item are dropped.
     */
    private RecommendedApp data;

    public RecommendedAppViewHolder(@NonNull View itemView, @NonNull CommonUtils.Callback<RecommendedApp> callback) {
        super(itemView);
        this.callback = callback;

        borderView = itemView.findViewById(R.id.border);
        iconImageView = itemView.findViewById(R.id.iconImg);
        tickView = itemView.findViewById(R.id.tick);

        setClickListener();
    }

    /**
     * Border and tick follow the selected flag; INVISIBLE keeps their layout space, so toggling
     * doesn't shift the icon. With isClick true the icon is not fetched again.
     */
    private void bindInternal(RecommendedApp data, boolean isClick) {
        final int visibility = data.isSelected() ? View.VISIBLE : View.INVISIBLE;
        borderView.setVisibility(visibility);
        tickView.setVisibility(visibility);
        if (!isClick) {
            ImageFileLoader.loadAppIcon(getApplicationContext(), data.getPackageName(), new ImageFileLoader.Callback() {
                @Override
                public void onLoaded(File iconFile) {
                    // The holder may be rebound to a different app before the load returns; the
                    // identity check stops an old icon from landing on the new item.
                    if (isActivityAlive() && RecommendedAppViewHolder.this.data == data) {
                        Glide.with(getBaseActivity())
                                .load(iconFile)
                                .into(iconImageView);
                    }
                }
            });
        }
    }

    @Override
    public void bind(RecommendedApp data) {
        this.data = data;
        bindInternal(data, false);
    }

    private void setClickListener() {
        itemView.setOnClickListener(v -> {
            // Taps that come before the first bind do nothing.
            if (data != null) {
                // The flag is changed on the shared model object, so the parent's count, read
                // through the callback, sees the new state.
                data.setSelected(!data.isSelected());
                bindInternal(data, true);

                if (callback != null) callback.call(data);
            }
        });
    }
}
