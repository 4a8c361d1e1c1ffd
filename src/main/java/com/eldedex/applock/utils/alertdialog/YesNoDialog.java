/*
 * Shows a yes/no dialog built from `DialogOptions` that must be passed to `setOptions` before the
 * fragment is created; without options, `onCreate`, `setupDialog` and `onCreateDialog` each
 * dismiss at once. `onCreateDialog` builds a `YesNoLayoutView` from the options and wraps it in an
 * `AlertDialog`. `applyWindowLayout` sizes and positions the window from `setupDialog` (or on
 * first show) and again in `onStart`. Every dismiss route ends in `dismissInternal`, and the
 * teardown callbacks release the layout view.
 */
package com.eldedex.applock.utils.alertdialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.eldedex.applock.R;

import unnamed.BaseDialogFragment;
import unnamed.CommonUtils;
import unnamed.DimensionUtils;
import unnamed.FragmentLifecycleCallback;
import unnamed.OptionalValue;
import unnamed.ValuePair;

public class YesNoDialog extends BaseDialogFragment {

    /**
     * Set once the pre-draw width listener is registered so later layout passes don't add another;
     * nothing here resets it.
     */
    public boolean sizeApplied = false;

    /**
     * Created in `onCreateDialog` and set to null after cleanup during teardown, so each use
     * checks for null.
     */
    public YesNoLayoutView layoutView;
    /**
     * Not restored by this class after recreation, so every lifecycle path guards against null.
     */
    public DialogConfig.DialogOptions options;

    public YesNoDialog() {
        // The callback built here sends `options.eventName` with any `eventParams`, only when the
        // name is non-empty, `eventCondition` is null or its `create()` returns true, and an
        // activity is attached.
        new FragmentLifecycleCallback(this) {
            @Override
            public void onTriggered() {
                // Send the configured analytics event, if any
                if (options != null && !TextUtils.isEmpty(options.eventName)
                        && (options.eventCondition == null || options.eventCondition.create())) {
                    if (YesNoDialog.this.getActivity() != null) {
                        com.syvano.analytics.a.h eventBuilder = com.syvano.analytics.a.D0(YesNoDialog.this.getActivity(), options.eventName);
                        if (options.eventParams != null && options.eventParams.length > 0) {
                            for (ValuePair<String, Object> param : options.eventParams) {
                                eventBuilder.f(param.getFirst(), param.getSecond());
                            }
                        }
                        eventBuilder.i();
                    }
                }
            }
        };
    }

    public void setOptions(DialogConfig.DialogOptions options) {
        this.options = options;
    }

    @Override
    public int getLayoutResource(Context context) {
        // No layout resource; content comes from the view built in `onCreateDialog`.
        return 0;
    }

    /**
     * Does nothing once the fragment has no activity, is not added, or is detached. Otherwise it
     * cleans up the layout view before dismissing. An `IllegalStateException` gets one more
     * state-loss dismiss, whose failures are swallowed.
     */
    public final void dismissInternal(boolean allowStateLoss) {
        try {
            if (getActivity() == null || !isAdded() || isDetached()) {
                return;
            }

            if (layoutView != null) {
                layoutView.cleanup();
            }

            if (allowStateLoss) {
                // Calls the `super` version directly; the overridden `dismissAllowingStateLoss`
                // would re-enter this method.
                super.dismissAllowingStateLoss();
            } else {
                // Not allowing state loss (caused by regular #dismiss())
                if (!isConfigChanging()) {
                    // The activity is not changing configuration,
                    // so we can dismiss as usual.
                    super.dismiss();
                } else {
                    // The activity is changing configuration,
                    // so dismiss allowing state loss.
                    super.dismissAllowingStateLoss();
                }
            }
        } catch (IllegalStateException ignored) {
            try {
                super.dismissAllowingStateLoss();
            } catch (Exception ignored2) {
            }
        }
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(@NonNull Dialog dialog, int style) {
        // Still calls `super` after dismissing, so the dialog is set up normally.
        if (options == null) {
            dismissAllowingStateLoss();
            super.setupDialog(dialog, style);
            return;
        }

        super.setupDialog(dialog, style);

        // If the window or view is not ready, layout waits for the first show, and the listener
        // removes itself so later shows skip it.
        if (dialog.getWindow() == null || getView() == null) {
            dialog.setOnShowListener(dialogInterface -> {
                applyWindowLayout(dialog.getWindow(), layoutView);
                dialog.setOnShowListener(null);
            });
            return;
        }

        applyWindowLayout(dialog.getWindow(), layoutView);
    }

    public final void applyWindowLayout(Window window, View dialogView) {
        // Needs window, options, content view and context all present.
        if (window == null || options == null || dialogView == null || getContext() == null) {
            return;
        }

        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // A gravity of 0 keeps the window's current gravity.
        if (options.gravity != 0 && getContext() != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.gravity = options.gravity;
            window.setAttributes(layoutParams);
        }

        // `options.maxWidth` is in dp.
        int maxWidth = DimensionUtils.dpToPx(requireContext(), options.maxWidth);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

        int screenWidth = displayMetrics.widthPixels;

        // Example: screen 1080 px, `maxWidth` 400 dp at density 2 gives 800 px, so `boundedWidth`
        // is 800.
        int boundedWidth = CommonUtils.clamp(screenWidth, 0, maxWidth);

        // Continuing the example: (1080 - 800) / 2 = 140 px per side; a narrower screen gives 0.
        int sideMargin = Math.round(Math.max((screenWidth - boundedWidth) / 2f, 0));

        // Null when the decor view is null or has no `bottomContainer`.
        View bottomContainer = OptionalValue.ofNullable(window.getDecorView()).map(e -> e.findViewById(R.id.bottomContainer)).orElse(null);

        // A full-width window spans the screen; `bottomContainer` is inset by `sideMargin` on each
        // side instead.
        if (options.fullWidth) {
            window.setLayout(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);

            if (bottomContainer != null) {
                DimensionUtils.setMarginStart(bottomContainer, sideMargin);
                DimensionUtils.setMarginEnd(bottomContainer, sideMargin);
            }
        } else if (!sizeApplied) {
            // Size the window once the decor view is about to be drawn.
            DimensionUtils.doOnPreDraw(window.getDecorView(), decorView -> {
                // Clamps the decor's actual width to `maxWidth` at pre-draw time, then forces a
                // new layout and redraw.
                int boundedDecorWidth = CommonUtils.clamp(decorView.getWidth(), 0, maxWidth);
                window.setLayout(boundedDecorWidth, ViewGroup.LayoutParams.WRAP_CONTENT);

                decorView.requestLayout();
                decorView.invalidate();
                return false;
            });
            sizeApplied = true;
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        if (options == null) {
            dismissAllowingStateLoss();
            return super.onCreateDialog(savedInstanceState);
        }

        // The same view is attached to the fragment and set on the `AlertDialog`.
        layoutView = YesNoLayoutFactory.createLayout(options);
        attachContentView(layoutView);

        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity())
                .setView(layoutView)
                .setCancelable(options.cancelable);
        final AlertDialog dialog = builder.create();
        // Outside touches never cancel, whatever `options.cancelable` says.
        dialog.setCanceledOnTouchOutside(false);

        // Only Back key-up is handled and always consumed, so a non-cancelable dialog stays open.
        dialog.setOnKeyListener((dialog1, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                if (options.cancelable) {
                    // Dismisses directly without going through `onCancel`, so `cancelListener` is
                    // not called for Back.
                    dismissInternal(true);
                }
                return true;
            }
            return false;
        });

        layoutView.setAlertDialog(dialog);
        setCancelable(options.cancelable);

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // No fragment view; content lives in the dialog.
        return null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reapplied on each start: full-width layout is redone every time, while `sizeApplied`
        // stops the pre-draw clamp from being registered again.
        if (options != null && getDialog() != null && getDialog().getWindow() != null) {
            applyWindowLayout(getDialog().getWindow(), layoutView);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        if (options == null) {
            dismissAllowingStateLoss();
            super.onCreate(savedInstanceState);
            return;
        }

        // Must run before `super.onCreate` so the style applies to the dialog it creates.
        if (options.fullWidth || options.noFrame) {
            setStyle(DialogFragment.STYLE_NO_FRAME, getTheme());
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);

        if (options != null && options.dismissListener != null) {
            // Runs after the fragment's own dismiss handling.
            options.dismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        // Cancel listener runs first, then the dialog is dismissed allowing state loss.
        if (options != null && options.cancelListener != null) {
            options.cancelListener.onCancel(dialog);
        }

        dismissInternal(true);
    }

    @Override
    public void dismiss() {
        dismissInternal(false);
    }

    @Override
    public void dismissAllowingStateLoss() {
        dismissInternal(true);
    }

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Clears the dismiss message before the view goes away.
            dialog.setDismissMessage(null);

            // Handle cleanup
            if (layoutView != null) {
                // Set to null after cleanup so `onDestroy` and `onDetach` don't clean up a second
                // time.
                layoutView.cleanup();
                layoutView = null;
            }
        }

        try {
            super.onDestroyView();
        } catch (IllegalStateException ignored) {}
    }

    @Override
    public void onDestroy() {
        try {
            // Cleans up here too, for when `onDestroyView` found no dialog and left `layoutView`
            // set.
            if (layoutView != null) {
                layoutView.cleanup();
                layoutView = null;
            }

            super.onDestroy();
        } catch (IllegalStateException ignored) {}
    }

    @Override
    public void onDetach() {
        try {
            // Last chance to release the layout view if neither earlier teardown did.
            if (layoutView != null) {
                layoutView.cleanup();
                layoutView = null;
            }

            super.onDetach();
        } catch (IllegalStateException ignored) {}
    }

    public boolean isConfigChanging() {
        // False when no activity is attached.
        return getActivity() != null && getActivity().isChangingConfigurations();
    }
}
