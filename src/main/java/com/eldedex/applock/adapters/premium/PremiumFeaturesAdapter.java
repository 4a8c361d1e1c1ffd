/*
 * Shows a set of premium features either as a static row inside a container or, when they do not
 * fit, as an endless auto-scrolling horizontal list. setup builds four features and, in a pre-draw
 * callback on the container, inflates and measures one item per feature. If their total width is
 * less than the container's width, the items go into the container and the RecyclerView is made
 * invisible. Otherwise this adapter is installed with a horizontal layout manager, a start-gravity
 * snap helper and an AutoScrollManager, and the container is hidden.
 */
package com.eldedex.applock.adapters.premium;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvano.core.LifecycleHost;
import com.eldedex.applock.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.ThemeColors;

import unnamed.DimensionUtils;

import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper;

public class PremiumFeaturesAdapter extends RecyclerView.Adapter<PremiumFeaturesAdapter.ViewHolder> {
    private final LayoutInflater layoutInflater;

    private final List<PremiumFeature> premiumFeatures;

    public PremiumFeaturesAdapter(Context context, List<PremiumFeature> premiumFeatures) {
        layoutInflater = LayoutInflater.from(context);
        this.premiumFeatures = premiumFeatures;
    }

    public static void setup(LifecycleHost<?> lifecycleOwner, RecyclerView recyclerView, ViewGroup container) {
        final Context context = recyclerView.getContext();

        List<PremiumFeature> premiumFeatures = new ArrayList<>(6);
        premiumFeatures.add(new PremiumFeature(R.string.fingerprint_unlock, R.drawable.rounded_fingerprint_24));
        premiumFeatures.add(new PremiumFeature(R.string.in_depth_lockings, R.drawable.rounded_more_horiz_24));
        premiumFeatures.add(new PremiumFeature(R.string.remove_ads, R.drawable.rounded_block_24));
        premiumFeatures.add(new PremiumFeature(R.string.vaults, R.drawable.rounded_folder_special_24));

        DimensionUtils.runOnPreDraw(container, container1 -> {
            final List<RecyclerView.ViewHolder> viewHolders = new ArrayList<>();
            final LayoutInflater layoutInflater = LayoutInflater.from(context);
            for (PremiumFeature premiumFeature : premiumFeatures) {
                // Inflated with attachToRoot false, so these views join the container only through
                // the explicit addView below.
                RecyclerView.ViewHolder viewHolder = new ViewHolder(getView(layoutInflater, container));
                ((ViewHolder) viewHolder).bind(premiumFeature);
                viewHolders.add(viewHolder);
            }

            // With UNSPECIFIED, the size value is ignored and each item measures to its natural
            // width.
            int parentWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec(container.getWidth(), View.MeasureSpec.UNSPECIFIED);
            int parentHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int parentContentWidth = container1.getWidth();
            int viewsWidth = 0;
            for (RecyclerView.ViewHolder viewHolder : viewHolders) {
                viewHolder.itemView.measure(parentWidthMeasureSpec, parentHeightMeasureSpec);
                viewsWidth += viewHolder.itemView.getMeasuredWidth();
            }

            // Example: a 1000 px container with four 220 px items (880 in total) gets the static
            // row, while four 260 px items (1040) get the scrolling list. Equal widths also go to
            // the list.
            if (parentContentWidth > viewsWidth) {
                for (RecyclerView.ViewHolder viewHolder : viewHolders) {
                    ((ViewGroup) container1).addView(viewHolder.itemView);
                }

                // INVISIBLE keeps the list's layout space while it is not drawn.
                DimensionUtils.setVisibility(recyclerView, View.INVISIBLE);
                DimensionUtils.show(container1);

                return true;
            }
            PremiumFeaturesAdapter adapter = new PremiumFeaturesAdapter(context, premiumFeatures);
            recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
            recyclerView.setAdapter(adapter);
            new GravitySnapHelper(Gravity.START).attachToRecyclerView(recyclerView);
            AutoScrollManager.wrap(lifecycleOwner, recyclerView);

            DimensionUtils.hide(container1);
            DimensionUtils.show(recyclerView);

            return false;
        });
    }

    @Override
    public void onBindViewHolder(@NonNull PremiumFeaturesAdapter.ViewHolder holder, int position) {
        // Positions wrap over the feature list: with four features, position 9 binds index 1.
        holder.bind(getItem(position % premiumFeatures.size()));
    }

    @NonNull
    @Override
    public PremiumFeaturesAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PremiumFeaturesAdapter.ViewHolder(getView(layoutInflater, parent));
    }

    private PremiumFeature getItem(int position) {
        return premiumFeatures.get(position);
    }

    private static View getView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.premium_features_view_item, parent, false);
    }

    @Override
    public int getItemCount() {
        // A huge count together with the modulo in onBindViewHolder makes the list scroll without
        // an end.
        return Integer.MAX_VALUE;
    }

    /**
     * Used both for the static row built in setup and for the RecyclerView rows.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final AppCompatImageView icon;
        private final AppCompatTextView text;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            icon = itemView.findViewById(R.id.icon);
            text = itemView.findViewById(R.id.text);

            // The tint is set once per holder from the theme's secondary (accent) colour and is not
            // touched again in bind.
            ImageViewCompat.setImageTintList(icon, ColorStateList.valueOf(ThemeColors.getAccentColor()));
        }

        /**
         * Sets only the icon and title, so a rebound holder fully replaces the feature it showed
         * before.
         */
        void bind(PremiumFeature premiumFeature) {
            icon.setImageResource(premiumFeature.getIconRes());
            text.setText(premiumFeature.getTitleRes());
        }
    }
}
