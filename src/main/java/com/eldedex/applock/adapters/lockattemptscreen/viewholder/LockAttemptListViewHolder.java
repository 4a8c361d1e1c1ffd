/*
 * Binds one group of lock attempts that switches between two views: an expanded vertical list of
 * full attempt rows, or a collapsed horizontal strip of at most five icons plus an overflow
 * counter. Both nested lists get their adapters and binders in the constructor, and bind only
 * refreshes their data and picks which one is visible. The group decides whether successful or
 * failed attempts are shown and holds the expanded flag. A tap on the row or the arrow flips that
 * flag on the group and redraws this holder.
 */
package com.eldedex.applock.adapters.lockattemptscreen.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eldedex.applock.R;
import com.eldedex.applock.adapters.core.BaseViewHolder;
import com.eldedex.applock.adapters.core.GeneralAdapter;
import com.eldedex.applock.adapters.lockattempt.LockAttemptAdapter;

import lockattemptbinders.FailedAttemptBinder;
import lockattemptbinders.SuccessAttemptBinder;

import lockattempts.FailedLockAttempt;
import lockattempts.SuccessfulLockAttempt;

import lockattemptitems.LockAttemptGroup;
import lockattemptitems.MoreIconsItem;
import lockattemptitems.SmallIconItem;

import iconbinders.MoreIconsBinder;
import iconbinders.SmallIconBinder;

import java.util.Collections;
import java.util.List;

import unnamed.ThemeColors;

import unnamed.CommonUtils;
import unnamed.DimensionUtils;

import tellh.com.stickyheaderview_rv.adapter.DataBean;

public class LockAttemptListViewHolder extends BaseViewHolder<LockAttemptGroup> {
    /**
     * The collapsed strip shows at most this many icons before it appends a counter cell.
     */
    private static final int MAX_ICON_COUNT = 5;

    private final RecyclerView recyclerView;
    private final RecyclerView smallRecyclerView;
    private final ImageView arrowImageView;
    private final TextView countTextView;
    private final TextView dateTextView;
    /**
     * The last bound group; it stays null until the first bind, so a tap before that does nothing.
     */
    private LockAttemptGroup data;

    public LockAttemptListViewHolder(@NonNull View itemView) {
        super(itemView);

        recyclerView = findViewById(R.id.rv_lock_attempts);
        smallRecyclerView = findViewById(R.id.rv_small_lock_attempts);
        arrowImageView = findViewById(R.id.iv_arrow);
        countTextView = findViewById(R.id.tv_count);
        dateTextView = findViewById(R.id.tv_date);

        // Adapters are attached only when a nested list has none. The expanded list gets binders
        // for both failed and successful attempt rows, and the strip gets binders for icon cells
        // and the counter cell.
        if (recyclerView.getAdapter() == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

            recyclerView.setAdapter(new LockAttemptAdapter(Collections.emptyList())
                    .RegisterItemType(new FailedAttemptBinder(false))
                    .RegisterItemType(new SuccessAttemptBinder()));
        }

        if (smallRecyclerView.getAdapter() == null) {
            smallRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
            smallRecyclerView.setAdapter(new GeneralAdapter(Collections.emptyList())
                    .RegisterItemType(new SmallIconBinder())
                    .RegisterItemType(new MoreIconsBinder()));
        }

        // The toggle changes the group object itself, so the expanded state lives with the data
        // rather than with this recycled view.
        View.OnClickListener onClickListener = v -> {
            if (data != null) {
                data.toggleExpanded();
                updateSelf();
            }
        };

        arrowImageView.setOnClickListener(onClickListener);
        itemView.setOnClickListener(onClickListener);
    }

    @Override
    public void bind(LockAttemptGroup data) {
        this.data = data;

        // Expanded: the full list replaces the strip and receives whichever attempt list the group
        // currently shows.
        if (data.isExpanded()) {
            DimensionUtils.show(recyclerView);
            DimensionUtils.hide(smallRecyclerView);

            if (recyclerView.getAdapter() instanceof GeneralAdapter) {
                if (data.isShowingSuccess()) {
                    ((GeneralAdapter) recyclerView.getAdapter()).refresh(data.getSuccessfulAttempts());
                } else {
                    ((GeneralAdapter) recyclerView.getAdapter()).refresh(data.getFailedAttempts());
                }
            }
        } else {
            DimensionUtils.show(smallRecyclerView);
            DimensionUtils.hide(recyclerView);

            // Collapsed: show up to MAX_ICON_COUNT icons and a counter for the remaining ones
            if (smallRecyclerView.getAdapter() instanceof GeneralAdapter) {
                if (data.isShowingSuccess()) {
                    List<SuccessfulLockAttempt> successfulLockAttempts = data.getSuccessfulAttempts();
                    // For example, 8 attempts give a sublist of 5 icons and an overflowCount of 3,
                    // so a MoreIconsItem of 3 is appended. With 4 attempts the overflowCount is
                    // -1, so no counter is added.
                    int overflowCount = successfulLockAttempts.size() - MAX_ICON_COUNT;

                    // The raw List cast types the mapped SmallIconItem list as DataBean, so a
                    // MoreIconsItem can be added to the same list.
                    final List<DataBean> smallIconItems =
                            (List) CommonUtils.map(successfulLockAttempts.subList(0, Math.min(MAX_ICON_COUNT, successfulLockAttempts.size())),
                                    false, attempt -> new SmallIconItem(attempt.getPackageName(), attempt.getIcon()));
                    if (overflowCount > 0) {
                        smallIconItems.add(new MoreIconsItem(overflowCount));
                    }

                    ((GeneralAdapter) smallRecyclerView.getAdapter()).refresh(smallIconItems);
                } else {
                    List<FailedLockAttempt> failedLockAttempts = data.getFailedAttempts();

                    // Same capping as in the successful branch, applied to failed attempts.
                    int overflowCount = failedLockAttempts.size() - MAX_ICON_COUNT;

                    final List<DataBean> smallIconItems =
                            (List) CommonUtils.map(failedLockAttempts.subList(0, Math.min(MAX_ICON_COUNT, failedLockAttempts.size())),
                                    false, attempt -> new SmallIconItem(attempt.getPackageName(), attempt.getIcon()));
                    if (overflowCount > 0) {
                        smallIconItems.add(new MoreIconsItem(overflowCount));
                    }

                    ((GeneralAdapter) smallRecyclerView.getAdapter()).refresh(smallIconItems);
                }
            }
        }

        // The arrow is turned 180 degrees while the group is expanded.
        arrowImageView.setRotation(data.isExpanded() ? 180 : 0);

        dateTextView.setText(data.getDate());
        // Success counts use the primary theme color. Failure counts use the error color, and a
        // failed count of one or zero is shown as the single-try text.
        if (data.isShowingSuccess()) {
            countTextView.setText(getContext().getString(R.string.lock_attemps_screen_success_count, data.getSuccessCount()));
            countTextView.setTextColor(ThemeColors.resolveColor(getContext(), R.attr.colorPrimary));
        } else {
            if (data.getFailedCount() > 1) {
                countTextView.setText(getContext().getString(R.string.intruder_detection_try_count, data.getFailedCount()));
            } else {
                countTextView.setText(getContext().getString(R.string.intruder_detection_one_try));
            }
            countTextView.setTextColor(ThemeColors.resolveColor(getContext(), R.attr.colorError));
        }
    }
}
