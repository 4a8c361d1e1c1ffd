/*
 * Rate-prompt dialog fragment. It logs a view when constructed, binds and colors its views in
 * onViewCreated, and wires a like button that opens the store page, a no button, taps on the root
 * view and cancellation. Every exit goes through dismissWithAction, which runs an action, notifies
 * the optional RateDialogListener and dismisses. That method does nothing before the views are
 * bound or after a cancel. Color choices, the theme flag and animation progress are saved in
 * onSaveInstanceState and restored in onViewCreated before binding. When the host activity
 * declares that it handles orientation changes, onConfigurationChanged reacts to a new
 * orientation.
 */
package com.valsalor.analyticsmodule.rate;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.valsalor.analyticsmodule.AnalyticsTracker;
import com.valsalor.analyticsmodule.BaseDialogFragment;
import com.valsalor.analyticsmodule.ChainedOptional;
import com.valsalor.analyticsmodule.DeviceFlags;
import com.valsalor.analyticsmodule.FragmentTracker;
import com.valsalor.analyticsmodule.R;
import com.valsalor.analyticsmodule.ToastCompat.ToastMaker;
import com.valsalor.analyticsmodule.ViewUtils;
import com.google.android.material.button.MaterialButton;

public class BGNRateDialog extends BaseDialogFragment {

    private View dialogView;
    private MaterialButton likeButton;
    private MaterialButton noButton;
    private LottieAnimationView likeAnimation;
    private LottieAnimationView loopAnimation;
    private RateDialogListener listener;
    /**
     * Set by onCancel after its own dismissWithAction call, so every later dismiss attempt returns
     * early.
     */
    private boolean cancelled = false;
    /**
     * Set when the first animation finishes, and carried across state save and restore.
     */
    private boolean firstAnimationEnded = false;
    private boolean handlesConfigChanges = false;
    /**
     * For each color field below, 0 means no custom color and the code falls back to a default.
     */
    private int buttonColor = 0;
    private int buttonTextColor = 0;
    private int noButtonColor = 0;
    private int noButtonTextColor = 0;
    private int backgroundColor = 0;
    /**
     * The last orientation seen by onConfigurationChanged. It starts at 0, which matches neither
     * portrait (1) nor landscape (2), so the first qualifying change always counts as new.
     */
    private int orientation = 0;
    private int accentColor = 0;
    /**
     * May come from saved state, and bindViews ORs the resource flag into it, so once true it
     * stays true.
     */
    private boolean darkTheme = false;


    /**
     * Logs the view event each time an instance is constructed, including instances the system
     * re-creates.
     */
    public BGNRateDialog() {
        FragmentTracker.trackView(this, "RateDialog_view");
    }

    private void setupListeners() {
        // A tap on the root view is treated as an outside touch: it notifies the listener, logs an
        // event and dismisses.
        dialogView.setOnClickListener((view) -> dismissWithAction(() -> {
            if (listener != null) listener.onOutsideTouch();
            AnalyticsTracker.newEvent(view.getContext(), "RateDialog_Outside_Touch").log();
        }));
        likeAnimation.g(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The animation can end after the fragment is detached. In that case no views
                // change and firstAnimationEnded stays false.
                if (isAdded()) {
                    ViewUtils.setVisible(loopAnimation);
                    ViewUtils.setGone(likeAnimation);
                    // Loads the exit animation into the now-hidden like view after the swap to the
                    // loop view.
                    if (likeAnimation != null)
                        likeAnimation.setAnimation(R.raw.rating_screen_exit);
                    if (loopAnimation != null) {
                        loopAnimation.s();
                    }
                    firstAnimationEnded = true;
                }
            }
        });
        likeButton.setOnClickListener(this::onLikeButtonClick);
        noButton.setOnClickListener(this::onNoButtonClick);
    }

    /**
     * Picks the background color in priority order: an explicit backgroundColor, then dark gray
     * 0xFF424242 in dark theme, then white. White leaves the drawable untouched. backgroundColor
     * is always nonzero afterwards, because the no button's color and text color depend on it.
     */
    private void bindViews(View view) {
        dialogView = view;
        // A false resource flag means a dark background.
        darkTheme |= !view.getContext().getResources().getBoolean(R.bool.analyticsmodule_useLightBackground);
        Drawable bg = ContextCompat.getDrawable(view.getContext(),
                R.drawable.com_valsalor_analyticsmodule_alert_dialog_background);
        boolean setDialogBackground = false;

        if (bg != null) {
            if (backgroundColor != 0) {
                bg.setColorFilter(new PorterDuffColorFilter(backgroundColor, PorterDuff.Mode.SRC_IN));
                setDialogBackground = true;
            } else if (darkTheme) {
                bg.setColorFilter(new PorterDuffColorFilter(0xFF424242,
                        PorterDuff.Mode.SRC_IN));
                backgroundColor = 0xFF424242;
                setDialogBackground = true;
            } else {
                backgroundColor = Color.WHITE;
            }

            // The tinted drawable goes on the first child of the root view, so the root must be a
            // ViewGroup.
            if (setDialogBackground) {
                ((ViewGroup) view).getChildAt(0).setBackground(bg);
            }
        }

        likeAnimation = view.findViewById(R.id.com_valsalor_analyticsmodule_rateus_animationview_startstop);
        loopAnimation = view.findViewById(R.id.com_valsalor_analyticsmodule_rateus_animationview_loop);
        likeButton = view.findViewById(R.id.com_valsalor_analyticsmodule_rateus_like_it_button);
        noButton = view.findViewById(R.id.com_valsalor_analyticsmodule_rateus_no_button);

        @Nullable String app_name = null;
        // Any failure while loading the app label is ignored. A null or empty label keeps the
        // layout's default question text.
        try {
            app_name = view.getContext().getApplicationInfo()
                    .loadLabel(view.getContext().getPackageManager()).toString();
        } catch (Exception ignored) {
        }

        if (!TextUtils.isEmpty(app_name)) {
            TextView questionText = view.findViewById(R.id.com_valsalor_analyticsmodule_questionTextView);
            questionText.setText(getString(R.string.com_valsalor_analyticsmodule_did_you_like_our_app_formatted, app_name));
            if (darkTheme) {
                questionText.setTextColor(0xFFFFFFFF);
            }
        }

        // The like button's elevation is captured so a custom-colored no button matches it.
        // Without a custom color, the no button is flat and uses the dialog background color.
        float noBtnElevation = 0;
        if (DeviceFlags.isLollipopOrAbove) {
            noBtnElevation = likeButton.getElevation();
        }

        if (buttonColor != 0) {
            likeButton.setBackgroundColor(buttonColor);
        }
        if (buttonTextColor != 0) {
            likeButton.setTextColor(buttonTextColor);
            for (Drawable drawable : likeButton.getCompoundDrawables()) {
                if (drawable != null)
                    drawable.setColorFilter(buttonTextColor, PorterDuff.Mode.SRC_ATOP);
            }
        }
        if (noButtonColor != 0) {
            noButton.setBackgroundColor(noButtonColor);
            if (DeviceFlags.isLollipopOrAbove) {
                noButton.setElevation(noBtnElevation);
            }
        } else {
            noButton.setBackgroundColor(backgroundColor);
            if (DeviceFlags.isLollipopOrAbove) {
                noButton.setElevation(0f);
            }
        }

        int noBtnTextColor;
        if (noButtonTextColor == 0) {
            // Example: a white background (255 per channel) gives 255, which is 160 or more, so
            // the text is black. A 0xFF424242 background gives 66, so the text is white.
            int lum = luminance(backgroundColor);
            if (lum < 160) {
                noBtnTextColor = 0xFFFFFFFF;
            } else {
                noBtnTextColor = 0xFF000000;
            }
        } else {
            noBtnTextColor = noButtonTextColor;
        }

        noButton.setTextColor(noBtnTextColor);
        for (Drawable drawable : noButton.getCompoundDrawables()) {
            if (drawable != null)
                drawable.setColorFilter(noBtnTextColor, PorterDuff.Mode.SRC_ATOP);
        }


        // The ripple is translucent white on dark backgrounds and translucent black on light ones.
        final ColorStateList rippleColor =
                darkTheme ? ColorStateList.valueOf(0x40FFFFFF) : ColorStateList.valueOf(0x20000000);
        likeButton.setRippleColor(rippleColor);
        noButton.setRippleColor(rippleColor);

    }

    /**
     * Calls onLikeClicked before any attempt. It tries the market URI first and falls back to the
     * web store URL if no activity handles it. If both fail, it shows a toast and calls
     * onStoreNotFound. It runs inside dismissWithAction before dismiss(), so isAdded is still true
     * here.
     */
    private void openStore(View view) {
        if (!isAdded() || view.getContext() == null) return;
        if (listener != null) {
            listener.onLikeClicked();
        }
        Uri uri = Uri.parse("market://details?id=" + view.getContext().getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(goToMarket);
            if (listener != null) {
                listener.onStoreOpened();
            }
            AnalyticsTracker.newEvent(view.getContext(), "RateDialog_LikeIt_click").log();
        } catch (ActivityNotFoundException e) {
            try {
                startActivity(
                        new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(
                                        "http://play.google.com/store/apps/details?id=" +
                                                view.getContext().getPackageName()
                                )
                        ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                );
                if (listener != null) {
                    listener.onStoreOpened();
                }
                AnalyticsTracker.newEvent(view.getContext(), "RateDialog_LikeIt_click").log();
            } catch (ActivityNotFoundException e1) {
                ToastMaker.makeText(view.getContext(),
                        "No default browser found in your phone.",
                        Toast.LENGTH_SHORT)
                        .show();
                if (listener != null) {
                    listener.onStoreNotFound();
                }
            }
        }
    }

    private void onLikeButtonClick(@NonNull View button) {
        // The store opens inside dismissWithAction, so a click before the views are bound or after
        // a cancel does nothing.
        dismissWithAction(() -> openStore(button));
    }

    private void onNoButtonClick(@NonNull View button) {
        if (isAdded())
            dismissWithAction(() -> {
                if (listener != null)
                    listener.onNoClicked();
                AnalyticsTracker.newEvent(button.getContext(), "RateDialog_No_click").log();
            });
    }

    /**
     * Reached only through onCancel's dismissWithAction, so it runs before cancelled is set. The
     * back-press event is logged only while a host activity is present.
     */
    private void handleCancel(DialogInterface dialog) {
        if (listener != null) listener.onCancelled();
        if (getLifecycleActivity() != null) {
            AnalyticsTracker.newEvent(getLifecycleActivity(), "RateDialog_Back_press").log();
        }
        super.onCancel(dialog);
    }

    /**
     * The order is action, then onDismiss, then dismiss(), so listeners see the specific callback
     * before the generic one. The likeAnimation null check blocks calls made before bindViews.
     */
    private void dismissWithAction(@Nullable Runnable runnable) {
        if (!isAdded() || likeAnimation == null || cancelled) return;
        if (runnable != null)
            runnable.run();
        if (listener != null)
            listener.onDismiss();
        dismiss();
    }


    /**
     * Weighted sum of the 0 to 255 channels, with green weighted most, giving a brightness between
     * 0 and 255.
     */
    private int luminance(int color) {
        float red = Color.red(color);
        float blue = Color.blue(color);
        float green = Color.green(color);

        return (int) (0.2126 * red + 0.7152 * green + 0.0722 * blue);
    }

    /**
     * Returns this for chaining. onDestroyView clears the listener, so it must be set again for a
     * recreated view.
     */
    public BGNRateDialog withListener(RateDialogListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    protected int getLayoutResource(@NonNull Context context) {
        return R.layout.com_valsalor_analyticsmodule_rate_dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reads the host activity's manifest configChanges. If the lookup fails,
        // handlesConfigChanges stays false and orientation changes are ignored.
        try {
            ActivityInfo activityInfo = getLifecycleActivity().getPackageManager()
                    .getActivityInfo(getLifecycleActivity().getComponentName(), 0);
            handlesConfigChanges = (activityInfo.configChanges & ActivityInfo.CONFIG_ORIENTATION) != 0;
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        // cancelled is set only after this call, so the cancel's own dismissWithAction passes the
        // guard and runs handleCancel.
        dismissWithAction(() -> handleCancel(dialog));
        cancelled = true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Acts only when the host declares it handles orientation changes, the orientation
        // actually changed and the fragment is attached.
        if (handlesConfigChanges && newConfig.orientation != orientation && isAdded()) {
            // Rebuild the dialog for the new orientation.
            orientation = newConfig.orientation;
            getParentFragmentManager().i()
                    .m(this)
                    .h(this)
                    .i();
        }
    }

    @Nullable
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // An explicit transition animation takes precedence. Otherwise the fragment fades in on
        // enter and fades out on exit.
        if (nextAnim != 0) {
            return AnimationUtils.loadAnimation(getContext(), nextAnim);
        }

        if (enter) {
            return AnimationUtils.loadAnimation(getContext(),
                    R.anim.com_valsalor_analyticsmodule_fade_in);
        }
        return AnimationUtils.loadAnimation(getContext(), R.anim.com_valsalor_analyticsmodule_fade_out);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        TypedValue themeAttr = new TypedValue();
        // If the context's theme lacks colorPrimaryVariant, inflation uses a Material Components
        // dialog theme so the layout's MaterialButtons can inflate.
        if (!inflater.getContext().getTheme().resolveAttribute(R.attr.colorPrimaryVariant,
                themeAttr,
                true)) {
            inflater = inflater.cloneInContext(new ContextThemeWrapper(inflater.getContext(),
                    R.style.Theme_MaterialComponents_Dialog_Alert));
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Drops the listener so no callbacks reach it after the view is gone.
        listener = null;
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read in onViewCreated.
        outState.putInt("buttonColor", buttonColor);
        outState.putInt("buttonTextColor", buttonTextColor);
        outState.putInt("noButtonColor", noButtonColor);
        outState.putInt("noButtonTextColor", noButtonTextColor);
        outState.putInt("backgroundColor", backgroundColor);
        outState.putBoolean("firstAnimationEnded", firstAnimationEnded);
        outState.putBoolean("darkTheme", darkTheme);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // State is restored before bindViews because bindViews reads these colors. A restored
        // nonzero backgroundColor takes the explicit-color branch there.
        if (savedInstanceState != null) {
            firstAnimationEnded = savedInstanceState.getBoolean("firstAnimationEnded", false);
            buttonColor = savedInstanceState.getInt("buttonColor", 0);
            buttonTextColor = savedInstanceState.getInt("buttonTextColor", 0);
            noButtonColor = savedInstanceState.getInt("noButtonColor", 0);
            noButtonTextColor = savedInstanceState.getInt("noButtonTextColor", 0);
            backgroundColor = savedInstanceState.getInt("backgroundColor", 0);
            darkTheme = savedInstanceState.getBoolean("darkTheme", darkTheme);
        }
        bindViews(view);
        setupListeners();
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS exists only from Lollipop on. The step is skipped if
        // the dialog or its window is null.
        if (DeviceFlags.isLollipopOrAbove) {
            ChainedOptional.of(getDialog())
                    .map(Dialog::getWindow)
                    .ifPresent(win -> win.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS));
        }
    }
}
