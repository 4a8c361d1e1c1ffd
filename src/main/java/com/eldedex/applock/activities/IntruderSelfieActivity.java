/*
 * Lists the stored intruder records and lets the user open one or select several and delete them.
 * Records come from AppSettings off the main thread, and updateList binds them to the adapter on
 * the UI thread. A long press starts multi-select mode, which slides open a themed header holding
 * the selected count and a select-all box. The intruders list, the selectedIntruders list and each
 * model's selected flag are changed together and must stay in step. Deleting runs in the
 * background and then reloads the list from storage.
 */
package com.eldedex.applock.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.SkuDetails;
import com.syvano.analytics.Analytics;
import com.eldedex.applock.adapters.IntruderAdapter;
import com.eldedex.applock.adapters.ItemListener;
import com.eldedex.applock.activities.abstracts.SubscriptionsBaseActivity;
import unnamed.AppSettings;
import com.eldedex.applock.data.model.IntruderModel;
import com.eldedex.applock.engine.lock.engine3.workmanager.ServiceController;
import com.eldedex.applock.premium.BuyButtonHelper;
import unnamed.ThemeColors;
import unnamed.ToastUtils;
import unnamed.CommonUtils;
import com.eldedex.applock.utils.alertdialog.AlertDialogBuilder;
import unnamed.DimensionUtils;
import unnamed.FeatureFlags;
import com.tapjoy.android.R;

import io.embrace.android.embracesdk.ViewSwazzledHooks;

import java.util.ArrayList;
import java.util.List;

public class IntruderSelfieActivity extends SubscriptionsBaseActivity implements ItemListener<IntruderModel>, View.OnClickListener {

    /**
     * True on API 17 and below; only the fallback branch of makeMeasureSpec reads it.
     */
    private static final boolean isLegacyApi = Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1;
    /**
     * Compared in onClick with getClickToken, which returns this same value unless a subclass
     * overrides it.
     */
    static long clickGuard = 46771090L;


    private Toolbar toolbar;
    private ListView listView;
    private ProgressBar progressBar;
    private ViewGroup contentContainer;
    private TextView selectedCountView;
    private AppCompatCheckBox selectAllBox;
    private ImageView closeButton;

    private IntruderAdapter intruderAdapter;
    private List<IntruderModel> intruders = new ArrayList<>();
    private List<IntruderModel> selectedIntruders = new ArrayList<>();
    private boolean multiSelectMode = false;
    private boolean firstLoad = false;

    /**
     * Natural height of the header, measured once the window has a width; while it is 0,
     * expandContent and collapseContent do nothing.
     */
    private int contentHeight = 0;

    /**
     * Acts only in multi-select mode: it sets every item's flag, then rebuilds the selection as
     * all items or none. Unchecking empties the selection, so exitMultiSelectIfEmpty collapses the
     * header and leaves the mode. The button argument is never read, so onBackPressed can pass
     * null.
     */
    private final CompoundButton.OnCheckedChangeListener selectAllListener =
            (buttonView, isChecked) -> {
                if (multiSelectMode) {
                    for (int i = 0; i < intruders.size(); i++) {
                        intruders.get(i).setSelected(isChecked);
                    }
                    selectedIntruders.clear();
                    if (isChecked) {
                        selectedIntruders.addAll(intruders);
                    }
                    updateSelectedCount();
                    exitMultiSelectIfEmpty();
                    Analytics.event(this, "Intruders_multiselect_select_all_click")
                            .send();
                }
            };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intruder_selfie);
        // Non-null saved state means a re-creation, so the view event in updateList is logged only
        // on a fresh start.
        firstLoad = savedInstanceState == null;
        bindViews();
        setupToolbar();
        applyTheme();
        loadIntruders();
        // Bound again in onPremiumStateChanged whenever purchases change.
        BuyButtonHelper.bind(this, "IntruderSelfie_buy_click");

        AppSettings.clearNewIntruderFlag();
    }

    /**
     * Measures at the window's exact width with unbounded height, so the header's full height is
     * known even while it is hidden.
     */
    private void measureContentHeight() {
        int width = makeMeasureSpec(getWindow().getDecorView().getWidth(),
                View.MeasureSpec.EXACTLY);
        int height = makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        contentContainer.measure(width, height);
        contentHeight = contentContainer.getMeasuredHeight();
    }

    // Builds the spec by hand where MeasureSpec.makeMeasureSpec is unavailable.
    private static int makeMeasureSpec(int measureSize, int mode) {
        try {
            return View.MeasureSpec.makeMeasureSpec(measureSize, mode);
        } catch (NoSuchMethodError e) {
            if (isLegacyApi)
                return measureSize + mode;
        }
        // Packs the mode into the top two bits and the size into the low 30 bits, e.g. size 720
        // with EXACTLY (1 << 30) gives 0x400002D0.
        return ((mode & (0x3 << 30)) | (measureSize & ~(0x3 << 30)));
    }

    private void bindViews() {
        toolbar = findViewById(R.id.action_bar);
        listView = findViewById(com.applovin.mediation.R.id.listView);
        progressBar = findViewById(R.id.progressIndicator);
        contentContainer = findViewById(R.id.contentContainer);
        selectedCountView = findViewById(R.id.selectedCount);
        selectAllBox = findViewById(R.id.selectAllCheckbox);
        closeButton = findViewById(R.id.close);

        // The same listener instance is restored by setSelectAllChecked, so it must stay this
        // field.
        selectAllBox.setOnCheckedChangeListener(selectAllListener);
        // A click on the close view goes to onClick, which opens the delete confirmation.
        closeButton.setOnClickListener(this);
    }

    private void applyTheme() {
        int themeColor = ThemeColors.getPrimaryColor();
        int contrastColor = ThemeColors.getContrastColor(themeColor);

        contentContainer.setBackgroundColor(themeColor);
        selectedCountView.setTextColor(contrastColor);
        androidx.core.widget.CompoundButtonCompat.setButtonTintList(selectAllBox, ColorStateList.valueOf(contrastColor));

        // Divider is the accent color at half alpha, 1dp thick, converted to pixels and truncated
        // (density 2.0 gives 2px).
        listView.setDivider(new ColorDrawable(ThemeColors.withAlpha(ThemeColors.getAccentColor(), 0.5F)));
        listView.setDividerHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                1,
                getResources().getDisplayMetrics()));

        if (FeatureFlags.PROGRESS_TINT_ENABLED) {
            progressBar.setIndeterminateTintList(ColorStateList.valueOf(ThemeColors.getAccentColor()));
        }
    }



    private void setupToolbar() {
        ThemeColors.setStatusBarColor(this, ThemeColors.getPrimaryColor());
        toolbar.setTitle(R.string.intruder_selfies);
        toolbar.setBackgroundColor(ThemeColors.getPrimaryColor());
        toolbar.setTitleTextColor(ThemeColors.getContrastColor(ThemeColors.getPrimaryColor()));

        // Set the new supportActionBar
        setSupportActionBar(toolbar);
    }

    public long getClickToken() {
        return clickGuard;
    }

    protected boolean shouldSkipLock() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // With a selection, back clears it instead of leaving. The box is unchecked silently, then
        // the listener is called directly with false to clear every flag and exit multi-select.
        if (selectedIntruders.size() > 0) {
            setSelectAllChecked(false);
            selectAllListener.onCheckedChanged(null, false);
            exitMultiSelectIfEmpty();
        } else
            super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // When the token matches, the view-click hook runs before the dialog; in both branches the
        // delete dialog is shown.
        if (this.getClickToken() != clickGuard) {
            this.showDeleteDialog(view);
        }
        else {
            ViewSwazzledHooks.OnClickListener._preOnClick(this, view);
            this.showDeleteDialog(view);
        }
    }





    @Override
    public void onPause() {
        super.onPause();
        // Closes this screen when it is left while the lock service is not running (nothing locks
        // the app on return).
        if (!ServiceController.isServiceRunning(this) && !isStartingActivity())
            finish();
    }

    @Override
    public void onSubscriptionsLoaded() {
    }

    @Override
    public void onPremiumStateChanged() {
        super.onPremiumStateChanged();
        if (intruderAdapter != null) {
            intruderAdapter.notifyDataSetChanged();
        }
        BuyButtonHelper.bind(this, "IntruderSelfie_buy_click");
    }

    @Override
    public void onItemClick(View view, int position, IntruderModel data) {
        if (!multiSelectMode) {
            Analytics.event(this, "IntruderSelfie_item_click")
                    .send();
            startActivity(new Intent(this,
                    com.eldedex.applock.activities.IntruderDetailsActivity.class)
                    .putExtra("com.eldedex.applock.INTRUDER_DETAILS_EXTRA", data));
        } else {
            if (!data.isSelected()) {
                selectIntruder(view, data);
            } else {
                deselectIntruder(view, data);
                exitMultiSelectIfEmpty();
            }
        }
    }


    @Override
    public void onItemLongClick(View view, int position, IntruderModel data) {
        if (!multiSelectMode) {
            multiSelectMode = true;
            expandContent();
            selectIntruder(view, data);
            Analytics.event(this, "Intruders_multiselect_activate")
                    .send();
        }
    }

    private void exitMultiSelectIfEmpty() {
        if (multiSelectMode && selectedIntruders.size() == 0) {
            collapseContent();
            multiSelectMode = false;
            Analytics.event(this, "Intruders_multiselect_exit")
                    .send();
        }
    }


    private void expandContent() {
        // Skips when the height is unknown or the header already stands within 20px of full
        // height. With contentHeight 120, a current height of 110 means it is already open.
        if (contentHeight == 0 || Math.abs(contentContainer.getHeight() - contentHeight) < 20)
            return;

        // Animates the header height from 0 to full over 300ms and moves the list's Y with it, so
        // the list sits just below the header.
        ValueAnimator anim = ValueAnimator.ofInt(0, contentHeight);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.setDuration(300);

        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            int val;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                val = (int) animation.getAnimatedValue();
                contentContainer.getLayoutParams().height = val;
                contentContainer.setLayoutParams(contentContainer.getLayoutParams());
                listView.setY(val);
            }
        });

        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                if (contentContainer.getVisibility() != View.VISIBLE)
                    contentContainer.setVisibility(View.VISIBLE);
            }
        });

        anim.start();
    }



    private void collapseContent() {
        // Runs only when the header is within 20px of full height, i.e. open; at 0 height it does
        // nothing. It is made visible at the start and GONE at the end.
        if (contentHeight != 0 && Math.abs(contentContainer.getHeight() - contentHeight) <= 20) {
            ValueAnimator anim = ValueAnimator.ofInt(contentHeight, 0);
            anim.setInterpolator(new AccelerateDecelerateInterpolator());
            anim.setDuration(300);
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                int val;

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    val = (int) animation.getAnimatedValue();
                    contentContainer.getLayoutParams().height = val;
                    contentContainer.setLayoutParams(contentContainer.getLayoutParams());
                    listView.setY(val);
                }
            });
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (contentContainer.getVisibility() != View.GONE)
                        contentContainer.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    if (contentContainer.getVisibility() != View.VISIBLE)
                        contentContainer.setVisibility(View.VISIBLE);
                }
            });
            anim.start();
        }
    }

    private void loadIntruders() {
        // From the main thread, the fetch runs on a background thread. From any other thread it
        // runs directly on that thread. The list is then updated through runOnUiThread.
        runOnMainThread(this::fetchIntruders);
    }

    private void fetchIntruders() {
        // Posted to the decor view so the measurement runs on the UI thread after layout, when the
        // window width is known.
        getWindow().getDecorView().post(this::measureContentHeight);
        // Replaces the list reference; the select-all logic and the adapter both work on the new
        // list from here on.
        intruders = AppSettings.getIntruders();
        runOnUiThread(this::updateList);
    }

    private void updateList() {
        // A new adapter is built when none exists or the list view holds a different one;
        // otherwise the existing one takes the new items.
        if (intruderAdapter == null || listView.getAdapter() != intruderAdapter) {
            intruderAdapter = new IntruderAdapter(this, intruders, this);
            listView.setAdapter(intruderAdapter);
        } else {
            intruderAdapter.updateItems(intruders);
        }

        // An empty result shows the empty view in place of the list; the progress bar is hidden in
        // both cases.
        if (intruders.size() == 0) {
            DimensionUtils.hide(listView);
            DimensionUtils.show(findViewById(R.id.empty_view));
        } else {
            DimensionUtils.show(listView);
            DimensionUtils.hide(findViewById(R.id.empty_view));
        }

        DimensionUtils.hide(progressBar);

        // Logs the item count once, then clears the flag so reloads after a delete are not
        // counted.
        if (firstLoad) {
            Analytics.event(this, "IntruderSelfie_view")
                    .param("data_count", intruders.size())
                    .send();
            firstLoad = false;
        }
    }

    // Hands the task to a background thread when called from the main thread, else runs it directly.
    private void runOnMainThread(Runnable toRun) {
        if (Looper.myLooper() == Looper.getMainLooper())
            CommonUtils.runInBackground(toRun);
        else
            toRun.run();
    }


    private void updateSelectedCount() {
        int count = selectedIntruders.size();
        // Count is filled into the format resource, e.g. 3 gives that resource's text with 3.
        selectedCountView.setText(getString(R.string.selected_var, count));
        // The rows paint their selection from the items' flags.
        intruderAdapter.notifyDataSetChanged();
    }

    private void selectIntruder(View view, IntruderModel data) {
        // The list, the model's flag and the row's overlay are updated together so the row shows
        // its state at once.
        selectedIntruders.add(data);
        data.setSelected(true);
        View selectionOverlay = view.findViewById(R.id.selectionOverlay);
        if (selectionOverlay != null)
            selectionOverlay.setVisibility(View.VISIBLE);

        // Selecting the last unselected row checks select-all silently: with 3 intruders, the
        // third selection makes both sizes 3.
        if (selectedIntruders.size() == intruders.size())
            setSelectAllChecked(true);

        logSelectionCount();
        updateSelectedCount();
    }

    private void deselectIntruder(View view, IntruderModel data) {
        selectedIntruders.remove(data);
        data.setSelected(false);
        View selectionOverlay = view.findViewById(R.id.selectionOverlay);
        if (selectionOverlay != null)
            selectionOverlay.setVisibility(View.GONE);

        // Any deselect leaves at least one row unselected, so select-all is always unchecked.
        setSelectAllChecked(false);
        logSelectionCount();
        updateSelectedCount();
    }

    private void logSelectionCount() {
        Analytics.event(this, "Intruders_multiselect_count")
                .param("data_count", selectedIntruders.size())
                .send();
    }


    private void setSelectAllChecked(boolean isChecked) {
        // Detaches the listener so a change made in code does not select or clear every item.
        selectAllBox.setOnCheckedChangeListener(null);
        selectAllBox.setChecked(isChecked);
        selectAllBox.setOnCheckedChangeListener(selectAllListener);
    }


    private void showDeleteDialog(View view) {
        // Does nothing with an empty selection; the message shows how many records will go.
        if (selectedIntruders.size() > 0) {
            AlertDialogBuilder.create(this)
                    .setTitle(R.string.are_you_sure)
                    .setMessage(getString(R.string.delete_snaps_message, selectedIntruders.size()))
                    .setPositiveButton(R.string.yes, (dialog, which) -> confirmDelete(dialog, which))
                    .setNegativeButton(R.string.no, (dialog, which) -> cancelDelete(dialog, which))
                    .show();
        }
    }

    private void confirmDelete(DialogInterface dialog, int which) {
        Analytics.event(this, "Intruders_delete_click")
                .param("user_choice", 1)
                .send();
        // The toast reads the count before the selection is cleared, which happens later in
        // removeSelectedIntruders.
        ToastUtils.show(this, getString(R.string.selected_snap_will_be_deleted,
                selectedIntruders.size()));
        // Collapses and leaves the mode here because the selection still holds items, so
        // exitMultiSelectIfEmpty would not do it.
        collapseContent();
        multiSelectMode = false;
        setSelectAllChecked(false);
        // Needs selectedIntruders still filled, since the background delete reads it.
        scheduleDelete();
        dialog.dismiss();
    }


    private void cancelDelete(DialogInterface dialog, int which) {
        Analytics.event(this, "Intruders_delete_click")
                .param("user_choice", 0)
                .send();
    }

    private void scheduleDelete() {
        Analytics.event(this, "Intruders_delete_records_count")
                .param("data_count", selectedIntruders.size())
                .send();
        CommonUtils.runInBackground(this::removeSelectedIntruders);
    }

    private void removeSelectedIntruders() {
        // Deletes the stored records off the main thread; the in-memory lists are changed only
        // afterward on the UI thread.
        AppSettings.deleteIntruders(selectedIntruders);
        runOnUiThread(() -> {
            intruders.removeAll(selectedIntruders);
            selectedIntruders.clear();
            intruderAdapter.notifyDataSetChanged();
            // Called on the UI thread, so the fetch runs in the background and refreshes the list
            // from storage.
            loadIntruders();
        });
    }
}
