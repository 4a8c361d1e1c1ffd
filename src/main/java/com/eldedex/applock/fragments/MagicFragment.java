/*
 * Hosts a themed RecyclerView of features whose adapter and layout manager come from
 * MagicRecyclerViewAdapter. It preloads an interstitial and a medium-rectangle banner on every
 * resume. scrollToType smooth-scrolls to the item for a feature type and then animates that item
 * once. If the fragment is not added yet, the scroll is deferred to the next resume through a
 * one-shot lifecycle callback. onDestroyView2 clears the view references that scrollToType uses.
 */
package com.eldedex.applock.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import unnamed.AdManager;
import unnamed.AdSize;

import com.syvano.core.FragmentHelper;
import com.syvano.core.LifecycleCallbacks;
import com.syvano.core.async.BGNAsyncBaseFragment;
import com.google.android.material.internal.ThemeEnforcement;
import com.eldedex.applock.R;
import com.eldedex.applock.activities.BaseMainActivity;
import unnamed.BaseViewHolder;
import com.eldedex.applock.adapters.magic.MagicRecyclerViewAdapter;

import unnamed.ThemeColors;

import unnamed.AdUnitIds;

import unnamed.CommonUtils;

public class MagicFragment extends AsyncBaseFragment {

    private RecyclerView recyclerView;
    /**
     * Returned by createAdapter and kept for finding item views and starting smooth scrolls.
     */
    private RecyclerView.LayoutManager layoutManager;

    /**
     * Returns null without a context. Otherwise returns the context either as is or wrapped with
     * the app theme, depending on whether it already has a Material theme.
     */
    @SuppressLint("RestrictedApi")
    @Override
    protected Context getThemedContext() {
        if (getContext() == null)
            return null;
        if (ThemeEnforcement.isMaterialTheme(getContext()))
            return getContext();
        else
            return ThemeColors.wrap(getContext());
    }

    @Override
    public void onDestroyView2() {
        if (recyclerView != null) {
            // Detaching the adapter lets item views and holders be released with the destroyed
            // view. Both fields stay null until the next onViewCreated2.
            recyclerView.setAdapter(null);
        }
        recyclerView = null;
        layoutManager = null;
        super.onDestroyView2();
    }

    @Override
    public void onResume2() {
        super.onResume2();
        // Ads are requested again on every resume, not only the first.
        requestAds();
    }

    @Override
    public void onViewCreated2(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated2(view, savedInstanceState);
        // Only a BaseMainActivity can report the daily-report intent; any other host counts as
        // false.
        boolean isFromDailyReport = getActivity() instanceof BaseMainActivity && ((BaseMainActivity)getActivity()).isDailyReportIntent();
        recyclerView = view.findViewById(R.id.recycler_view);
        layoutManager = MagicRecyclerViewAdapter.createAdapter(recyclerView, isFromDailyReport);
    }

    /**
     * featureType is mapped to an adapter index by MagicRecyclerViewAdapter. The scroll target,
     * the centring offset and the item to animate all use that one index.
     */
    public void scrollToType(int featureType) {

        Runnable scrollAction = () -> {
            // Posting waits until the RecyclerView's pending layout is done, and the isAdded check
            // drops the scroll if the fragment was detached meanwhile.
            recyclerView.post(() -> {
                if (isAdded()) {
                    int index = MagicRecyclerViewAdapter.getIndexForFeature(featureType);

                    RecyclerView.SmoothScroller smoothScroller =
                            new LinearSmoothScroller(requireContext()) {
                                @Override
                                public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                                    if (recyclerView.getAdapter() == null || recyclerView.getAdapter().getItemCount() == 0)
                                        return 0;

                                    int size = viewEnd - viewStart;

                                    // Except for index 0, half the item's height is added, so the
                                    // item stops half a size inside the box edge rather than
                                    // flush. Example: view 1000–1200, box 0–800, index 3, so
                                    // before = 0−1000+100 = −900 and is not used; after =
                                    // 800−1200−100 = −500, which moves the view to 500–700 with
                                    // 100 px spare below it.
                                    int before = (boxStart - viewStart + (index == 0 ? 0 : size / 2));
                                    if (before > 0) {
                                        return before;
                                    }

                                    int after = (boxEnd - viewEnd - (index == 0 ? 0 : size / 2));
                                    if (after < 0) {
                                        return after;
                                    }

                                    return 0;
                                }

                                // Per scroller instance, so each scrollToType call animates its
                                // item once.
                                private boolean animated = false;

                                private void animateItem(int i) {
                                    if (isAdded()) {
                                        final View itemView = layoutManager.findViewByPosition(i);
                                        if (itemView != null) {
                                            final BaseViewHolder holder = (BaseViewHolder) recyclerView.getChildViewHolder(itemView);
                                            if (holder != null) {
                                                holder.animateClickableView();
                                            }
                                        }
                                    }
                                }

                                @Override
                                protected void onStop() {
                                    super.onStop();
                                    // onStop fires when the scroll ends or is interrupted. The
                                    // item is pulsed 300 ms later, only once, and only if its view
                                    // is laid out.
                                    if (!animated) {
                                        recyclerView.postDelayed(()->animateItem(index),300);
                                        animated = true;
                                    }
                                }
                            };

                    smoothScroller.setTargetPosition(index);
                    layoutManager.startSmoothScroll(smoothScroller);
                }
            });
        };

        if (isAdded()) {
            scrollAction.run();
        } else {
            // The callback runs the scroll on the next resume and then unregisters itself, so a
            // deferred scroll runs at most once.
            addLifecycleCallbacks(new LifecycleCallbacks<BGNAsyncBaseFragment>() {
                @Override
                public void onResume(@NonNull BGNAsyncBaseFragment fragment) {
                    scrollAction.run();
                    removeLifecycleCallbacks(this);
                }
            });
        }
    }

    private void requestAds() {
        executeIfAlive(() -> {
            // Preloads an interstitial for later screens, along with a medium-rectangle banner.
            // Both run only through executeIfAlive, which hands the check to FragmentHelper.
            AdManager.preload(getBaseActivity(), AdUnitIds.interstitial());
            AdManager.loadBanner(requireContext(),
                    AdUnitIds.banner(), AdSize.MEDIUM_RECTANGLE, 0, false, null);
        });
    }

    @Override
    public void dispatchLifecycleEvent(CommonUtils.FragmentEvent event) {
        super.dispatchLifecycleEvent(event);
    }

    @Override
    public void executeIfAlive(Runnable runnable) {
        FragmentHelper.executeIfAlive(this, runnable);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_magic;
    }

    @Override
    public String getScreenName() {
        return "magic_tab";
    }
}
