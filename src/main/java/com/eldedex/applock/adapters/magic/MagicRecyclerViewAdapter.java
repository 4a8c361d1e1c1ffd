/*
 * Drives a fixed list of six feature cards in a vertical list. getItemViewType maps each position
 * to a view type, onCreateViewHolder inflates the layout that getLayoutId picks for that type, and
 * getViewHolder wraps the view in the matching holder class. The adapter keeps no item data:
 * onBindViewHolder only asks the holder to bind itself. createAdapter attaches a vertical
 * LinearLayoutManager and a new adapter to a RecyclerView. getIndexForFeature is a separate static
 * lookup from a feature code to a list index.
 */
package com.eldedex.applock.adapters.magic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eldedex.applock.R;

import unnamed.BaseAdapter;
import unnamed.BaseViewHolder;

public class MagicRecyclerViewAdapter extends BaseAdapter<Object> {
    private static final int INTRUDER_SELFIE_VIEW_TYPE = 0;
    private static final int NEW_APP_ALERT_VIEW_TYPE = 1;
    private static final int RANDOM_KEYBOARD_VIEW_TYPE = 2;
    private static final int FAKE_ICON_TYPE = 3;
    private static final int FAKE_COVER_TYPE = 4;
    private static final int RANDOM_ANIMATIONS_TYPE = 5;

    private static final int DAILY_REPORT_TYPE = 6;

    /**
     * Read only when building the daily report holder, which receives it as a constructor
     * argument.
     */
    private final boolean isFromDailyReport;
    private final LayoutInflater inflater;

    public MagicRecyclerViewAdapter(Context context, boolean isFromDailyReport) {
        this.isFromDailyReport = isFromDailyReport;
        inflater = LayoutInflater.from(context);

        // Set in the constructor, before the adapter can be attached, because RecyclerView rejects
        // changing this flag once the adapter has observers.
        setHasStableIds(true);
    }

    /**
     * Returns the layout manager, not the adapter; callers reach the adapter through
     * recyclerView.getAdapter().
     */
    public static RecyclerView.LayoutManager createAdapter(RecyclerView recyclerView, boolean isFromDailyReport) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(new MagicRecyclerViewAdapter(recyclerView.getContext(), isFromDailyReport));

        return layoutManager;
    }

    /**
     * Must cover every type that getLayoutId covers, since onCreateViewHolder calls both with the
     * same type; an unmatched type throws.
     */
    private BaseViewHolder getViewHolder(View view, int viewType) {
        switch (viewType) {
            case INTRUDER_SELFIE_VIEW_TYPE: {
                return new IntruderSelfieViewHolder(this, view);
            }
            case NEW_APP_ALERT_VIEW_TYPE: {
                return new NewAppAlertViewHolder(this, view);
            }
            case RANDOM_KEYBOARD_VIEW_TYPE: {
                return new RandomKeyboardViewHolder(this, view);
            }
            case FAKE_ICON_TYPE: {
                return new FakeIconViewHolder(this, view);
            }
            case FAKE_COVER_TYPE: {
                return new FakeCoverViewHolder(this, view);
            }
            case RANDOM_ANIMATIONS_TYPE: {
                return new RandomAnimationsViewHolder(this, view);
            }
            case DAILY_REPORT_TYPE: {
                return new DailyReportViewHolder(this, view, isFromDailyReport);
            }
        }

        throw new IllegalArgumentException("Unknown view type: " + viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        // The position is ignored; each holder class decides its own content when bound.
        holder.bind();
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view to the parent itself.
        View view = inflater.inflate(getLayoutId(viewType), parent, false);
        return getViewHolder(view, viewType);
    }

    /**
     * Codes 0 to 3 return themselves and code 4 returns 5; any other code throws.
     */
    public static int getIndexForFeature(int featureViewType) {
        switch (featureViewType) {
            case 0: return 0;
            case 1: return 1;
            case 2: return 2;
            case 3: return 3;
            case 4: return 5;
        }

        throw new IllegalArgumentException("Unknown type: " + featureViewType);
    }

    @LayoutRes
    private int getLayoutId(int viewType) {
        switch (viewType) {
            case INTRUDER_SELFIE_VIEW_TYPE: {
                return R.layout.intruder_selfie_view_layout;
            }
            case NEW_APP_ALERT_VIEW_TYPE: {
                return R.layout.new_app_web_alert_view;
            }
            case RANDOM_KEYBOARD_VIEW_TYPE: {
                return R.layout.random_keyboard_layout;
            }
            case FAKE_ICON_TYPE: {
                return R.layout.fake_icon_view_layout;
            }
            case FAKE_COVER_TYPE: {
                return R.layout.fake_cover_view_layout;
            }
            case RANDOM_ANIMATIONS_TYPE: {
                return R.layout.random_animations_layout;
            }
            case DAILY_REPORT_TYPE: {
                return R.layout.daily_report_entry_layout;
            }
        }

        throw new IllegalArgumentException("Unknown view type: " + viewType);
    }

    @Override
    public int getItemCount() {
        // Must match the cases in getItemViewType, which throws for any position above 5.
        return 5 + 1; //The number of injected views in list plus the static daily report item
    }

    @Override
    public int getItemViewType(int position) {
        // Fixed order: for example, position 1 yields RANDOM_KEYBOARD_VIEW_TYPE (2), so
        // getLayoutId inflates random_keyboard_layout and getViewHolder builds a
        // RandomKeyboardViewHolder.
        switch (position) {
            case 0: return INTRUDER_SELFIE_VIEW_TYPE;
            case 1: return RANDOM_KEYBOARD_VIEW_TYPE;
            case 2: return FAKE_ICON_TYPE;
            case 3: return FAKE_COVER_TYPE;
            case 4: return RANDOM_ANIMATIONS_TYPE;
            case 5: return DAILY_REPORT_TYPE;
        }

        throw new IllegalArgumentException("Unknown position: " + position);
    }
}
