package com.eldedex.applock.utils.alertdialog;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.eldedex.applock.R;
import com.google.android.material.button.MaterialButton;
import com.syvano.analytics.Analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import unnamed.DimensionUtils;
import unnamed.ThemeColors;

/**
 * The app's styled dialogs: title (with an optional icon or header image), message, an optional
 * custom view and two buttons, on a rounded card in the theme colours. Every dialog shown for an
 * activity is remembered until it closes, so {@link #dismissAll} can close them.
 */
public final class AlertDialogBuilder {

    /** Which corners of the dialog card are rounded. */
    public enum Corners {
        ALL_CORNERS,
        NO_CORNERS
    }

    /** How the two buttons are placed. */
    public enum ButtonLayout {
        HORIZONTAL_BUTTONS,
        VERTICAL_BUTTONS
    }

    /** Told after the positive button's own listener, when the dialog closes by that button. */
    public interface OnPositiveClick {
        void onClick(DialogInterface dialog);
    }

    private static final Map<Activity, Set<DialogInterface>> shownDialogs = new WeakHashMap<>();

    private final Context context;
    private CharSequence title;
    private CharSequence message;
    private boolean titleHidden = false;
    private boolean titleCentered = false;
    private boolean headline = false;
    private boolean centered = false;
    @DrawableRes
    private int iconRes = 0;
    @Nullable
    private Integer iconTint;
    private boolean iconOnTop = false;
    @DrawableRes
    private int headerImageRes = 0;
    private float headerImageScale = 1f;
    private boolean headerImageShown = false;
    @LayoutRes
    private int customLayout = 0;
    @Nullable
    private View customView;
    private final List<int[]> replacedViews = new ArrayList<>();
    private final List<Object[]> viewsBelow = new ArrayList<>();
    private Corners corners = Corners.ALL_CORNERS;
    private ButtonLayout buttonLayout = ButtonLayout.HORIZONTAL_BUTTONS;
    private boolean darkMode = ThemeColors.isDarkTheme();
    @Nullable
    private Integer backgroundColor;
    private int gravity = Gravity.CENTER;
    private boolean fullWidth = false;
    private int widthDp = 0;
    private float dimAmount = -1f;
    private int marginHorizontal = -1;
    private int marginVertical = -1;
    private boolean cancelable = true;
    private CharSequence positiveText;
    private DialogInterface.OnClickListener positiveListener;
    @Nullable
    private OnPositiveClick onPositiveClick;
    @Nullable
    private Integer positiveColor;
    private boolean positiveHighlighted = false;
    private CharSequence negativeText;
    private DialogInterface.OnClickListener negativeListener;
    @Nullable
    private Integer negativeColor;
    @DrawableRes
    private int negativeIconRes = 0;
    @Nullable
    private DialogInterface.OnDismissListener dismissListener;
    @Nullable
    private DialogInterface.OnCancelListener cancelListener;
    @Nullable
    private String analyticsEvent;

    private AlertDialogBuilder(@NonNull Context context) {
        this.context = context;
    }

    @NonNull
    public static AlertDialogBuilder create(@NonNull Context context) {
        return new AlertDialogBuilder(context);
    }

    /** Shows a message with an OK button. */
    public static void showMessage(@NonNull Context context, @NonNull CharSequence message) {
        create(context).setMessage(message).setPositiveButton(android.R.string.ok).show();
    }

    /** Closes every dialog of this builder that is still up for the activity. */
    public static void dismissAll(@NonNull Activity activity) {
        Set<DialogInterface> dialogs;
        synchronized (shownDialogs) {
            dialogs = shownDialogs.remove(activity);
        }
        if (dialogs != null) {
            for (DialogInterface dialog : dialogs) {
                dialog.dismiss();
            }
        }
    }

    public AlertDialogBuilder setTitle(@StringRes int title) {
        this.title = context.getString(title);
        return this;
    }

    public AlertDialogBuilder setTitle(@Nullable CharSequence title) {
        this.title = title;
        return this;
    }

    /** A large, bold title. */
    public AlertDialogBuilder setHeadline(@Nullable CharSequence headline) {
        this.title = headline;
        this.headline = true;
        return this;
    }

    public AlertDialogBuilder hideTitle() {
        this.titleHidden = true;
        return this;
    }

    public AlertDialogBuilder centerTitle() {
        this.titleCentered = true;
        return this;
    }

    public AlertDialogBuilder setMessage(@StringRes int message) {
        this.message = context.getString(message);
        return this;
    }

    public AlertDialogBuilder setMessage(@Nullable CharSequence message) {
        this.message = message;
        return this;
    }

    /** Centres the title and the message. */
    public AlertDialogBuilder setCentered() {
        this.centered = true;
        this.titleCentered = true;
        return this;
    }

    /** An icon beside the title, or above it with {@link #showIconOnTop()}. */
    public AlertDialogBuilder setIcon(@DrawableRes int icon) {
        this.iconRes = icon;
        return this;
    }

    /** The colour the title icon is drawn in. */
    public AlertDialogBuilder setIconTint(@ColorInt int color) {
        this.iconTint = color;
        return this;
    }

    public AlertDialogBuilder showIconOnTop() {
        this.iconOnTop = true;
        return this;
    }

    /** An image across the top of the card; shown with {@link #showHeaderImage()}. */
    public AlertDialogBuilder setHeaderImage(@DrawableRes int image) {
        this.headerImageRes = image;
        return this;
    }

    /** The header image's height as a fraction of the card width (0.5 = half as high as wide). */
    public AlertDialogBuilder setHeaderImageScale(float scale) {
        this.headerImageScale = scale;
        return this;
    }

    public AlertDialogBuilder showHeaderImage() {
        this.headerImageShown = true;
        return this;
    }

    /** A layout shown below the message. */
    public AlertDialogBuilder setCustomLayout(@LayoutRes int layout) {
        this.customLayout = layout;
        return this;
    }

    /** A view shown below the message. */
    public AlertDialogBuilder setCustomView(@Nullable View view) {
        this.customView = view;
        return this;
    }

    /** Puts the layout in the place of the dialog's view with that id (e.g. R.id.buttons). */
    public AlertDialogBuilder replaceView(@IdRes int viewId, @LayoutRes int layout) {
        replacedViews.add(new int[]{viewId, layout});
        return this;
    }

    /** Adds the view right below the dialog's view with that id (e.g. R.id.messageTextView). */
    public AlertDialogBuilder addViewBelow(@IdRes int viewId, @NonNull View view) {
        viewsBelow.add(new Object[]{viewId, view});
        return this;
    }

    public AlertDialogBuilder setCorners(@NonNull Corners corners) {
        this.corners = corners;
        return this;
    }

    public AlertDialogBuilder setButtonLayout(@NonNull ButtonLayout layout) {
        this.buttonLayout = layout;
        return this;
    }

    /** Dark card with light text, or the light card. */
    public AlertDialogBuilder setDarkMode(boolean dark) {
        this.darkMode = dark;
        return this;
    }

    /** The card colour; the text takes the colour that reads on it. */
    public AlertDialogBuilder setColor(@ColorInt int color) {
        this.backgroundColor = color;
        return this;
    }

    /** Where the dialog sits on the screen, e.g. Gravity.BOTTOM. */
    public AlertDialogBuilder setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public AlertDialogBuilder setFullWidth(boolean fullWidth) {
        this.fullWidth = fullWidth;
        return this;
    }

    /** The card width in dp (0: the system dialog width). */
    public AlertDialogBuilder setWidthDp(int widthDp) {
        this.widthDp = widthDp;
        return this;
    }

    /** How much the screen behind is dimmed, 0 (not at all) to 1. */
    public AlertDialogBuilder setDimAmount(float dimAmount) {
        this.dimAmount = dimAmount;
        return this;
    }

    /** How much the screen behind is dimmed: the same as {@link #setDimAmount}. */
    public AlertDialogBuilder setBackgroundAlpha(float alpha) {
        return setDimAmount(alpha);
    }

    /** The space in px between the card and the left and right screen edges. */
    public AlertDialogBuilder setMarginHorizontal(int px) {
        this.marginHorizontal = px;
        return this;
    }

    /** The least space in px between the card and the top and bottom screen edges. */
    public AlertDialogBuilder setMarginVertical(int px) {
        this.marginVertical = px;
        return this;
    }

    public AlertDialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    /** A positive button that only closes the dialog. */
    public AlertDialogBuilder setPositiveButton(@StringRes int text) {
        return setPositiveButton(text, null);
    }

    /** The positive button; the dialog closes after the listener. */
    public AlertDialogBuilder setPositiveButton(@StringRes int text, @Nullable DialogInterface.OnClickListener listener) {
        this.positiveText = context.getString(text);
        this.positiveListener = listener;
        return this;
    }

    /** Runs after the positive button's listener. */
    public AlertDialogBuilder setOnPositiveClick(@Nullable OnPositiveClick onPositiveClick) {
        this.onPositiveClick = onPositiveClick;
        return this;
    }

    public AlertDialogBuilder setPositiveButtonColor(@ColorInt int color) {
        this.positiveColor = color;
        return this;
    }

    /** Fills the positive button and outlines the negative one. */
    public AlertDialogBuilder highlightPositive() {
        this.positiveHighlighted = true;
        return this;
    }

    /** A negative button that only closes the dialog. */
    public AlertDialogBuilder setNegativeButton(@StringRes int text) {
        return setNegativeButton(text, null);
    }

    /** The negative button; the dialog closes after the listener. */
    public AlertDialogBuilder setNegativeButton(@StringRes int text, @Nullable DialogInterface.OnClickListener listener) {
        this.negativeText = context.getString(text);
        this.negativeListener = listener;
        return this;
    }

    /** A negative button that only closes the dialog. */
    public AlertDialogBuilder setNegativeButtonText(@StringRes int text) {
        return setNegativeButton(text);
    }

    public AlertDialogBuilder setNegativeButtonColor(@ColorInt int color) {
        this.negativeColor = color;
        return this;
    }

    public AlertDialogBuilder setNegativeButtonIcon(@DrawableRes int icon) {
        this.negativeIconRes = icon;
        return this;
    }

    public AlertDialogBuilder setOnDismissListener(@Nullable DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
        return this;
    }

    public AlertDialogBuilder setOnCancelListener(@Nullable DialogInterface.OnCancelListener listener) {
        this.cancelListener = listener;
        return this;
    }

    /** An analytics event sent when the dialog is shown. */
    public AlertDialogBuilder setAnalyticsEvent(@Nullable String event) {
        this.analyticsEvent = event;
        return this;
    }

    /**
     * Builds and shows the dialog. Returns null, showing nothing, while the activity is finishing
     * or its window is gone.
     */
    @Nullable
    public AlertDialog show() {
        Activity activity = findActivity(context);
        if (activity != null && (activity.isFinishing() || activity.isDestroyed())) {
            return null;
        }
        View content = LayoutInflater.from(context).inflate(R.layout.app_alert_dialog, null, false);
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(content)
                .setCancelable(cancelable)
                .create();
        bind(dialog, content);
        dialog.setOnDismissListener(d -> {
            forget(activity, d);
            if (dismissListener != null) {
                dismissListener.onDismiss(d);
            }
        });
        if (cancelListener != null) {
            dialog.setOnCancelListener(cancelListener);
        }
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
            return null;
        }
        layoutWindow(dialog.getWindow());
        remember(activity, dialog);
        if (analyticsEvent != null) {
            Analytics.event(context, analyticsEvent).send();
        }
        return dialog;
    }

    private void bind(AlertDialog dialog, View content) {
        int cardColor = backgroundColor != null ? backgroundColor
                : darkMode ? ThemeColors.getDarkBackgroundColor() : Color.WHITE;
        int textColor = ThemeColors.getContrastColor(cardColor);
        int accent = ThemeColors.getPrimaryColor();

        GradientDrawable card = new GradientDrawable();
        card.setColor(cardColor);
        if (corners == Corners.ALL_CORNERS) {
            card.setCornerRadius(DimensionUtils.dpToPx(context, 16));
        }
        content.setBackground(card);

        ImageView header = content.findViewById(R.id.alertHeaderImage);
        if (headerImageShown && headerImageRes != 0) {
            header.setImageResource(headerImageRes);
            header.setVisibility(View.VISIBLE);
            DimensionUtils.doOnLayout(content, () -> DimensionUtils.setHeight(header,
                    Math.round(content.getWidth() * headerImageScale)));
        }

        LinearLayout titleRow = content.findViewById(R.id.alertTitleRow);
        TextView titleView = content.findViewById(R.id.alertTitle);
        ImageView iconView = content.findViewById(R.id.alertIcon);
        if (titleHidden || title == null) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
            titleView.setTextColor(textColor);
            if (headline) {
                titleView.setTextSize(24);
            }
        }
        if (iconRes != 0) {
            iconView.setImageResource(iconRes);
            if (iconTint != null) {
                iconView.setColorFilter(iconTint);
            }
            iconView.setVisibility(View.VISIBLE);
            if (iconOnTop) {
                titleRow.setOrientation(LinearLayout.VERTICAL);
            }
        }
        if (titleCentered || iconOnTop) {
            titleRow.setGravity(Gravity.CENTER_HORIZONTAL);
            titleView.setGravity(Gravity.CENTER_HORIZONTAL);
        }
        if (titleRow.getChildAt(0).getVisibility() == View.GONE && titleView.getVisibility() == View.GONE) {
            titleRow.setVisibility(View.GONE);
        }

        TextView messageView = content.findViewById(R.id.messageTextView);
        if (message == null) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setText(message);
            messageView.setTextColor(ThemeColors.withAlpha(textColor, 0.8f));
            if (centered) {
                messageView.setGravity(Gravity.CENTER_HORIZONTAL);
            }
        }

        FrameLayout custom = content.findViewById(R.id.alertCustomContainer);
        if (customLayout != 0) {
            LayoutInflater.from(context).inflate(customLayout, custom, true);
        }
        if (customView != null) {
            if (customView.getParent() instanceof ViewGroup) {
                ((ViewGroup) customView.getParent()).removeView(customView);
            }
            custom.addView(customView);
        }
        if (custom.getChildCount() > 0) {
            custom.setVisibility(View.VISIBLE);
        }

        for (Object[] below : viewsBelow) {
            View anchor = content.findViewById((Integer) below[0]);
            View view = (View) below[1];
            if (anchor != null && anchor.getParent() instanceof ViewGroup) {
                ViewGroup parent = (ViewGroup) anchor.getParent();
                parent.addView(view, parent.indexOfChild(anchor) + 1);
            }
        }

        for (int[] replaced : replacedViews) {
            View old = content.findViewById(replaced[0]);
            if (old != null && old.getParent() instanceof ViewGroup) {
                ViewGroup parent = (ViewGroup) old.getParent();
                int index = parent.indexOfChild(old);
                parent.removeViewAt(index);
                View replacement = LayoutInflater.from(context).inflate(replaced[1], parent, false);
                parent.addView(replacement, index);
            }
        }

        LinearLayout buttons = content.findViewById(R.id.buttons);
        if (buttons != null) {
            buttons.setOrientation(buttonLayout == ButtonLayout.VERTICAL_BUTTONS
                    ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        }
        MaterialButton positive = content.findViewById(R.id.alertPositiveButton);
        MaterialButton negative = content.findViewById(R.id.alertNegativeButton);
        int positiveTint = positiveColor != null ? positiveColor : accent;
        int negativeTint = negativeColor != null ? negativeColor : accent;
        bindButton(dialog, positive, positiveText, positiveTint, positiveHighlighted, 0,
                DialogInterface.BUTTON_POSITIVE, positiveListener, true);
        bindButton(dialog, negative, negativeText, negativeTint, false, negativeIconRes,
                DialogInterface.BUTTON_NEGATIVE, negativeListener, false);
        if (buttons != null && positiveText == null && negativeText == null) {
            buttons.setVisibility(View.GONE);
        }
    }

    private void bindButton(AlertDialog dialog, @Nullable MaterialButton button, @Nullable CharSequence text,
                            int tint, boolean filled, int iconRes, int which,
                            @Nullable DialogInterface.OnClickListener listener, boolean positive) {
        if (button == null) {
            return;
        }
        if (text == null) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setText(text);
        if (filled) {
            button.setBackgroundTintList(ColorStateList.valueOf(tint));
            button.setTextColor(ThemeColors.getContrastColor(tint));
        } else {
            button.setBackgroundTintList(ColorStateList.valueOf(Color.TRANSPARENT));
            button.setTextColor(tint);
            if (positiveHighlighted) {
                button.setStrokeColor(ColorStateList.valueOf(tint));
                button.setStrokeWidth(DimensionUtils.dpToPx(context, 1));
            }
        }
        if (iconRes != 0) {
            button.setIcon(ContextCompat.getDrawable(context, iconRes));
            button.setIconTint(ColorStateList.valueOf(filled ? ThemeColors.getContrastColor(tint) : tint));
        }
        button.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(dialog, which);
            }
            if (positive && onPositiveClick != null) {
                onPositiveClick.onClick(dialog);
            }
            dialog.dismiss();
        });
    }

    private void layoutWindow(@Nullable Window window) {
        if (window == null) {
            return;
        }
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(gravity);
        if (dimAmount >= 0f) {
            window.setDimAmount(dimAmount);
        }
        if (fullWidth) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else if (widthDp > 0) {
            int max = context.getResources().getDisplayMetrics().widthPixels;
            window.setLayout(Math.min(max, DimensionUtils.dpToPx(context, widthDp)),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        } else if (marginHorizontal >= 0) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        if (marginHorizontal >= 0 || marginVertical >= 0) {
            int horizontal = Math.max(marginHorizontal, 0);
            int vertical = Math.max(marginVertical, 0);
            window.getDecorView().setPadding(horizontal, vertical, horizontal, vertical);
        }
    }

    private static void remember(@Nullable Activity activity, DialogInterface dialog) {
        if (activity == null) {
            return;
        }
        synchronized (shownDialogs) {
            Set<DialogInterface> dialogs = shownDialogs.get(activity);
            if (dialogs == null) {
                // Held weakly: a dialog left up when its activity is destroyed would hold the
                // activity, the map's key, for good.
                dialogs = Collections.newSetFromMap(new WeakHashMap<>());
                shownDialogs.put(activity, dialogs);
            }
            dialogs.add(dialog);
        }
    }

    private static void forget(@Nullable Activity activity, DialogInterface dialog) {
        if (activity == null) {
            return;
        }
        synchronized (shownDialogs) {
            Set<DialogInterface> dialogs = shownDialogs.get(activity);
            if (dialogs != null) {
                dialogs.remove(dialog);
            }
        }
    }

    @Nullable
    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
