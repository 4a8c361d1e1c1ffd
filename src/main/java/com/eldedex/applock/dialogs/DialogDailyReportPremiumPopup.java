/*
 * Shows a premium promotion popup for the daily report. Tapping the poster closes the popup and
 * opens the premium screen, while tapping the close icon only closes it. Each tap is ignored while
 * its own experiment flag is enabled. Closing pops the activity's back stack, so the popup only
 * disappears when it was added as a back-stack entry.
 */
package com.eldedex.applock.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.syvano.core.ExperimentFlags;
import com.syvano.core.FragmentHelper;
import com.eldedex.applock.R;
import com.eldedex.applock.fragments.AsyncBaseFragment;

import unnamed.CommonUtils;
import unnamed.PremiumLauncher;
import unnamed.PremiumScreenType;
import unnamed.ThemeColors;

public class DialogDailyReportPremiumPopup extends AsyncBaseFragment {
    /**
     * Pops only when the back stack has at least one entry; with no activity or an empty stack a
     * tap leaves the popup on screen.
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
                    // While the "getPremiumTextView" flag is enabled, the poster tap does nothing
                    // at all, not even close the popup.
                    if (ExperimentFlags.get("getPremiumTextView").isEnabled()) return;
                    if (isAdded() && getActivity() != null) {
                        // The popup closes before the premium screen opens; that screen reports
                        // where it was opened from.
                        removeSelf();
                        // The last argument is the source name the premium screen receives,
                        // distinct from this popup's own screen name.
                        PremiumLauncher.open(getActivity(), PremiumScreenType.NORMAL, "daily_report_manage_premium_popup");
                    }
                });

        view.findViewById(R.id.close_imageView)
                .setOnClickListener(view1 -> {
                    // The "closeImageView" flag disables the close icon in the same way.
                    if (ExperimentFlags.get("closeImageView").isEnabled()) return;
                    removeSelf();
                });
    }

    @Override
    protected Context getThemedContext() {
        return ThemeColors.wrap(getContext());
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
    public void dispatchLifecycleEvent(CommonUtils.FragmentEvent event) {
        super.dispatchLifecycleEvent(event);
    }

    @Override
    public void executeIfAlive(Runnable runnable) {
        // Hands the runnable and this fragment to FragmentHelper rather than running it directly.
        FragmentHelper.executeIfAlive(this, runnable);
    }

}
