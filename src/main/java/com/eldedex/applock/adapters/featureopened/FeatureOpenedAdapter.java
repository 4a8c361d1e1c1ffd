/*
 * Builds a vertical list of a title header, a rating card on phones only, and a banner row when a
 * banner container is supplied. Each position maps to a stable id that also serves as its view
 * type, and the view type chooses both the layout and the holder class. getItem gives each holder
 * its data: the title resource id, a label string, or the banner container itself. A scroll
 * listener tracks the header's window position and flips the root view's light-status-bar flag as
 * the header leaves or returns, with the direction reversed in the dark theme. The status bar
 * height is kept here and pushed into the header holder.
 */
package com.eldedex.applock.adapters.featureopened;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eldedex.applock.R;

import unnamed.BaseAdapter;
import unnamed.BaseViewHolder;
import unnamed.DeviceUtils;
import unnamed.DimensionUtils;
import unnamed.OptionalValue;
import unnamed.Preconditions;
import unnamed.ThemeColors;
import unnamed.ViewAttachHelper;

public class FeatureOpenedAdapter extends BaseAdapter<Object> {
    // Status bar height applied to the header's spacer
    public int statusBarHeight = 0;

    public final int titleResId;
    public final LayoutInflater inflater;
    public final ViewGroup bannerContainer;

    public FeatureOpenedAdapter(Context context, ViewGroup bannerContainer, int titleId) {
        this.inflater = LayoutInflater.from(context);
        this.titleResId = titleId;
        this.bannerContainer = bannerContainer;
        setHasStableIds(true);
    }

    public static int readStatusBarHeight(FeatureOpenedAdapter adapter) {
        return adapter.statusBarHeight;
    }

    /**
     * Sets the height before attaching the adapter, so the first header bind already reads it.
     */
    public static FeatureOpenedAdapter create(RecyclerView recyclerView, ViewGroup bannerContainer,
                                              int titleResId, int statusBarHeight) {
        FeatureOpenedAdapter adapter = new FeatureOpenedAdapter(recyclerView.getContext(), bannerContainer, titleResId);
        adapter.statusBarHeight = statusBarHeight;
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        return adapter;
    }

    /**
     * Dispatches on view type rather than position, so tablets, where position 1 is the ad row,
     * get the banner container there.
     */
    @Override
    public Object getItem(int i) {
        int viewType = getItemViewType(i);

        switch (viewType) {
            case 0: // Header
                return titleResId;
            case 1: // RateCard
                return "feature_activated_screen";
            case 2: // Banner Ad
                return bannerContainer;
            case 3: // Blank
                return null;
            default:
                Preconditions.reportError("Unexpected item type: ", viewType);
                return null;
        }
    }

    /**
     * Phone with a container: header, rate card and ad make 3 rows. Tablet with a container:
     * header and ad make 2. Without a container, the ad row is dropped.
     */
    @Override
    public int getItemCount() {
        int baseItems = 2; // Header + Rate_Card

        if (isSplitMode()) { // No Rate_Card
            baseItems --;
        }

        return bannerContainer != null ? baseItems + 1 : baseItems;
    }

    /**
     * Ids double as view types and stay unique for each layout: phones give 0, 1, 2 and tablets
     * give 0, 2. Any position from 2 on is the ad row.
     */
    @Override
    public long getItemId(int i) {
        switch (i) {
            case 0:
                return 0;
            case 1:
                if (!DeviceUtils.isTablet(inflater.getContext())) {
                    return 1; // Rate:         Phone
                } else {
                    return 2; // Ad:           Tablet
                }
            default:
                return 2;
        }
    }

    @Override
    public int getItemViewType(int i) {
        return (int) getItemId(i);
    }

    /**
     * Unknown types report an error and return null.
     */
    public final BaseViewHolder createViewHolder(View view, int viewType) {
        switch (viewType) {
            case 0: {
                return new HeaderViewHolder(this, view);
            }
            case 1: {
                return new RateCardViewHolder(this, view);
            }
            case 2: {
                return new BannerAdViewHolder(this, view);
            }
            case 3: {
                return new BaseViewHolder(this, view) {
                    @Override
                    public void bind() {
                        // Does nothing
                    }
                };
            }
            default: {
                Preconditions.reportError("Unexpected item type: ", viewType);
                return null;
            }
        }
    }

    /**
     * Unknown types report an error and return 0.
     */
    public final int getLayoutResource(int viewType) {
        switch (viewType) {
            case 0:
                return R.layout.row_general_header;
            case 1:
                return R.layout.row_featureopened_rate_card;
            case 2:
                return R.layout.row_featureopened_banner_ad;
            case 3:
                return R.layout.row_featureopened_blank;
            default: {
                Preconditions.reportError("Unexpected item type: ", viewType);
                return 0;
            }
        }
    }

    public int getStatusBarHeight() {
        return statusBarHeight;
    }

    /**
     * Split mode is the tablet check, which removes the rate card from the count.
     */
    public final boolean isSplitMode() {
        return DeviceUtils.isTablet(inflater.getContext());
    }

    /**
     * One shared listener instance caches its header and root views across scroll events.
     */
    public final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        public final int[] scrollOffsets = new int[2];
        public View headerView = null;
        public View rootView = null;
        // Starts false in the dark theme, so the first scroll with the header near the top runs the
        // header-visible branch once.
        public boolean headerOnScreen = !ThemeColors.isDarkTheme();

        @Override
        @TargetApi(Build.VERSION_CODES.M)
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            if (rootView == null) {
                rootView = recyclerView.getRootView();
            }
            // The header view is looked up once; while position 0 has no holder, the lookup is
            // retried on each scroll.
            if (headerView == null) {
                headerView = OptionalValue.ofNullable(findViewHolder(0)).map(holder -> holder.itemView).orElse(null);
            }

            if (headerView != null) {
                // A detached header gets a huge offset, so it counts as scrolled off.
                if (ViewAttachHelper.isAttached(headerView)) {
                    headerView.getLocationInWindow(scrollOffsets);
                } else {
                    scrollOffsets[1] = 1000000;
                }
                // Division binds before subtraction. Example: a 400 px header with an 80 px status
                // bar gives a pivot of 360 − so the header counts as gone once its window top is
                // 360 px or more away from zero.
                final int pivot = (headerView.getHeight() - readStatusBarHeight(FeatureOpenedAdapter.this) / 2);
                if (headerOnScreen && Math.abs(scrollOffsets[1]) >= pivot) {
                    // The flag change is posted to the root view. headerOnScreen flips straight
                    // away, so each crossing of the pivot changes the flag once.
                    rootView.post(() -> {
                        if (!ThemeColors.isDarkTheme()) {
                            DimensionUtils.clearSystemUiFlags(rootView, View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                        } else {
                            DimensionUtils.addSystemUiFlags(rootView, View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                        }
                    });
                    headerOnScreen = false;
                } else if (!headerOnScreen && Math.abs(scrollOffsets[1]) <= pivot) {
                    // The header is back within the pivot, so the flag returns to its header state
                    // for the theme.
                    rootView.post(() -> {
                        if (!ThemeColors.isDarkTheme()) {
                            DimensionUtils.addSystemUiFlags(rootView, View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                        } else {
                            DimensionUtils.clearSystemUiFlags(rootView, View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                        }
                    });
                    headerOnScreen = true;
                }
            }
        }
    };

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without attaching, so RecyclerView can add the row itself.
        return createViewHolder(inflater.inflate(getLayoutResource(viewType), parent, false), viewType);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull final RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        // The flag is set for the header in both themes, and the listener switches it once the
        // header scrolls away.
        if (!ThemeColors.isDarkTheme()) {
                recyclerView.getRootView().post(() -> {
                    DimensionUtils.addSystemUiFlags(recyclerView.getRootView(), View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                });
                // Registered in both themes and removed again on detach.
                recyclerView.addOnScrollListener(scrollListener);
        } else {
            recyclerView.getRootView().post(
                    () -> DimensionUtils.clearSystemUiFlags(recyclerView.getRootView(), View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
            );
            recyclerView.addOnScrollListener(scrollListener);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        recyclerView.removeOnScrollListener(scrollListener);
    }

    /**
     * Stored for later binds, and also applied at once to a header holder bound at position 0.
     */
    public void setStatusBarHeight(final int statusBarHeight) {
        this.statusBarHeight = statusBarHeight;

        final RecyclerView.ViewHolder headerHolder = findViewHolder(0);
        if (headerHolder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) headerHolder).setStatusBarHeight(statusBarHeight);
        }
    }
}
