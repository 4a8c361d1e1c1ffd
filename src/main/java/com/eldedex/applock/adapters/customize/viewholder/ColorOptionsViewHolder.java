/*
 * Binds a customization row where the user picks an accent color from swatch ImageViews, toggles
 * AMOLED black and chooses a theme mode from a single-choice dialog. Each handler first checks
 * premium access, and without it reverts or ignores the change and opens the premium screen with a
 * source tag. An allowed change is written to ThemeColors and the THEME feature is activated. The
 * switch tints here and on the toolbar's lock toggle are refreshed, and an analytics event is
 * logged. bind must run before any handler fires, since handlers read the stored item and theme
 * index.
 */
package com.eldedex.applock.adapters.customize.viewholder;

import unnamed.FeatureManager;

import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;

import com.syvano.analytics.Analytics;
import com.eldedex.applock.R;
import com.eldedex.applock.activities.BaseMainActivity;
import com.eldedex.applock.adapters.core.BaseViewHolder;
import unnamed.ThemeColors;
import com.eldedex.applock.utils.alertdialog.AlertDialogBuilder;
import com.eldedex.applock.views.TintAwareSwitch;
import com.eldedex.applock.views.TintAwareTextView;

import java.util.ArrayList;
import java.util.List;

import unnamed.CommonUtils;
import unnamed.DialogUtils;
import unnamed.DimensionUtils;
import unnamed.PremiumLauncher;
import unnamed.PremiumScreenType;
import unnamed.PremiumState;

import customizeitems.ColorOptionsItem;

import unnamed.ToastUtils;

/**
 * Row holding the color swatches, the AMOLED switch and the theme mode picker. Changes need
 * premium or the theme feature enabled through FeatureManager. Otherwise the premium screen opens
 * as the promotion.
 */
public class ColorOptionsViewHolder extends BaseViewHolder<ColorOptionsItem> implements View.OnClickListener {
    /**
     * Swatch views in the traversal order of colorPickerLayout; a view's position in this list is
     * used as its color index into ThemeColors.getColorValues().
     */
    private final List<ImageView> imageViews = new ArrayList<>();
    /**
     * Position of the current theme name in the item's theme name list, or -1 until bind finds a
     * match; the mode dialog shows it as the checked entry and updateTheme reads the theme name at
     * it.
     */
    private int index = -1;
    private final View amoledCardView;
    private final TintAwareSwitch amoledSwitch;
    private final View modeCardView;
    private final TextView modeValueTextView;
    private ColorOptionsItem data;
    private final CompoundButton.OnCheckedChangeListener amoledSwitchListener;
    private final TintAwareTextView colorOptionsTextView;
    /**
     * Kept as one Runnable instance so onAttachedChanged can cancel the exact delayed post that
     * the detach listener schedules.
     */
    private final Runnable masterSwitchUpdateTask = this::updateMasterSwitch;
    /**
     * Not final because the toolbar switch can be replaced and is looked up again; null when the
     * host is not the main activity or the menu has no lock toggle action view.
     */
    private TintAwareSwitch masterSwitch;

    public ColorOptionsViewHolder(@NonNull final View itemView) {
        super(itemView);

        // Built once and reused across binds; it detaches itself around each programmatic
        // setChecked so reverting the switch does not re-enter this method.
        amoledSwitchListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Without premium access, inside the main activity the switch is snapped back to
                // the stored AMOLED state and the premium screen opens; elsewhere the method just
                // returns without saving anything.
                if (!hasPremiumFeatures()) {
                    if (getActivity() instanceof BaseMainActivity) {
                        amoledSwitch.setOnCheckedChangeListener(null);
                        amoledSwitch.setChecked(ThemeColors.isAmoledEnabled());
                        amoledSwitch.setOnCheckedChangeListener(this);
                        PremiumLauncher.open(getBaseActivity(), PremiumScreenType.NORMAL, "amoled_black_switch");
                    }
                    return;
                }
                // Premium access alone is not enough if the current theme bars AMOLED: the switch
                // is reverted, users with the THEME feature enabled get an upgrade dialog and
                // other premium users get a toast.
                if (!ThemeColors.isAmoledAllowed()) {
                    amoledSwitch.setOnCheckedChangeListener(null);
                    amoledSwitch.setChecked(ThemeColors.isAmoledEnabled());
                    amoledSwitch.setOnCheckedChangeListener(this);

                    if (hasFreePremium()) {
                        AlertDialogBuilder.create(getBaseActivity())
                                .setTitle(R.string.dialog_need_upgrade_title)
                                .setMessage(R.string.dialog_amoled_black_free_content)
                                .show();
                    } else {
                        ToastUtils.show(buttonView.getContext(), R.string.toast_action_unavailable_on_free_theme);
                    }
                    return;
                }

                // Captured before the write so updateTheme can see whether AMOLED flipped while
                // following the system theme.
                boolean oldAmoledState = ThemeColors.isAmoledEnabled();
                ThemeColors.setAmoledEnabled(isChecked);
                updateTheme(oldAmoledState);
                FeatureManager.getInstance().activate(getContext(), FeatureManager.THEME);
                Analytics.event(getApplicationContext(), "amoled_black_feature_manage")
                        .param("state", isChecked ? "enable" : "disable")
                        .send();
                Analytics.setUserProperty(getApplicationContext(), "amoled_black_enable", isChecked);
            }
        };

        amoledCardView = findViewById(R.id.amoledCardView);
        amoledSwitch = findViewById(R.id.amoledSwitch);
        modeCardView = findViewById(R.id.modeCardView);
        modeValueTextView = findViewById(R.id.modeValueTextView);
        colorOptionsTextView = findViewById(R.id.colorOptionsTextView);
        masterSwitch = getMasterSwitch();

        if (masterSwitch != null) {
            // The toolbar's switch gets replaced; look it up again shortly after it detaches.
            masterSwitch.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View view) {

                }

                @Override
                public void onViewDetachedFromWindow(View view) {
                    // The delay gives the replacement switch time to attach before the toolbar is
                    // searched again; the listener removes itself, so each switch instance
                    // schedules one lookup.
                    CommonUtils.runDelayed(300L, masterSwitchUpdateTask);
                    view.removeOnAttachStateChangeListener(this);
                }
            });
        }

        DimensionUtils.forEachView(itemView.findViewById(R.id.colorPickerLayout), (v) -> {
            if (v instanceof ImageView) {
                imageViews.add((ImageView) v);
            }
        });
    }

    /**
     * Walks activity, toolbar, lock toggle menu item, its action view and then btn_switch; a
     * missing link at any step yields null.
     */
    private TintAwareSwitch getMasterSwitch() {
        if (getBaseActivity() instanceof BaseMainActivity) {
            Toolbar toolbar = ((BaseMainActivity) getBaseActivity()).findViewById(R.id.toolbar);

            if (toolbar != null) {
                MenuItem menuItem = toolbar.getMenu().findItem(R.id.action_lock_toggle);

                if (menuItem != null) {
                    View actionLayout = menuItem.getActionView();

                    if (actionLayout != null) {
                        return actionLayout.findViewById(R.id.btn_switch);
                    }
                }
            }
        }

        return null;
    }

    private void prepareImageViews() {
        int[] colorValues = ThemeColors.getColorValues();
        int size = imageViews.size();

        for (int i = 0; i < size; ++i) {
            ImageView imageView = imageViews.get(i);
            imageView.setBackground(ThemeColors.createColorBackground(ThemeColors.getColorValues()[i]));
            imageView.setOnClickListener(this);

            // Only the selected swatch shows the check icon, tinted with the tint color of its
            // swatch color; the others clear their image so an old check disappears when the
            // selection moves.
            if (i == ThemeColors.getSelectedColorIndex()) {
                imageView.setImageResource(R.drawable.ic_done);
                ImageViewCompat.setImageTintList(imageView, ColorStateList.valueOf(ThemeColors.getTintColor(colorValues[i])));
            } else {
                imageView.setImageDrawable(null);
            }
        }
    }

    private void updateSwitchTheme() {
        CommonUtils.ifNotNull(amoledSwitch, (switchWidget) -> {
            switchWidget.refreshTint();
        });

        // Retries the lookup in case the toolbar switch was absent at construction or has been
        // replaced since.
        if (masterSwitch == null) {
            masterSwitch = getMasterSwitch();
        }

        CommonUtils.ifNotNull(masterSwitch, (switchWidget) -> {
            switchWidget.refreshTint();
        });
    }

    // Returns true when the activity was recreated to apply the new theme.
    private boolean updateTheme(boolean oldAmoledState) {
        // Theme names are matched by substring. A name containing "follow_system" turns system
        // following on; any other name sets night mode when it contains "night" and turns
        // following off. Containing "auto" or "follow" marks it as an auto theme. Example:
        // "night_auto" gives night true, follow false, auto true.
        String themeName = data.getThemeNames().get(index);

        boolean oldFollowSystem = ThemeColors.isFollowingSystem();
        boolean isAutoTheme = themeName.contains("auto") || themeName.contains("follow");

        if (themeName.contains("follow_system")) {
            ThemeColors.setFollowSystem(true);
        } else {
            ThemeColors.setNightMode(themeName.contains("night"));
            ThemeColors.setFollowSystem(false);
        }

        ThemeColors.setThemeName(themeName);
        ThemeColors.setAutoTheme(isAutoTheme);
        boolean newFollowSystem = ThemeColors.isFollowingSystem();
        boolean newAmoledState = ThemeColors.isAmoledEnabled();
        // Recreation is needed when follow-system mode toggled, or when it stays on and the AMOLED
        // flag changed. Example: following before and after, AMOLED false to true, gives recreate;
        // following off both times with AMOLED changed gives no recreate, only notifyThemeChanged.
        boolean recreate = (newFollowSystem && oldAmoledState != newAmoledState) || oldFollowSystem != newFollowSystem;
        ThemeColors.notifyThemeChanged();

        FeatureManager.getInstance().activate(getContext(), FeatureManager.THEME);

        // Only a BaseMainActivity host is recreated; otherwise false is returned so the caller
        // refreshes the switch tints itself.
        if (recreate && getActivity() instanceof BaseMainActivity) {
            getActivity().recreate();
            return true;
        }

        return false;
    }

    @Override
    public void onAttachedChanged(boolean isAttached) {
        super.onAttachedChanged(isAttached);

        if (!isAttached) {
            // Drops a pending master switch lookup once the row leaves the window.
            CommonUtils.removeCallbacks(masterSwitchUpdateTask);
        }
    }

    @Override
    public void onClick(View v) {
        // indexOf gives -1 for views outside the swatch list; the guard also skips taps on the
        // already selected color and taps with no activity.
        int indexOfView = imageViews.indexOf(v);

        if (getActivity() != null && indexOfView >= 0 && ThemeColors.getSelectedColorIndex() != indexOfView) {
            if (!hasPremiumFeatures()) {
                if (getActivity() instanceof BaseMainActivity) {
                    PremiumLauncher.open(getBaseActivity(), PremiumScreenType.NORMAL, "color_change");
                }
            } else {
                // The index is stored first, because the swatch redraw, the lock pattern color
                // update, the switch tints and the header text refresh read the new selection.
                ThemeColors.setSelectedColorIndex(indexOfView);
                prepareImageViews();
                updateLockPatternViewColor();
                updateSwitchTheme();
                colorOptionsTextView.refreshColor();

                if (getActivity() instanceof BaseMainActivity) {
                    ((BaseMainActivity) getActivity()).onThemeChanged();
                }

                FeatureManager.getInstance().activate(getContext(), FeatureManager.THEME);
                Analytics.event(getActivity().getApplicationContext(), "theme_color_change")
                        .param("hex_code", ThemeColors.getColorHex())
                        .send();
            }
        }
    }

    @Override
    public void bind(ColorOptionsItem data) {
        this.data = data;
        // -1 when the saved theme name is not among the item's names; the mode label then keeps
        // whatever text it had.
        index = data.getThemeNames().indexOf(ThemeColors.getThemeName());

        prepareImageViews();
        amoledSwitch.setChecked(ThemeColors.isAmoledEnabled());
        amoledSwitch.setOnCheckedChangeListener(amoledSwitchListener);
        // Tapping the card goes through the same listener checks as tapping the switch itself.
        amoledCardView.setOnClickListener((v) -> amoledSwitch.toggle());

        if (index != -1) {
            modeValueTextView.setText(data.getModeNames().get(index));
        }

        modeCardView.setOnClickListener((v) -> {
            DialogUtils.show(new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.theme_mode_select_title)
                    .setSingleChoiceItems(data.getModeNames().toArray(new String[0]), index, (di, i) -> {
                        // With premium access, picking the current mode just closes the dialog; a
                        // new mode moves index, applies it, and refreshes switch tints only when
                        // the activity was not recreated.
                        if (hasPremiumFeatures()) {
                            modeValueTextView.setText(data.getModeNames().get(i));

                            if (index == i) {
                                di.dismiss();
                                return;
                            }

                            index = i;

                            // Passing the current AMOLED state as the old one makes the AMOLED
                            // comparison equal, so only a follow-system change triggers recreation
                            // here.
                            if (!updateTheme(ThemeColors.isAmoledEnabled())) {
                                updateSwitchTheme();
                            }

                            Analytics.event(getApplicationContext(), "theme_mode_change")
                                    .param("mode", ThemeColors.getThemeMode())
                                    .send();
                        } else {
                            // Without premium access, a different choice logs the event without a
                            // mode and opens the premium screen; index is left unchanged, so the
                            // saved mode stays.
                            if (index == i) {
                                di.dismiss();
                                return;
                            }
                            Analytics.event(getApplicationContext(), "theme_mode_change").send();
                            PremiumLauncher.open(getBaseActivity(), PremiumScreenType.NORMAL, "theme_mode_change");
                        }

                        di.dismiss();
                    }).setNegativeButton(R.string.cancel, null));
        });
    }

    private boolean hasFreePremium() {
        // True when the THEME feature is enabled; hasPremiumFeatures also accepts this in place of
        // a real premium state.
        return FeatureManager.getInstance().isEnabled(getContext(), FeatureManager.THEME);
    }

    private boolean hasPremiumFeatures() {
        return PremiumState.INSTANCE.isPremium() || hasFreePremium();
    }

    private void updateLockPatternViewColor() {
        // Hands the bound item to its own color updater, which refreshes the lock pattern preview
        // with the new color.
        data.getColorUpdater().update(data);
    }

    private void updateMasterSwitch() {
        masterSwitch = getMasterSwitch();
    }
}
