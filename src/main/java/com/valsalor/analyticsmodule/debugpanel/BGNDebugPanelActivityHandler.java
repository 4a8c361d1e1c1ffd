/*
 * Drives a debug settings screen hosted by an AnalyticsActivity. onPreCreate records a screen
 * view, registers a destroy callback that logs a back-click event, and marks the handler ready.
 * setUpContent must run after it, or it throws IllegalStateException. setUpContent installs the
 * layout and picks a text color from the theme background. It binds four switches to DebugSettings
 * keys, shows the application's extra debug info and keeps it updated through a listener, and
 * manages a password prompt that an intent extra can hide or that is dismissed once the matching
 * text is typed.
 */
package com.valsalor.analyticsmodule.debugpanel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.text.Editable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.ColorUtils;

import com.valsalor.analyticsmodule.ActivityLifecycleCallbacks;
import com.valsalor.analyticsmodule.AnalyticsActivity;
import com.valsalor.analyticsmodule.AnalyticsTracker;
import com.valsalor.analyticsmodule.ChainedOptional;
import com.valsalor.analyticsmodule.LifecycleOwner;
import com.valsalor.analyticsmodule.R;
import com.valsalor.analyticsmodule.ScreenTracker;
import com.valsalor.analyticsmodule.StringDecoder;
import com.valsalor.analyticsmodule.ViewUtils;
import com.google.android.material.internal.TextWatcherAdapter;

import java.lang.ref.WeakReference;

public class BGNDebugPanelActivityHandler {
    // Encoded name of the intent extra that decides whether the password prompt is shown.
    public static final byte[] encodedKey = new byte[]{115, 104, 111, 119, 80, 97, 115, 115,
            119, 111, 114, 100};
    private final AnalyticsActivity activity;
    private View debugInfoContainer;
    private TextView debugInfoText;
    /**
     * Set only by onPreCreate; setUpContent checks it to enforce the call order.
     */
    private boolean preCreated = false;

    public BGNDebugPanelActivityHandler(AnalyticsActivity activity) {
        this.activity = activity;
    }

    /**
     * Shows the stored value, sends later changes to onSwitchToggled and makes the whole parent
     * row the tap target. The switch's parent must be a ViewGroup or the cast throws
     * ClassCastException. For a locked key the row is disabled, dimmed to half alpha and loses its
     * click listener.
     */
    private void setupSwitch(@NonNull CompoundButton switchView, String key) {
        switchView.setChecked(DebugSettings.isEnabled(key));
        switchView.setOnCheckedChangeListener((buttonView, isChecked) -> onSwitchToggled(key,
                buttonView, isChecked));
        ViewGroup parent = (ViewGroup) switchView.getParent();

        if (DebugSettings.isLocked(key)) {
            parent.setEnabled(false);
            parent.setClickable(false);
            parent.setFocusable(false);
            parent.setAlpha(0.5f);
            parent.setOnClickListener(null);
            switchView.setChecked(DebugSettings.isEnabled(key));
        } else {
            parent.setEnabled(true);
            parent.setClickable(true);
            parent.setFocusable(true);
            parent.setAlpha(1f);
            // A tap anywhere on an unlocked row toggles the switch, which fires the change
            // listener set above.
            parent.setOnClickListener(view -> switchView.toggle());
        }
    }

    /**
     * The event name is built from the key and the new state, so turning "test_ads" on logs
     * "Debug_screen_test_ads_switch_on". The new value is then persisted through the application.
     */
    private void onSwitchToggled(String key, CompoundButton view, boolean newValue) {
        AnalyticsTracker.newEvent(activity, "Debug_screen_" + key + "_switch_" + (newValue ? "on"
                : "off"))
                .log();
        DebugSettings.setEnabled(activity.getAnalyticsApplication(), key, newValue);
    }

    /**
     * Null or empty info sets the container to GONE so it takes no space. This runs both at setup
     * and from the application's listener, so debugInfoText and debugInfoContainer must already be
     * bound.
     */
    private void showDebugInfo(@Nullable String debugInfo) {
        DebugPanelLogger.log();
        if (!TextUtils.isEmpty(debugInfo)) {
            debugInfoText.setText(debugInfo);
            ViewUtils.setVisible(debugInfoContainer);
        } else {
            ViewUtils.setGone(debugInfoContainer);
        }
    }

    @SuppressLint("RestrictedApi")
    public void setUpContent() {
        if (!preCreated) {
            throw new IllegalStateException("onPreCreate must be called before onCreate in debug " +
                    "activity from BGNDebugPanelActivityHandler.");
        }
        DebugPanelLogger.log();
        activity.setContentLayout(R.layout.com_valsalor_analyticsmodule_debug_panel, false,
                R.id.com_valsalor_analyticsmodule_passwordViewContainer,
                R.id.com_valsalor_analyticsmodule_scrollView);

        TypedValue typedValue = new TypedValue();
        int bgColor;
        boolean useDarkTheme;
        // Reads the theme's colorBackground, following references. If the attribute can't be
        // resolved, a fixed near-white color is used instead.
        if (activity.getTheme().resolveAttribute(android.R.attr.colorBackground, typedValue,
                true)) {
            bgColor = typedValue.data;
        } else {
            bgColor = 0xFFFAFAFA;
        }
        double luminance = ColorUtils.calculateLuminance(bgColor);
        final int finalTextColor;
        // A luminance above 0.6 counts as a light background and gets dark gray text with
        // useDarkTheme true. For example, the fallback 0xFFFAFAFA has a luminance of about 0.95,
        // so it takes this branch.
        if (luminance > 0.6) {
            finalTextColor = 0xFF363636;
            useDarkTheme = true;
        } else {
            finalTextColor = 0xFFFFFFFF;
            useDarkTheme = false;
        }

        ViewUtils.setLightSystemBars(activity.getWindow().getDecorView(), useDarkTheme);
        // Walks every view under the decor view and recolors each TextView, overriding layout
        // colors. Switches and the EditText are TextView subclasses, so they are recolored too.
        ViewUtils.forEachView(activity.getWindow().getDecorView(), (view) -> {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(finalTextColor);
            }
        });
        // These must be bound before showDebugInfo runs below, because it dereferences both.
        debugInfoContainer = activity.findViewById(R.id.com_valsalor_analyticsmodule_extraDebugInfoContainer);
        debugInfoText = activity.findViewById(R.id.com_valsalor_analyticsmodule_extraDebugInfoTextView);
        if (activity.s() != null)
            activity.s().k();
        setupSwitch(activity.findViewById(R.id.com_valsalor_analyticsmodule_showAdsSwitch),
                "show_ads");
        setupSwitch(activity.findViewById(R.id.com_valsalor_analyticsmodule_testAdsSwitch),
                "test_ads");
        setupSwitch(activity.findViewById(R.id.com_valsalor_analyticsmodule_remoteConfigSwitch),
                "remote_config");
        setupSwitch(activity.findViewById(R.id.com_valsalor_analyticsmodule_fundingChoicesSwitch)
                , "funding_choices");

        showDebugInfo(activity.getAnalyticsApplication().getExtraDebugInfo());

        // Later updates from the application pass through showDebugInfo again, with the same show
        // or hide rule.
        activity.getAnalyticsApplication().addExtraDebugInfoListener(activity, this::showDebugInfo);
        EditText editText = activity.findViewById(R.id.com_valsalor_analyticsmodule_passwordEditText);
        View passwordViewContainer = activity.findViewById(R.id.com_valsalor_analyticsmodule_passwordViewContainer);
        // Both fallbacks are true, so a missing intent or a missing extra leaves the prompt
        // visible. Only an explicit false hides it and logs the hidden event.
        if (!ChainedOptional.of(activity.getIntent())
                .map((intent) -> intent.getBooleanExtra(StringDecoder.decode(encodedKey), true))
                .orElse(true)) {
            passwordViewContainer.setVisibility(View.GONE);
            AnalyticsTracker.newEvent(activity, "Debug_screen_password_hidden").log();
        }
        // The full text is compared after each edit. The passwordEntered flag makes the unlock run
        // at most once for this watcher, even if the text is typed again.
        editText.addTextChangedListener(new TextWatcherAdapter() {
            private boolean passwordEntered = false;

            @Override
            public void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);
                if ("kingburger".equals(editable.toString()) && !passwordEntered) {
                    passwordEntered = true;
                    final InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context
                            .INPUT_METHOD_SERVICE);

                    // If the input method reports RESULT_UNCHANGED_SHOWN, meaning the keyboard
                    // stayed up, the receiver issues a second hide request on the main looper.
                    WeakReference<ResultReceiver> resultReceiver = new WeakReference<>(new ResultReceiver(new Handler(Looper.getMainLooper())) {
                        @Override
                        protected void onReceiveResult(int resultCode, Bundle resultData) {
                            super.onReceiveResult(resultCode, resultData);
                            if (resultCode == InputMethodManager.RESULT_UNCHANGED_SHOWN) {
                                inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(),
                                        0);
                            }
                        }
                    });
                    // The first hide request passes the receiver so that the retry above can react
                    // to its result.
                    inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0,
                            resultReceiver.get());

                    ViewUtils.dismissView(passwordViewContainer);
                    AnalyticsTracker.newEvent(activity, "Debug_screen_password_entered").log();
                }
            }
        });
    }

    /**
     * Must run before setUpContent. BGNDefaultPanelActivity calls it before super.onCreate. The
     * destroy callback casts the owner to AnalyticsActivity and logs the back-click event against
     * its application.
     */
    public void onPreCreate() {
        ScreenTracker.trackView(activity, "Debug_screen_view");
        activity.addLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onDestroy(@NonNull LifecycleOwner owner) {
                trackBackClick((AnalyticsActivity) owner);
            }

            private void trackBackClick(AnalyticsActivity owner) {
                AnalyticsTracker.newEvent(owner.getAnalyticsApplication(), "Debug_screen_back_click").log();
            }
        });
        preCreated = true;
    }
}
