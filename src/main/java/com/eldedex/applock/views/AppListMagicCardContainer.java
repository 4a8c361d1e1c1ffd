/*
 * Shortcut card for one feature of the app list, selected by an integer type read from attributes
 * or passed in code. Once its layout is inflated, updateView maps the type to a title, icon,
 * colour and gradient, shows a check mark while the feature is enabled, and installs a click
 * handler. Type 5 opens the private browser, and the other types are passed to the enclosing
 * AppListFragment. While the private browser preference is off, a type 5 card is neither styled
 * nor clickable.
 */
package com.eldedex.applock.views;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.eldedex.applock.R;
import com.eldedex.applock.activities.privatebrowser.PrivateBrowserActivity;
import com.eldedex.applock.fragments.AppListFragment;

import unnamed.AppPrefs;
import unnamed.AppSettings;
import unnamed.CrashLogger;
import unnamed.DimensionUtils;
import unnamed.ThemeColors;

public class AppListMagicCardContainer extends LinearLayout {
    /**
     * Children of the inflated layout, looked up once in bindViews.
     */
    public View backgroundView, gradientView;
    public TintAwareImageView iconView;
    public ImageView checkView;
    public TextView titleView;
    /**
     * Feature selector: 0 intruder selfie, 1 random keyboard, 2 fake icon, 3 fake cover, 5 private
     * browser; any other value is logged and yields 0 resources.
     */
    public int type;

    public AppListMagicCardContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // Each constructor creates its own TypedArray and hands it to bindViews, which recycles
        // it.
        bindViews(context.obtainStyledAttributes(attrs, R.styleable.AppListMagicCardContainer));
    }

    public AppListMagicCardContainer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        bindViews(context.obtainStyledAttributes(attrs, R.styleable.AppListMagicCardContainer, defStyleAttr, 0));
    }

    public AppListMagicCardContainer(@NonNull Context context, int type) {
        super(context);
        // Set before bindViews so this value is the default when the styleable has no entry.
        this.type = type;

        bindViews(context.obtainStyledAttributes(R.styleable.AppListMagicCardContainer));
    }

    public final void bindViews(@NonNull TypedArray ta) {
        // The attribute replaces type only when present; otherwise the value already in the field
        // stays, which is 0 for the XML constructors.
        type = ta.getInt(R.styleable.AppListMagicCardContainer_appListMagicCardItem, type);
        setOrientation(VERTICAL);
        // Attaches the inflated contents to this container, so the lookups below search inside it.
        inflate(getContext(), R.layout.row_applist_magic_shortcut_item_contents, this);

        titleView = findViewById(R.id.itemTextView);
        iconView = findViewById(R.id.iconImageView);
        gradientView = findViewById(R.id.gradientView);
        backgroundView = findViewById(R.id.cardBackgroundView);
        checkView = findViewById(R.id.checkImageView);
        // The TypedArray must not be used after this point.
        ta.recycle();

        updateView();
    }

    public final void updateView() {
        // Returns before any styling and before the click listener is set, so the card keeps its
        // inflated defaults and ignores taps.
        if ((type == 5) && !AppPrefs.getBoolean("private_browser_enabled", false)) {
            return;
        }

        final int backgroundColor = getBackgroundColor();
        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.OVAL);
        bg.setColor(backgroundColor);
        iconView.setBackground(bg);
        iconView.setCustomColor(Color.BLACK);
        iconView.setImageResource(getIconResId());

        // set the background of the card
        GradientDrawable bgCard = new GradientDrawable();
        bgCard.setShape(GradientDrawable.OVAL);
        final int cardBackgroundColor = ThemeColors.resolveColor(getContext(), R.attr.cardBackgroundColor);
        bgCard.setColor(cardBackgroundColor);
        backgroundView.setBackground(bgCard);
        // Spaces become line breaks, so each word of a title sits on its own line, and a two-word
        // title shows on two lines.
        String title = getContext().getString(getTextId()).replace(" ", "\n");
        titleView.setText(title);
        gradientView.setBackgroundResource(getGradientBackground());
        // The private browser card shows a fixed image and leaves the check view's visibility as
        // inflated; the other cards show a theme-matched check only while their feature is
        // enabled.
        if (type == 5) {
            checkView.setImageResource(R.drawable.ic_private_browser_new);
        } else {
            checkView.setImageResource(ThemeColors.isDarkTheme() ? R.drawable.ic_check_icon_dark : R.drawable.ic_check_icon);
            DimensionUtils.setVisibility(checkView, isAvailable() ? VISIBLE : GONE);
        }
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Launch and fragment lookup failures are swallowed; FragmentManager.findFragment
                // throws when the view is not inside a fragment.
                try {
                    if (type == 5) {
                        // NEW_TASK allows the launch from a non-activity context, and SINGLE_TOP
                        // reuses an instance already on top.
                        getContext().startActivity(new Intent(getContext(), PrivateBrowserActivity.class)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                                .putExtra("LAUNCH_FROM_IN_APP", true));
                    } else {
                        Fragment fragment = FragmentManager.findFragment(AppListMagicCardContainer.this);
                        // A click inside any other kind of fragment is ignored.
                        if (fragment instanceof AppListFragment) ((AppListFragment) fragment).onMagicItemClicked(type);
                    }
                } catch (Exception e) {
                    // Ignored
                }
            }
        });
    }

    private int getTextId() {
        switch (type) {
            case 0: return R.string.intruder_selfie;
            case 3: return R.string.fake_cover_title;
            case 2: return R.string.fake_icon_title;
            case 1: return R.string.random_keyboard;
            case 5: return R.string.private_browser_title;
            // An unknown type is reported as an exception and yields 0, which is not a valid
            // string id.
            default: CrashLogger.recordException(new IllegalArgumentException("Unknown type: " + type)); return 0;
        }
    }

    private int getIconResId() {
        switch (type) {
            case 0: return R.drawable.ic_intruder_icon;
            case 3: return R.drawable.ic_fake_cover_icon;
            case 2: return R.drawable.ic_fakeicon_icon;
            case 1: return R.drawable.ic_random_keyboard_icon;
            case 5: return R.drawable.ic_private_browser_mask;
            default: CrashLogger.recordException(new IllegalArgumentException("Unknown type: " + type)); return 0;
        }
    }

    private int getBackgroundColor() {
        final int attr;
        switch (type) {
            case 0:
                attr = R.attr.themedAppListMagicCardIntruderSelfieBackground;
                break;
            case 3:
                attr = R.attr.themedAppListMagicCardFakeCoverBackground;
                break;
            case 2:
                attr = R.attr.themedAppListMagicCardFakeIconBackground;
                break;
            case 1:
                attr = R.attr.themedAppListMagicCardRandomKeyboardBackground;
                break;
            case 5:
                attr = R.attr.themedAppListMagicCardPrivateBrowserBackground;
                break;
            default:
                // An unknown type is only logged as text and gives colour 0, which is fully
                // transparent.
                CrashLogger.log("Unknown type: " + type); return 0;
        }

        // Resolved against the current theme, so each card's colour follows light or dark styling.
        return ThemeColors.resolveColor(getContext(), attr);
    }

    private int getGradientBackground() {
        // The gradient follows the same isAvailable check as the check mark, so both show the same
        // on/off state.
        if (isAvailable()) {
            return ThemeColors.getResourceId(getContext(), R.attr.themedAppListMagicCardSelectedGradientBackground);
        } else {
            return ThemeColors.getResourceId(getContext(), R.attr.themedAppListMagicCardGradientBackground);
        }
    }

    public final boolean isAvailable() {
        // In the layout editor every card counts as enabled, so previews show the selected style.
        if (isInEditMode()) {
            return true;
        }

        switch (type) {
            case 0: return AppSettings.isIntruderSelfieEnabled();
            case 3: return AppSettings.isFakeCoverEnabled();
            // Fake icon counts as enabled only when its setting is on and a non-zero icon type is
            // chosen.
            case 2: return AppSettings.getFakeIconType() != 0 && AppSettings.isFakeIconEnabled();
            case 1: return AppSettings.isRandomKeyboardEnabled();
            // Private browser always counts as enabled here; its gate is the preference checked in
            // updateView.
            case 5: return true;
            default: return false;
        }
    }
}
