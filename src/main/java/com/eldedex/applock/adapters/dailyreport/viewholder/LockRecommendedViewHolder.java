/*
 * Drives the daily report card that suggests apps to lock. bind stores the item, sets up or
 * refreshes the nested RecommendedAppsAdapter, and updates the views. Each child tap reaches call,
 * which recounts the selection. Lock saves the selected packages and marks the item completed, so
 * the success container replaces the normal one. Reject confirms in a dialog, stores every
 * recommended package as rejected, shows a toast and removes the card. All actions read the shared
 * data field and do nothing while it is null.
 */
package com.eldedex.applock.adapters.dailyreport.viewholder;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvano.analytics.Analytics;
import com.eldedex.applock.R;
import com.eldedex.applock.adapters.core.BaseViewHolder;
import com.eldedex.applock.adapters.dailyreport.recommendedapp.RecommendedAppsAdapter;
import com.eldedex.applock.utils.alertdialog.AlertDialogBuilder;

import unnamed.ThemeColors;

import unnamed.DimensionUtils;
import common.Pair;
import unnamed.CommonUtils;

import reportitems.RecommendedItem;

import unnamed.ToastUtils;

import unnamed.AppSettings;

import recommended.RecommendedApp;

import recommendedbinder.RecommendedAppBinder;

/**
 * Serves as the Callback handed to RecommendedAppBinder, which is how child selection changes
 * reach this card.
 */
public class LockRecommendedViewHolder extends BaseViewHolder<RecommendedItem> implements CommonUtils.Callback<RecommendedApp> {
    private final RecyclerView recyclerView;
    private final TextView selectedTextView;
    private final View lockSelectedButton;
    private final View lockContainer;
    private final View lockSuccessContainer;

    /**
     * Set on each bind; every action and count reads it, and each checks it for null before use.
     */
    private RecommendedItem data;

    public LockRecommendedViewHolder(@NonNull View itemView) {
        super(itemView);
        recyclerView = itemView.findViewById(R.id.recyclerView);
        selectedTextView = itemView.findViewById(R.id.titleText);
        lockSelectedButton = itemView.findViewById(R.id.lockButton);
        View rejectButton = itemView.findViewById(R.id.rejectButton);
        lockContainer = itemView.findViewById(R.id.normalContainer);
        lockSuccessContainer = itemView.findViewById(R.id.successContainer);

        lockSelectedButton.setOnClickListener(v -> lockSelectedApps());
        rejectButton.setOnClickListener(v -> askForRejection());
    }

    private void askForRejection() {
        Activity activity = getActivity();
        if (activity != null && data != null) {
            // The app count is written into the message and then colored. With 4 apps, indexOf
            // finds the first "4" in the formatted text and that one character gets the span.
            int totalApps = data.getApps().size();

            String message = getContext().getString(R.string.no_problem_lock_all_recommended_later, data.getApps().size());
            SpannableStringBuilder span = new SpannableStringBuilder(message);

            String totalAppsString = String.valueOf(totalApps);
            int numberIndex = message.indexOf(totalAppsString);

            int color = ThemeColors.resolveColor(getContext(), R.attr.appActionBarBackgroundColor);
            // indexOf gives -1 when the number is not in the text; the message is then shown
            // without color.
            if (numberIndex != -1)
                span.setSpan(new ForegroundColorSpan(color), numberIndex, numberIndex + totalAppsString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            AlertDialogBuilder.create(getBaseActivity())
                    .setIcon(R.drawable.ic_alert_box)
                    .setIconTint(Color.parseColor("#fba146"))
                    .setBackgroundAlpha(0.5f)
                    .setMarginHorizontal(DimensionUtils.dpToPx(activity, 48f))
                    .setMarginVertical(DimensionUtils.dpToPx(activity, 48f))
                    .setMessage(span)
                    .setTitle(R.string.are_you_sure)
                    .setCorners(AlertDialogBuilder.Corners.ALL_CORNERS)
                    .setButtonLayout(AlertDialogBuilder.ButtonLayout.HORIZONTAL_BUTTONS)
                    .setDarkMode(ThemeColors.isDarkTheme())
                    .setNegativeButtonText(com.tapjoy.sdk.R.string.cancel)
                    .setPositiveButton(R.string.ok, (dialog, which) -> {
                        // On confirm the order is: log the event, store the rejections, toast,
                        // then removeSelf, so the toast still reads the app list before the card
                        // goes.
                        Analytics.event(getApplicationContext(), "daily_lock_recommended_apps_manage")
                                .put("type", "reject")
                                .put("place", "daily_lock_report_page")
                                .send();

                        // Every recommended app is rejected, whatever its selection state.
                        AppSettings.addRejectedPackages(CommonUtils.map(data.getApps(), false, RecommendedApp::getPackageName));

                        showRejectionToast();
                        removeSelf();
                    })
                    .show();
        }
    }

    /**
     * Returns (selected, total). For example, 3 of 5 apps selected gives (3, 5); with no data it
     * gives (0, 0).
     */
    private Pair<Integer, Integer> getSelectedCount() {
        int selected = 0;
        if (data != null) {
            for (RecommendedApp app : data.getApps()) {
                if (app.isSelected()) selected++;
            }

            return Pair.of(selected, data.getApps().size());
        }

        return Pair.of(0, 0);
    }

    private void lockSelectedApps() {
        if (data != null) {
            Analytics.event(getApplicationContext(), "daily_lock_recommended_apps_manage")
                    .put("type", "lock")
                    .put("place", "daily_lock_report_page")
                    .send();

            // Only the package names of the apps that are currently selected are passed here.
            List<RecommendedApp> selectedApps = new ArrayList<>();
            for (RecommendedApp app : data.getApps()) {
                if (app.isSelected()) selectedApps.add(app);
            }
            // Only the selected apps are locked; unselected ones are left out and are not marked
            // as rejected.
            AppSettings.setAppsToLock(CommonUtils.map(selectedApps, false, RecommendedApp::getPackageName));

            // The completed flag is what showEndCardAnimation checks, so it must be set before the
            // views are updated.
            data.setCompleted(true);
            updateSelf();
        }
    }

    /**
     * Switches between the normal and success containers according to the completed flag, with no
     * animation. It changes visibility only when the target container isn't already visible.
     */
    private void showEndCardAnimation() {
        if (data != null) {
            if (data.isCompleted()) {
                if (lockSuccessContainer.getVisibility() != View.VISIBLE) {
                    lockSuccessContainer.setVisibility(View.VISIBLE);
                    lockContainer.setVisibility(View.GONE);
                }
            } else {
                if (lockContainer.getVisibility() != View.VISIBLE) {
                    lockContainer.setVisibility(View.VISIBLE);
                    lockSuccessContainer.setVisibility(View.GONE);
                }
            }
        }
    }

    private void showRejectionToast() {
        if (data != null) {
            int size = data.getApps().size();
            // One app uses a message with no count; any other size is formatted into the plural
            // string.
            if (size == 1) {
                ToastUtils.showToast(getContext(), getContext().getString(R.string.app_will_show_later));
            } else {
                ToastUtils.showToast(getContext(), getContext().getString(R.string.app_will_show_later_plural, size));
            }
        }
    }

    /**
     * Refreshes the "selected of total" title and enables the lock button only when at least one
     * app is selected. For example, 0 of 4 disables it. Then it picks the container.
     */
    private void updateViews() {
        Pair<Integer, Integer> result = getSelectedCount();
        Context context = getApplicationContext();
        if (context != null) {
            String text = context.getString(R.string.apps_selected, result.getFirst(), result.getSecond());
            selectedTextView.setText(text);
        }

        lockSelectedButton.setEnabled(result.getFirst() > 0);

        showEndCardAnimation();
    }

    @Override
    public void onDetachedFromRecyclerView() {
        super.onDetachedFromRecyclerView();
        // Dropping the nested adapter makes the next bind create a fresh one, because bind only
        // builds an adapter when getAdapter() is null.
        recyclerView.setAdapter(null);
    }

    @Override
    public void bind(RecommendedItem data) {
        this.data = data;
        // The binder gets this holder as its callback, so every child toggle reaches call below.
        if (recyclerView.getAdapter() == null) {
            LinearLayoutManager lm = new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(lm);

            recyclerView.setAdapter(new RecommendedAppsAdapter(data.getApps()).RegisterItemType(new RecommendedAppBinder(this)));
        } else if (recyclerView.getAdapter() instanceof RecommendedAppsAdapter) {
            ((RecommendedAppsAdapter) recyclerView.getAdapter()).refresh(data.getApps());
        }

        // Runs on every bind, so the title, button and container always match the newly bound
        // item.
        updateViews();
    }

    @Override
    public void call(RecommendedApp data) {
        // The app passed in is not used; the whole list is recounted instead.
        updateViews();
    }
}
