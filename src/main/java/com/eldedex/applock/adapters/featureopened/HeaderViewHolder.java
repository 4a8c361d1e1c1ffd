/*
 * Binds the list header: it sizes a status-bar spacer from the adapter's height, shows the title
 * from the bound resource id, wires the back button to finish the host activity, and tints both
 * icons with the theme text colour.
 */
package com.eldedex.applock.adapters.featureopened;

import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.widget.ImageViewCompat;

import com.eldedex.applock.R;
import com.eldedex.applock.adapters.LifecycleAwareItemViewHolder;

import unnamed.BaseAdapter;
import unnamed.ThemeColors;

class HeaderViewHolder extends LifecycleAwareItemViewHolder<Object /* Integer */> {

    private View statusBarSpacer;
    private ImageView backButton;
    private TextView titleTextView;
    private ImageView iconImageView;

    public HeaderViewHolder(@NonNull BaseAdapter<Object> adapter, @NonNull View itemView) {
        super(adapter, itemView);
    }

    @Override
    public void bindItem(Object item) {
        // The height is read on every bind, so a value set before the row was created still
        // reaches the spacer.
        BaseAdapter<?> baseAdapter = this.adapter;
        if (baseAdapter instanceof FeatureOpenedAdapter) {
            FeatureOpenedAdapter adapter = (FeatureOpenedAdapter) baseAdapter;
            setStatusBarHeight(adapter.getStatusBarHeight());
        }

        // The item is the Integer title resource id, unboxed for setText(int).
        titleTextView.setText((int) item);
        backButton.setOnClickListener(view -> {
            // Guarded, so a click with no activity available does nothing.
            if(getActivity() != null) {
                getActivity().finish();
            }
        });

        @ColorInt int textColor = ThemeColors.getTextColor();
        ImageViewCompat.setImageTintList(backButton, ColorStateList.valueOf(textColor));
        ImageViewCompat.setImageTintList(iconImageView, ColorStateList.valueOf(textColor));
    }

    /**
     * The spacer is looked up once and cached. Heights of zero or less leave its layout height as
     * it is, and layout params are reset only on a change, since setting them requests a new
     * layout.
     */
    public void setStatusBarHeight(final int statusBarHeight) {
        if (statusBarSpacer == null) {
            statusBarSpacer = itemView.findViewById(R.id.statusBarSpacer);
        }
        if (statusBarSpacer != null && statusBarHeight > 0) {
            // Apply the status bar height to the spacer
            ViewGroup.LayoutParams layoutParams = statusBarSpacer.getLayoutParams();
            if (layoutParams.height != statusBarHeight) {
                layoutParams.height = statusBarHeight;
                statusBarSpacer.setLayoutParams(layoutParams);
            }
        }
    }
}
