/*
 * Shows one intruder photo as a square thumbnail in the daily report's intruder strip and opens
 * the intruder list when it is tapped. The constructor fixes the thumbnail size and the click
 * target. Each bind starts a Glide load of the item's image path, using the RequestOptions passed
 * in by the creator.
 */
package com.eldedex.applock.adapters.dailyreport.intruderdisplay.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.eldedex.applock.R;
import com.eldedex.applock.activities.IntruderListActivity;
import com.eldedex.applock.adapters.core.BaseViewHolder;
import com.eldedex.applock.utils.IntruderBitmapTransform;

import unnamed.DimensionUtils;

import intruders.IntruderItem;

public class IntruderDisplayViewHolder extends BaseViewHolder<IntruderItem> {
    private final ImageView intruderImageView;
    private final int size;
    private final RequestOptions requestOptions;

    public IntruderDisplayViewHolder(@NonNull View itemView, String dailyReportPlace, RequestOptions requestOptions) {
        super(itemView);
        this.requestOptions = requestOptions;

        final Context context = itemView.getContext();

        // 72dp converted to pixels for this screen's density; used as both width and height in
        // override, so every thumbnail is decoded as a square of this size.
        size = DimensionUtils.dpToPx(context, 72f);

        intruderImageView = findViewById(R.id.mainIntruderImg);
        // The place string given to the constructor is forwarded on every tap, so the list screen
        // receives the origin chosen by whoever built this holder.
        intruderImageView.setOnClickListener(v -> IntruderListActivity.launch(getActivity(), dailyReportPlace));
    }

    @Override
    public void bind(IntruderItem item) {
        // Loads nothing once the hosting activity is no longer alive, so Glide is never started
        // against a finished activity.
        if (isActivityAlive()) {
            // The memory cache is skipped and disk caching is off, so each bind decodes the file
            // from its path again; the shared requestOptions are applied first, then
            // IntruderBitmapTransform runs on the bitmap.
            Glide.with(intruderImageView)
                    .asBitmap()
                    .apply(requestOptions)
                    .load(item.getImagePath())
                    .skipMemoryCache(true)
                    .transform(new IntruderBitmapTransform())
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .override(size, size)
                    .into(intruderImageView);
        }
    }
}
