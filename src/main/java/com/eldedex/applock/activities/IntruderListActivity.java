package com.eldedex.applock.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.eldedex.applock.R;
import com.eldedex.applock.activities.abstracts.SubscriptionsBaseActivity;
import com.eldedex.applock.data.model.IntruderModel;
import com.eldedex.applock.engine.lock.engine3.DelayedRunner;
import com.eldedex.applock.utils.alertdialog.AlertDialogBuilder;
import com.revenuecat.purchases.EntitlementInfo;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppSettings;
import java.util.concurrent.atomic.AtomicReference;
import unnamed.CommonUtils;
import unnamed.DimensionUtils;
import unnamed.FeatureFlags;
import unnamed.FeatureManager;
import androidx.core.widget.ImageViewCompat;
import com.eldedex.applock.adapters.IntruderAdapter;
import com.eldedex.applock.adapters.ItemListener;
import unnamed.PremiumState;
import com.syvano.analytics.Analytics;
import androidx.core.widget.CompoundButtonCompat;
import unnamed.ThemeColors;
import unnamed.ToastUtils;

public class IntruderListActivity extends SubscriptionsBaseActivity implements ItemListener<IntruderModel>, View.OnClickListener {

    public static final boolean DEBUG = false;
    public static void launch(Activity activity, String origin) {
        if (activity == null) {
            return;
        }
        activity.startActivity(new Intent(activity, IntruderListActivity.class).putExtra("redirect_from", origin));
    }
    /**
     * The action makes onCreate set fromLockScreen, which changes what back does.
     */
    public static void launchFromLockScreen(Activity activity) {
        if (activity == null) {
            return;
        }
        activity.startActivity(new Intent(activity, IntruderListActivity.class)
                .putExtra("redirect_from", "intruder_notification")
                .setAction("com.eldedex.applock.FROM_LOCK_SCREEN")
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }

    /**
     * This acts only in selection mode. It marks every intruder and rebuilds selectedModels to all
     * or none, so the two stay in step. buttonView is unused, which lets onBackPressed pass null.
     */
    public final CompoundButton.OnCheckedChangeListener selectAllListener =
            (buttonView, isChecked) -> {
                if (this.selectionMode) {
                    for (int i = 0; i < this.intruders.size(); i++) {
                        IntruderModel model = this.intruders.get(i);
                        model.setSelected(isChecked);
                    }
                    this.selectedModels.clear();
                    if (isChecked) {
                        this.selectedModels.addAll(this.intruders);
                    }
                    refreshCardColors();
                    updateSelectedCount();
                }
            };
    public final List<IntruderModel> selectedModels = new ArrayList<>();
    public Toolbar toolbar;
    public ListView listView;
    public ProgressBar progressBar;
    public ViewGroup multiSelectLayout;
    public TextView selectedTextView;
    public AppCompatCheckBox selectAllCheckBox;
    public ImageView deleteImageView;
    public View noAppsLockedLayout;
    public IntruderAdapter adapter;
    public List<IntruderModel> intruders = new ArrayList<>();
    public boolean selectionMode = false;
    /**
     * This is read at construction. onPurchaseStateChanged compares against it and updates it, so
     * the adapter refreshes only when premium status flips.
     */
    public boolean premiumAtStart = PremiumState.instance.isPremium();
    public boolean fromLockScreen = false;
    public int listHeight = 0;

    public static int makeMeasureSpec(int size, int mode) {
        try {
            return View.MeasureSpec.makeMeasureSpec(size, mode);
        } catch (NoSuchMethodError e) {
            if (DEBUG) {
                return size + mode;
            } else {
                // The mode goes in the top two bits and the size in the lower 30. For example,
                // size 1080 with EXACTLY (1 << 30) gives 1073742904. With DEBUG false the sum
                // branch is never taken.
                return (size & ~(3 << 30)) | (mode & (3 << 30));
            }
        }
    }

    public static ViewGroup getMultiSelectLayout(IntruderListActivity activity) {
        return activity.multiSelectLayout;
    }

    public static ListView getListView(IntruderListActivity activity) {
        return activity.listView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fromLockScreen = CommonUtils.getAction(getIntent()).equals("com.eldedex.applock.FROM_LOCK_SCREEN");
        setContentView(R.layout.activity_intruders);
        bindViews();
        applyTheme();
        loadIntruders();

        // The new-intruder flag is cleared as soon as the screen is created, before the list has
        // loaded.
        AppSettings.clearNewIntruderFlag();
    }

    @Override
    public boolean shouldInitializeBillingClient() {
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Without an active subscription, leaving this screen closes it, except when starting
        // another activity or changing configuration.
        if (!PremiumState.instance.isSubscribed() && !isStartingActivity() && !isChangingConfigurations()) {
            finish();
        }
    }

    public final void showMultiSelectLayout() {
        measureMultiSelectLayout();
        // A listHeight of 0 means the bar has not been measured yet, so nothing is animated.
        if (listHeight == 0) {
            return;
        }
        int currentHeight = multiSelectLayout.getHeight();
        // Within 20 px of full height the bar counts as already shown.
        if (Math.abs(currentHeight - listHeight) < 20) {
            return;
        }
        // animate multiselect layout and listview down
        ValueAnimator animator = ValueAnimator.ofInt(0, listHeight);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(300L);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public int animatedHeight;

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                animatedHeight = (Integer) valueAnimator.getAnimatedValue();
                getMultiSelectLayout(IntruderListActivity.this).getLayoutParams().height = animatedHeight;
                getMultiSelectLayout(IntruderListActivity.this).setLayoutParams(getMultiSelectLayout(IntruderListActivity.this).getLayoutParams());
                getListView(IntruderListActivity.this).setY(animatedHeight);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override

            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                DimensionUtils.show(getMultiSelectLayout(IntruderListActivity.this));
            }
        });
        animator.start();
    }

    public final void measureMultiSelectLayout() {
        // An exact window width with an unspecified height yields the bar's natural height, which
        // also works while the bar is hidden.
        int width = makeMeasureSpec(getWindow().getDecorView().getWidth(), View.MeasureSpec.EXACTLY);
        int height = makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        multiSelectLayout.measure(width, height);
        listHeight = multiSelectLayout.getMeasuredHeight();
    }

    public final void hideMultiSelectLayout() {
        if (listHeight == 0) {
            return;
        }
        int currentHeight = multiSelectLayout.getHeight();
        // Only a bar within 20 px of full height is collapsed. Anything else counts as already
        // hidden.
        if (Math.abs(currentHeight - listHeight) > 20) {
            return;
        }
        ValueAnimator animator = ValueAnimator.ofInt(listHeight, 0);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(300L);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public int animatedHeight;

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                animatedHeight = (Integer) valueAnimator.getAnimatedValue();
                getMultiSelectLayout(IntruderListActivity.this).getLayoutParams().height = animatedHeight;
                getMultiSelectLayout(IntruderListActivity.this).setLayoutParams(getMultiSelectLayout(IntruderListActivity.this).getLayoutParams());
                getListView(IntruderListActivity.this).setY(animatedHeight);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override

            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The bar is hidden only once its height reaches 0, so it stays visible while it
                // shrinks.
                DimensionUtils.hide(getMultiSelectLayout(IntruderListActivity.this));
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                DimensionUtils.show(getMultiSelectLayout(IntruderListActivity.this));
            }
        });
        animator.start();
    }

    public final void runInBackground(Runnable runnable) {
        // Off the main looper the runnable runs inline, so a caller that is already off the main
        // thread does not queue a second task.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            DelayedRunner.runOnWorker(runnable);
        } else {
            runnable.run();
        }
    }

    public final void loadIntruders() {
        final IntruderListActivity activity = this;
        runInBackground(() -> {

            // The list is replaced rather than updated in place. The adapter receives the new list
            // below.
            final List<IntruderModel> loaded = AppSettings.getIntruders();

            activity.runOnUiThread(() -> {
                activity.measureMultiSelectLayout();
                activity.intruders = loaded;
                if (activity.adapter == null || activity.listView.getAdapter() != activity.adapter) {
                    // we are either setting adapter for the first time or the previous was reset.
                    activity.adapter = new IntruderAdapter(activity, activity.intruders, activity);
                    DimensionUtils.show(activity.listView);
                    activity.listView.setAdapter(activity.adapter);
                } else {
                    activity.adapter.updateItems(activity.intruders);
                }
                // An empty result swaps the list for the empty layout. The progress bar is hidden
                // after every load.
                if (activity.intruders.size() == 0) {
                    DimensionUtils.hide(activity.listView);
                    DimensionUtils.show(activity.noAppsLockedLayout);
                } else {
                    DimensionUtils.show(activity.listView);
                    DimensionUtils.hide(activity.noAppsLockedLayout);
                }
                DimensionUtils.hide(activity.progressBar);
            });
        });
    }

    public final void bindViews() {
        toolbar = findViewById(R.id.toolbar);
        listView = findViewById(R.id.listView);
        progressBar = findViewById(R.id.progressBar);
        multiSelectLayout = findViewById(R.id.multiSelectLayout);
        selectedTextView = findViewById(R.id.selectedTextView);
        selectAllCheckBox = findViewById(R.id.selectAllCheckBox);
        deleteImageView = findViewById(R.id.deleteImageView);
        noAppsLockedLayout = findViewById(R.id.noAppsLockedLayout);

        selectAllCheckBox.setOnCheckedChangeListener(selectAllListener);

        deleteImageView.setOnClickListener(this);

        logScreenView();
    }

    public final void applyTheme() {
        int primaryColor = ThemeColors.getPrimaryColor();
        int contrastColor = ThemeColors.getContrastColor(primaryColor);
        multiSelectLayout.setBackgroundColor(primaryColor);
        selectedTextView.setTextColor(contrastColor);
        CompoundButtonCompat.setButtonTintList(selectAllCheckBox, ColorStateList.valueOf(contrastColor));
        ImageViewCompat.setImageTintList(deleteImageView, ColorStateList.valueOf(contrastColor));
        if (FeatureFlags.PROGRESS_TINT_ENABLED) {
            progressBar.setIndeterminateTintList(ColorStateList.valueOf(ThemeColors.getAccentColor()));
        }
    }

    @Override
    public void onItemClick(View view, int position, IntruderModel item) {
        if (!selectionMode) {
            // The model travels as a parcelable extra under the key IntruderDetailsActivity reads.
            // Without it, that activity finishes immediately.
            startActivity(new Intent(this, IntruderDetailsActivity.class).putExtra("com.eldedex.applock.INTRUDER_DETAILS_EXTRA", item));
        } else {
            if (!item.isSelected()) {
                selectItem(view, item);
            } else {
                // Deselecting the last selected item leaves selection mode.
                deselectItem(view, item);
                exitSelectionIfEmpty();
            }
        }
    }

    @Override
    public void onItemLongClick(View view, int position, IntruderModel item) {
        // A long press starts selection mode with this item selected. During selection it acts
        // like a tap.
        if (!selectionMode) {
            selectionMode = true;
            showMultiSelectLayout();
            selectItem(view, item);
        } else {
            onItemClick(view, position, item);
        }
    }

    public final void selectItem(View view, IntruderModel item) {
        selectedModels.add(item);
        item.setSelected(true);
        CardView cardView = view.findViewById(R.id.cardItem);
        updateCardColor(cardView, item);
        // Items are only selected while unselected, so selectedModels has no duplicates. Selecting
        // the last one checks select-all without firing its listener.
        if (selectedModels.size() == intruders.size()) {
            setSelectAllChecked(true);
        }
        updateSelectedCount();
    }

    public final void deselectItem(View view, IntruderModel item) {
        selectedModels.remove(item);
        item.setSelected(false);
        CardView cardView = view.findViewById(R.id.cardItem);
        updateCardColor(cardView, item);
        // Any deselection unchecks select-all.
        setSelectAllChecked(false);
        updateSelectedCount();
    }

    public final void exitSelectionIfEmpty() {
        if (selectedModels.size() == 0) {
            hideMultiSelectLayout();
            selectionMode = false;
        }
    }

    public final void refreshCardColors() {
        for (int i = 0; i < listView.getChildCount(); i++) {
            View child = listView.getChildAt(i);
            CardView cardView = child.findViewById(R.id.cardItem);
            IntruderModel item = intruders.get(i);
            updateCardColor(cardView, item);
        }
    }

    public final void updateCardColor(CardView cardView, IntruderModel item) {
        cardView.setCardBackgroundColor(ThemeColors.resolveColor(cardView.getContext(), item.isSelected() ? R.attr.themedSelectedCardBackgroundColor : R.attr.cardBackgroundColor));
    }

    /**
     * The listener is detached while the box is set in code. Otherwise checking it would mark
     * every item, and unchecking it after a single deselect would clear the whole selection.
     */
    private void setSelectAllChecked(boolean checked) {
        selectAllCheckBox.setOnCheckedChangeListener(null);
        selectAllCheckBox.setChecked(checked);
        selectAllCheckBox.setOnCheckedChangeListener(selectAllListener);
    }

    public final void updateSelectedCount() {
        int size = selectedModels.size();
        selectedTextView.setText(getString(R.string.items_selected, size));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1034 && resultCode == 5) {
            final FeatureManager featureManager = FeatureManager.getInstance();
            // The holder starts false, so the reward dialog grants its reward at most once per
            // result.
            AtomicReference<Boolean> holder = new AtomicReference<>(false);
            AppSettings.queryNewIntruders(new NewIntrudersCallback(this, holder, featureManager));
        }
    }

    @Override
    public void onBackPressed() {
        if (selectedModels.size() > 0) {
            // This clears every selection the way unchecking select-all does, then leaves
            // selection mode because nothing stays selected.
            selectAllListener.onCheckedChanged(null, false);
            setSelectAllChecked(false);
            exitSelectionIfEmpty();
        } else {
            // Opened from the lock screen, back goes to the home activity, reused through
            // CLEAR_TOP and SINGLE_TOP, instead of whatever lies underneath.
            if (fromLockScreen) {
                startActivity(new Intent(this, ThemeColors.getMainActivityClass()).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public String getScreenName() {
        return "review_intruders_screen";
    }

    private void logScreenView() {
        Analytics.screenView(this, getScreenName(), false);
    }

    @Override
    public void onEntitlementChanged(EntitlementInfo entitlementInfo) {
        logScreenView();
    }

    @Override
    public void onPremiumStateChanged() {
        super.onPremiumStateChanged();
        logScreenView();
        if (PremiumState.instance.isPremium() != premiumAtStart) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        premiumAtStart = PremiumState.instance.isPremium();
        if (!PremiumState.instance.isPremium()) {
            // Each purchase state change for a non-premium user triggers a subscription check.
            PremiumState.instance.refresh();
        }
    }

    @Override
    public void onPurchasesRestored() {
        logScreenView();
    }

    @Override
    public void onSubscriptionsLoaded() {
        logScreenView();
    }

    @Override
    public void onClick(View view) {
        // Only the delete icon uses this listener. With nothing selected, the tap is ignored.
        if (selectedModels.size() > 0) {
            final IntruderListActivity activity = this;
            DialogInterface.OnClickListener positiveClickListener = (dialog, i) -> {
                // The count is read before deleteSelected runs.
                ToastUtils.show(activity, activity.getString(R.string.delete_intruders_remove_desc, activity.selectedModels.size()));
                activity.hideMultiSelectLayout();
                activity.deleteSelected();
                dialog.dismiss();
                activity.selectionMode = false;
            };
            AlertDialogBuilder
                    .create(this)
                    .setTitle(R.string.delete_intruders)
                    .setMessage(getString(R.string.delete_intruders_desc, selectedModels.size()))
                    .setPositiveButton(android.R.string.yes, positiveClickListener)
                    .setNegativeButton(android.R.string.no)
                    .setCancelable(false)
                    .show();
        }
    }

    public final void deleteSelected() {
        final IntruderListActivity activity = this;
        // The selection ends with the deletion; the worker deletes its own copy of it.
        final List<IntruderModel> deleted = new ArrayList<>(selectedModels);
        selectedModels.clear();
        setSelectAllChecked(false);
        DelayedRunner.runOnWorker(() -> {
            // The in-memory list is pruned first, then storage, and the list is then reloaded from
            // AppSettings.
            activity.intruders.removeAll(deleted);
            AppSettings.deleteIntruders(deleted);
            activity.loadIntruders();
        });
    }
}
