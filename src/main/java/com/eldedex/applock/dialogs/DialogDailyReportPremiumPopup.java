package com.eldedex.applock.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.syvano.core.ExperimentFlags;
import com.syvano.core.FragmentHelper;
import com.syvano.purchases.PurchaseHelper;
import com.eldedex.applock.R;
import com.eldedex.applock.fragments.AsyncBaseFragment;
import com.eldedex.applock.utils.CrossPromotionUtils;

import m8.AppThemeSettings;

import t0.CollectionUtils;

public class DialogDailyReportPremiumPopup extends AsyncBaseFragment {
    /**
     * Pops the top back-stack entry, which is expected to be this popup. Nothing happens when
     * detached or when the back stack is empty.
     */
    private void removeSelf() {
        if (getActivity() != null && getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0)
            getActivity().getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onViewCreated2(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated2(view, savedInstanceState);
        view.findViewById(R.id.premium_poster_layout)
                .setOnClickListener(v -> {
                    // While the "getPremiumTextView" experiment flag is enabled, tapping the
                    // poster does nothing.
                    if (ExperimentFlags.get("getPremiumTextView").isEnabled()) return;
                    // A click can arrive after the fragment is detached, and the promo needs a
                    // live activity.
                    if (isAdded() && getActivity() != null) {
                        // The impression is logged before the popup closes and the promo opens.
                        PurchaseHelper.logShown("daily_report_manage_premium_popup");
                        removeSelf();
                        CrossPromotionUtils.showPromo(getBaseActivity());
                    }
                });

        view.findViewById(R.id.close_imageView)
                .setOnClickListener(view1 -> {
                    // While the "closeImageView" experiment flag is enabled, the close icon does
                    // nothing.
                    if (ExperimentFlags.get("closeImageView").isEnabled()) return;
                    removeSelf();
                });
    }

    @Override
    protected Context getThemedContext() {
        return AppThemeSettings.withTheme(getContext());
    }

    @Override
    public String getScreenName() {
        return "daily_report_manage_popup";
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_daily_report_premium_popup;
    }

    @Override
    public void dispatchLifecycleEvent(CollectionUtils.FragmentEvent event) {
        FragmentHelper.dispatchLifecycleEvent(this, event);
    }

    @Override
    public void executeIfAlive(Runnable runnable) {
        FragmentHelper.executeIfAlive(this, runnable);
    }

}
