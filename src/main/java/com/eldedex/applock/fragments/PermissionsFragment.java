/*
 * Lists the permissions the app still lacks, namely usage access and drawing over other apps, as
 * tappable rows under a header. A placeholder row is shown first. The grant checks run on a
 * background thread, and the built list is posted back to the adapter. Tapping a row flags the
 * click and starts the matching system request. A fade-out transition is then applied when the
 * fragment pauses. performPermissionChanges checks the grants again. It either deletes the granted
 * rows or, once both permissions are granted, tells the activity and removes this fragment.
 */
package com.eldedex.applock.fragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Size;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import unnamed.UsageAccess;

import com.syvano.core.FragmentHelper;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.eldedex.applock.R;
import com.eldedex.applock.activities.BaseMainActivity;
import com.eldedex.applock.adapters.permissions.PermissionsAdapter;
import com.eldedex.applock.utils.MainThreadRunner;
import hg.PendingActions;
import zg.OverlayHelper;

import java.util.ArrayList;
import java.util.List;

import unnamed.ThemeColors;

import permissionitems.DividerItem;
import permissionitems.HeaderItem;
import permissionitems.PermissionItem;

import permissionviews.DividerViewType;
import permissionviews.HeaderViewType;
import permissionviews.PermissionViewType;

import listitems.EmptyItem;

import viewbinders.AfterLockViewType;

import unnamed.OverlayPermission;

import unnamed.CommonUtils;
import unnamed.DimensionUtils;

public class PermissionsFragment extends AsyncBaseFragment {

    private PermissionsAdapter adapter;
    private RecyclerView recyclerView;
    private OverlayHelper overlayHelper;
    /**
     * Set false after the first onResume2.
     */
    private boolean isFirstResume = true;
    /**
     * Set by a row click and cleared on every pause; while set, pausing uses the fade-out
     * transition.
     */
    private boolean isPermissionClicked = false;


    private void initLoading() {
        // A single EmptyItem is shown as a placeholder while the background check runs.
        List allPermissions = new ArrayList<>(1);
        allPermissions.add(new EmptyItem());
        recyclerView.setAdapter(adapter);
        post(() -> adapter.refresh(allPermissions));

        if (isAdded()) {
            // The application context is taken while attached, because requireContext would throw
            // once detached. The background task uses only this context.
            final Context appContext = requireContext().getApplicationContext();
            CommonUtils.runInBackground(() -> {

                    boolean isUsageStatsGranted = UsageAccess.isGranted(appContext);
                    boolean isOverlayGranted = OverlayPermission.canDrawOverlays(appContext);
                    // Layout: header, divider, usage row, 16 dp divider, overlay row. The inset
                    // divider appears only when both rows are present. Both missing gives 5 items;
                    // one missing gives 3.
                    List finalItems = new ArrayList<>(3);
                    finalItems.add(new HeaderItem());
                    finalItems.add(new DividerItem());

                    if (!isUsageStatsGranted) {
                        finalItems.add(new PermissionItem(R.drawable.applock_ic_usage_stats,
                                appContext.getString(R.string.usage_stats_permission_title),
                                this::onUsageStatsClick));
                    }

                    if (!isOverlayGranted) {
                        if (!isUsageStatsGranted)
                            finalItems.add(new DividerItem(DimensionUtils.dpToPx(appContext, 16f), 0));
                        finalItems.add(new PermissionItem(R.drawable.applock_ic_overlay_permission,
                                appContext.getString(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? R.string.overlay_permission_title_30 : R.string.overlay_permission_title),
                                this::onOverlayClick));
                    }

                    // The list is applied on the main thread, and only if the fragment is still
                    // added.
                    post(() -> {
                        if (isAdded())
                            adapter.refresh(finalItems);
                    });
                });
        }
    }

    @Override
    public boolean onBackPressed() {
        // When added, back removes this fragment with a fade and consumes the press; otherwise the
        // press passes on.
        if (isAdded()) {
            getParentFragmentManager().beginTransaction()
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                    .remove(this)
                    .commitAllowingStateLoss();
            return true;
        }
        return false;
    }

    private void onOverlayClick(View v) {
        if (isAdded()) {
            // Without an OverlayHelper, which onViewCreated2 creates only while added, the click
            // does nothing.
            if (overlayHelper != null) {
                isPermissionClicked = true;
                overlayHelper.requestOverlayPermission(null, PendingActions.OverlayPending.HOME_OVERLAY_PENDING, null);
            }
        }
    }

    private void onUsageStatsClick(View v) {
        if (isAdded()) {
            isPermissionClicked = true;
            UsageAccess.request(getActivity(), PendingActions.UsagePending.HOME_USAGE_STATS_PENDING);
        }
    }

    @Override
    public void onDestroyView2() {
        super.onDestroyView2();
        MainThreadRunner.unregister(new PermissionsListener(this));
    }

    @Override
    public void onPause2() {
        // The fade-out replaces the default transition only when leaving for a permission request.
        // The flag is reset on every pause either way.
        if (isPermissionClicked && isAdded() && getActivity() != null) {
            getActivity().overridePendingTransition(R.anim.applock_noop, R.anim.applock_fade_out_fast);
        }

        isPermissionClicked = false;
        super.onPause2();
    }

    @Override
    public void onResume2() {
        super.onResume2();
        isFirstResume = false;
    }

    @Override
    public void onViewCreated2(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated2(view, savedInstanceState);

        MainThreadRunner.register(new PermissionsListener(this));

        if (isAdded()) {
            overlayHelper = new OverlayHelper(getBaseActivity());

            recyclerView = view.findViewById(R.id.recycler_view);
            recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext(), RecyclerView.VERTICAL, false));
            recyclerView.setHasFixedSize(false);
            // With no item animator, refresh and delete update rows without default animations.
            recyclerView.setItemAnimator(null);

            // Each registered view type renders one item class used in the lists above.
            adapter = new PermissionsAdapter(new ArrayList<>())
                    .RegisterItemType(new AfterLockViewType())
                    .RegisterItemType(new HeaderViewType())
                    .RegisterItemType(new PermissionViewType())
                    .RegisterItemType(new DividerViewType());
            initLoading();

            // Tints the list background with colorBackgroundFloating; SRC_IN keeps the drawable's
            // shape and replaces its colour.
            recyclerView.getBackground().setColorFilter(new PorterDuffColorFilter(ThemeColors.resolveColor(view.getContext(), R.attr.colorBackgroundFloating), PorterDuff.Mode.SRC_IN));
        }
    }

    public void performPermissionChanges() {
        if (isAdded()) {
            Context appContext = requireActivity().getApplicationContext();
            CommonUtils.runInBackground(() -> {
                boolean isUsageStatsGranted = UsageAccess.isGranted(appContext);
                boolean isOverlayGranted = OverlayPermission.canDrawOverlays(appContext);

                // With both granted, the activity is told and the whole screen is removed instead
                // of single rows.
                if (isUsageStatsGranted && isOverlayGranted) {
                    post(() -> {
                        if (isAdded()) {
                            if (getActivity() instanceof BaseMainActivity) {
                                ((BaseMainActivity) getActivity()).onPermissionsAccepted();
                            }

                            getParentFragmentManager().beginTransaction()
                                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                                    .remove(this)
                                    .commitAllowingStateLoss();
                        }
                    });
                } else {
                    // Rows are deleted one by one, so each later index is shifted by the number
                    // already deleted. With 5 items and usage granted, [2,3] deletes 2 and then
                    // 3−1=2. With overlay granted, [3,4] deletes 3 and then 4−1=3.
                    List<Integer> indexesToRemove = new ArrayList<>(1);

                    if (adapter != null) {
                        // More than 3 items means both rows are present. With a single row left,
                        // no row is deleted here.
                        if (isUsageStatsGranted && adapter.getItemCount() > 3) {
                            indexesToRemove.add(2);
                            indexesToRemove.add(3);
                        }

                        if (isOverlayGranted && adapter.getItemCount() > 3) {
                            indexesToRemove.add(adapter.getItemCount() - 2);
                            indexesToRemove.add(adapter.getItemCount() - 1);
                        }
                    }

                    if (indexesToRemove.size() > 0) {
                        post(() -> {
                            if (isAdded() && adapter != null) {
                                for (int i = 0, idxSize = indexesToRemove.size(); i < idxSize; i++) {
                                    adapter.delete(indexesToRemove.get(i) - i);
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    public View provideProgressBar() {
        // A white indeterminate spinner sized from circular_progress_thickness; it starts
        // animating only once attached to a window.
        CircularProgressView progressBar = new CircularProgressView(getTargetContext());
        progressBar.setColor(Color.WHITE);
        progressBar.setIndeterminate(true);
        progressBar.setThickness(getTargetContext().getResources().getDimensionPixelSize(R.dimen.circular_progress_thickness));
        DimensionUtils.runWhenAttached(progressBar, progressBar::startAnimation);
        return progressBar;
    }

    private void onPermissionGranted() {
        performPermissionChanges();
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
        return R.layout.fragment_permissions;
    }

    @Size(max = 100)
    @Override
    public String getScreenName() {
        return FragmentHelper.getScreenName(this);
    }
}
