/*
 * Binds one failed unlock attempt row: the app icon, an optional intruder photo, the formatted
 * time and a try count text. Images load through Glide only while the hosting activity is alive.
 * The intruder photo skips Glide's caches and is decoded at a fixed square size. The isDailyReport
 * flag, fixed at construction, decides whether the whole row opens the lock attempts screen and
 * which page tag a tap on the intruder photo passes to the intruder list.
 */
package com.eldedex.applock.adapters.lockattempt.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.eldedex.applock.R;
import com.eldedex.applock.activities.IntruderListActivity;
import com.eldedex.applock.activities.LockAttemptsActivity;
import com.eldedex.applock.adapters.core.BaseViewHolder;
import unnamed.DateFormats;
import com.eldedex.applock.utils.IntruderBitmapTransform;
import com.eldedex.applock.utils.ImageUtils;

import lockattempts.FailedLockAttempt;

import unnamed.DimensionUtils;

public class LockAttemptFailViewHolder extends BaseViewHolder<FailedLockAttempt> {

    private final ImageView iconImageView;
    private final ImageView intruderImageView;
    private final TextView appNameTextView;
    private final TextView dateTextView;
    private final TextView tryCountTextView;
    private final int size;
    private final RequestOptions requestOptions;

    public LockAttemptFailViewHolder(@NonNull View itemView, boolean isDailyReport, RequestOptions requestOptions) {
        super(itemView);
        this.requestOptions = requestOptions;
        // 48dp converted to pixels; it is used as the decode size for intruder photos, so a large
        // photo file is not loaded at full resolution.
        size = DimensionUtils.dpToPx(itemView.getContext(), 48.0F);
        iconImageView = findViewById(R.id.iv_icon);
        intruderImageView = findViewById(R.id.iv_intruder);
        appNameTextView = findViewById(R.id.tv_app_name);
        dateTextView = findViewById(R.id.tv_date);
        tryCountTextView = findViewById(R.id.tv_try_count);

        // Only daily report rows are clickable as a whole; in any other row the row itself gets no
        // click listener here.
        if (isDailyReport) {
            itemView.setOnClickListener(v -> LockAttemptsActivity.launch(getContext(), "daily_lock_report_page", false));
        }

        intruderImageView.setOnClickListener(v ->
                IntruderListActivity.launch(getActivity(), isDailyReport ? "daily_lock_report_page" : "failed_unlock_attempts_page"));
    }

    @Override
    public void bind(FailedLockAttempt data) {
        // A null icon hides the view. Otherwise a system package shows the settings drawable
        // instead of its own icon. If the activity is no longer alive, the view is hidden rather
        // than starting a Glide load.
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

        // A photo is shown only when an intruder record with a photo path exists; in every other
        // case the view is hidden, so a recycled row does not keep an earlier photo visible.
        if (data.getIntruder() == null || data.getIntruder().photoPath == null) {
            DimensionUtils.hide(intruderImageView);
        } else {
            DimensionUtils.show(intruderImageView);
            if (isActivityAlive()) {
                // Both the memory cache and the disk cache are skipped, so on each bind the photo
                // is read again from its file at size by size pixels.
                Glide.with(intruderImageView)
                        .asBitmap()
                        .apply(requestOptions)
                        .load(data.getIntruder().photoPath)
                        .skipMemoryCache(true)
                        .transform(new IntruderBitmapTransform())
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .override(size, size)
                        .into(intruderImageView);
            }
        }

        final String date = DateFormats.getDateFormat().format(data.getTime());
        // A count above one uses the counted string, so 3 gives intruder_detection_try_count with
        // 3. Exactly one uses the single-try string. Zero or a negative count falls back to the
        // counted string with 0.
        final String tryCount =
                data.getTryCount() > 1 ? getContext().getString(R.string.intruder_detection_try_count, data.getTryCount()) :
                        data.getTryCount() == 1 ? getContext().getString(R.string.intruder_detection_one_try) :
                                getContext().getString(R.string.intruder_detection_try_count, 0);

        appNameTextView.setText(data.getAppName());
        dateTextView.setText(date);
        tryCountTextView.setText(tryCount);
    }
}
