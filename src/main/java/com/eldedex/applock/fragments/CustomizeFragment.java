/*
 * Builds the customize tab: a list with a color header in portrait only, a color picker and, for
 * non-premium users without a given package installed, a cross-promotion card, plus a lock pattern
 * preview animating a sample pattern. Picking a color refreshes the adapter's colors and retints
 * the preview. The fragment listens to PremiumState from view creation until the view is destroyed
 * and rebuilds the whole adapter on each premium change.
 */
package com.eldedex.applock.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvano.core.FragmentHelper;
import com.eldedex.applock.R;
import com.eldedex.applock.adapters.customize.CustomizeAdapter;
import com.eldedex.applock.views.LockPatternView;

import java.util.ArrayList;
import java.util.List;

import crosspromotion.CrossPromotionUtils;

import unnamed.PurchaseListener;
import unnamed.PremiumState;
import unnamed.ThemeColors;

import unnamed.PatternUtils;

import crosspromotiontypes.CrossPromotionViewType;

import unnamed.CommonUtils;

import customizeitems.ColorHeaderItem;
import customizeitems.ColorOptionsItem;

import customizeviews.ColorHeaderViewType;
import customizeviews.ColorOptionsViewType;

public class CustomizeFragment extends AsyncBaseFragment implements PurchaseListener {

    /**
     * Set from the current orientation before the adapter is built; landscape omits the color
     * header.
     */
    private boolean isHorizontal = false;

    private CustomizeAdapter adapter;
    /**
     * Nullable because the layout may lack the view and both are cleared in onDestroyView2.
     */
    private @Nullable RecyclerView recyclerView;
    private @Nullable LockPatternView lockPatternView;

    private void initializeViews(View view) {
        recyclerView = view.findViewById(R.id.recyclerView);

        lockPatternView = view.findViewById(R.id.lockPatternView);

        if (lockPatternView != null) {
            // The preview draws a sample pattern of 8 cells in a loop.
            lockPatternView.setPattern(LockPatternView.DisplayMode.Animate, PatternUtils.createSamplePattern(8));
        }
    }

    /**
     * Treats a package as installed when it has a launch intent; a detached fragment or any
     * exception gives false.
     */
    private boolean isInstalled(String packageName) {
        if (!isAlive())
            return false;

        try {
            return requireContext().getPackageManager().getLaunchIntentForPackage(packageName) != null;
        } catch (Exception ignored) {
            return false;
        }
    }

    private void initializeAdapter() {
        executeIfAlive(() -> {
            // Capacity 3 matches the most items added: header, color options and promotion card.
            List items = new ArrayList<>(3);

            if (!isHorizontal)
                items.add(new ColorHeaderItem());

            // The selection callback refreshes adapter colors and retints the preview with the new
            // accent color.
            items.add(new ColorOptionsItem(CommonUtils.listOf(getResources().getStringArray(R.array.colors_names)),
                    CommonUtils.listOf(getResources().getStringArray(R.array.colors_path)), selectedItem -> {
                if (adapter != null)
                    adapter.updateColors();

                if (lockPatternView != null)
                    lockPatternView.setPrimaryColor(ThemeColors.getAccentColor());
            }));

            // The promotion card appears only for non-premium users who lack the given package.
            if (!PremiumState.INSTANCE.isPremium() && !isInstalled("mobi.evnetor.launcher"))
                items.add(CrossPromotionUtils.createItem(requireContext(), "mobi.evnetor.launcher", null, "al_customize_tab_launcher_card", 0f));

            // Registers one view type for each item type the list can hold.
            adapter = new CustomizeAdapter(items)
                    .RegisterItemType(new CrossPromotionViewType())
                    .RegisterItemType(new ColorOptionsViewType())
                    .RegisterItemType(new ColorHeaderViewType());

            if (recyclerView != null) {
                recyclerView.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false));
                recyclerView.setAdapter(adapter);
            }
        });
    }

    private void setOrientation() {
        if (isAdded()) {
            isHorizontal = requireActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        } else
            isHorizontal = false;
    }

    @Override
    public void onDestroyView2() {
        super.onDestroyView2();
        // Stops premium updates so no adapter is rebuilt for a destroyed view.
        PremiumState.INSTANCE.removeListener(this);

        if (recyclerView != null) {
            recyclerView.setAdapter(null);
        }

        this.lockPatternView = null;
        this.recyclerView = null;
    }

    @Override
    public void onPremiumStateChanged() {
        // Rebuilds the list so adding or removing the promotion card follows the new premium
        // state.
        if (isAlive() && recyclerView != null)
            initializeAdapter();
    }

    @Override
    public void onViewCreated2(@NonNull View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated2(rootView, savedInstanceState);

        initializeViews(rootView);
        // Orientation must be known before initializeAdapter decides on the header.
        setOrientation();
        initializeAdapter();
        // Listening starts after the first build; each change triggers a full rebuild.
        PremiumState.INSTANCE.addListener(this);
    }

    @Override
    public void onSubscriptionsLoaded() {}

    @Override
    public String getScreenName() {
        return "customize_tab";
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_customize;
    }

    @Override
    public void dispatchLifecycleEvent(CommonUtils.FragmentEvent fragmentEvent) {
        super.dispatchLifecycleEvent(fragmentEvent);
    }

    @Override
    public void executeIfAlive(Runnable runnable) {
        FragmentHelper.executeIfAlive(this, runnable);
    }
}
