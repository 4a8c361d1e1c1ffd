/*
 * Builds a debug settings screen inside a BGNBaseActivity, in two calls that must come in order.
 * onPreCreate records the screen view, registers an analytics event for activity destruction and
 * sets preCreated. onCreate then sets the layout and picks a light or dark text color from the
 * theme background's luminance. It also adds the extra DebugSettings items and binds four switches
 * to DebugSettings flags, logging each toggle. It keeps an info text in sync with the activity's
 * debug panel state, and hides the password container once the typed text equals
 * DebugSettings.password.
 */
package com.syvano.core.debugpanel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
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
import androidx.core.graphics.ColorUtils;

import com.syvano.analytics.Analytics;
import com.syvano.core.BGNBaseActivity;
import com.syvano.core.LifecycleCallbacks;
import com.syvano.core.R;
import com.google.android.material.internal.TextWatcherAdapter;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.List;

import unnamed.CommonUtils;
import unnamed.DebugPanelItem;
import unnamed.DebugSettings;
import unnamed.DevAssert;
import unnamed.DimensionUtils;
import unnamed.OptionalValue;
import unnamed.UiThreadGuard;

public class BGNDebugPanelActivityHandler {
    public final BGNBaseActivity activity;
    public static final byte[] extraKeyBytes = {115, 104, 111, 119, 80, 97, 115, 115, 119, 111, 114, 100};
    public View infoContainer;
    public TextView infoText;

    public BGNDebugPanelActivityHandler(BGNBaseActivity activity) {
        this.activity = activity;
    }

    public static BGNBaseActivity getActivity(BGNDebugPanelActivityHandler handler) {
        return handler.activity;
    }

    /**
     * An empty or null tag changes nothing. The row's parent must be a ViewGroup; locking disables
     * it, makes it unclickable and unfocusable and sets its alpha to 0.5, and unlocking undoes
     * each step.
     */
    public static void setRowLocked(View row, String tag, boolean locked) {
        if (TextUtils.isEmpty(tag)) {
            return;
        }

        ViewGroup parent = (ViewGroup) row.getParent();

        if (locked) {
            parent.setEnabled(false);
            parent.setClickable(false);
            parent.setFocusable(false);
            parent.setAlpha(0.5f);
        } else {
            parent.setEnabled(true);
            parent.setClickable(true);
            parent.setFocusable(true);
            parent.setAlpha(1f);
        }
    }

    /**
     * For example, checking the switch bound to tag "test_ads" sends
     * "Debug_screen_test_ads_switch_on" and stores true through DebugSettings.setEnabled with the
     * activity's panel state.
     */
    public final void bindSwitch(CompoundButton buttonView, final String tag) {
        buttonView.setChecked(DebugSettings.isEnabled(tag));
        buttonView.setOnCheckedChangeListener((buttonView1, isChecked) -> {
            Analytics.event(activity, "Debug_screen_" + tag + "_switch_" + (isChecked ? "on" : "off")).send();

            // Save the new switch value.
            DebugSettings.setEnabled(activity.getDebugPanelState(), tag, isChecked);
        });

        // If the setting is locked, disable the cell.
        ViewGroup cellContainer = (ViewGroup) buttonView.getParent();
        setRowLocked(buttonView, tag, DebugSettings.isLocked(tag));

        // A locked row gets no click listener. An unlocked row toggles the switch when tapped,
        // which fires the same change listener.
        if (DebugSettings.isLocked(tag)) {
            cellContainer.setOnClickListener(null);
            buttonView.setChecked(DebugSettings.isEnabled(tag));
        } else {
            cellContainer.setOnClickListener(v -> buttonView.toggle());
        }
    }

    @SuppressLint("RestrictedApi")
    public void onCreate() {
        // Without onPreCreate, the assertion fails and the screen is left unbuilt.
        if (!preCreated) {
            DevAssert.fail("onPreCreate must be called before onCreate in debug activity from BGNDebugPanelActivityHandler.");
            return;
        }

        UiThreadGuard.verify();

        // Set layout
        activity.setContentViewWithInsetsAndViews(R.layout.com_syvano_core_debug_panel, false,
                R.id.com_valsalor_analyticsmodule_passwordViewContainer,
                R.id.com_valsalor_analyticsmodule_scrollView);

        // Find out if the panel should have light or dark colors.
        TypedValue colorTypedValue = new TypedValue();
        // Resolves the theme's colorBackground and uses a fixed fallback color when the theme does
        // not define it.
        Resources.Theme theme = activity.getTheme();

        // Fall back to a default background color if the theme does not define one.
        double average = ColorUtils.calculateLuminance(
                theme.resolveAttribute(android.R.attr.colorBackground, colorTypedValue, true)
                        ? colorTypedValue.data : -328966);
        // Luminance ranges from 0 to 1. A white background gives 1.0 and selects light mode, and a
        // black one gives 0.0 and selects dark mode.
        boolean lightMode = average > 0.6;

        // Set colors based on whether the obtained color is light or not.
        final int textColor = lightMode ? -13224394 : -1;

        DimensionUtils.setLightSystemBars(activity.getWindow().getDecorView(), lightMode);

        infoContainer = activity.findViewById(R.id.com_valsalor_analyticsmodule_extraDebugInfoContainer);
        infoText = activity.findViewById(R.id.com_valsalor_analyticsmodule_extraDebugInfoTextView);

        if (activity.getSupportActionBar() != null) activity.getSupportActionBar().hide();
        if (activity.getActionBar() != null) activity.getActionBar().hide();

        // Add additional cells.
        List<DebugPanelItem> debugCells = DebugSettings.extraItems;
        // Each extra item adds its own views to mainContainer and receives the shared debug
        // preferences.
        if (debugCells.size() > 0) {
            ViewGroup mainContainer = activity.findViewById(R.id.mainContainer);
            SharedPreferences debugPrefs = activity.getSharedPreferences("com.example.analyticsmodule.debug_preferences", Context.MODE_PRIVATE);
            CommonUtils.forEach(debugCells, (cell) ->
                    cell.addTo(mainContainer, debugPrefs));

        }

        // Everything is set up, try set the implicit text's color.
        DimensionUtils.forEachView(activity.getWindow().getDecorView(), view -> {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(textColor);
            }
        });

        bindSwitch((CompoundButton) activity.findViewById(R.id.com_valsalor_analyticsmodule_showAdsSwitch), "show_ads");
        bindSwitch((CompoundButton) activity.findViewById(R.id.com_valsalor_analyticsmodule_testAdsSwitch), "test_ads");
        bindSwitch((CompoundButton) activity.findViewById(R.id.com_valsalor_analyticsmodule_remoteConfigSwitch), "remote_config");
        bindSwitch((CompoundButton) activity.findViewById(R.id.com_valsalor_analyticsmodule_premiumSwitch), "premium");

        // Shows the current info at once, then updates it whenever the observed value changes,
        // with the activity passed as the observer's owner.
        updateExtraInfo(activity.getDebugPanelState().getExtraInfo());
        activity.getDebugPanelState().observeExtraInfo(activity,
                this::updateExtraInfo);

        EditText password = activity.findViewById(R.id.com_valsalor_analyticsmodule_passwordEditText);

        final View passwordContainer = activity.findViewById(R.id.com_valsalor_analyticsmodule_passwordViewContainer);
        final Boolean requirePassword = OptionalValue.of(activity.getIntent()).
                map((i) -> true) // the extra's name is hidden in extraKeyBytes and is not decoded: the password is always asked
                .orElse(true);
        if (!requirePassword) {
            passwordContainer.setVisibility(View.GONE);
            Analytics.event(activity, "Debug_screen_password_hidden").send();
        }

        // The full text is compared on every edit. passwordEntered makes the reveal happen only on
        // the first match, and later edits never show the container again.
        password.addTextChangedListener(new TextWatcherAdapter() {
            public boolean passwordEntered = false;

            @Override
            public void afterTextChanged(@NonNull Editable s) {
                super.afterTextChanged(s);

                // If the password was correct, reveal the debug settings
                boolean result = DebugSettings.password.equals(s.toString());
                if (result && !this.passwordEntered) {
                    this.passwordEntered = true;
                    final InputMethodManager inputMethodManager = (InputMethodManager) getActivity(BGNDebugPanelActivityHandler.this).getSystemService(Context.INPUT_METHOD_SERVICE);

                    // The receiver runs on the main looper. If the keyboard reports it is still
                    // shown, hiding is requested once more, this time without a receiver.
                    final Reference<ResultReceiver> resultReceiver = new WeakReference<>(new ResultReceiver(new Handler(Looper.getMainLooper())) {
                        @Override
                        public void onReceiveResult(int resultCode, Bundle resultData) {
                            super.onReceiveResult(resultCode, resultData);
                            if (resultCode == InputMethodManager.RESULT_UNCHANGED_SHOWN) {
                                // Keyboard is still shown, try hiding it again.
                                inputMethodManager.hideSoftInputFromWindow(password.getWindowToken(), 0);
                            }
                        }
                    });

                    inputMethodManager.hideSoftInputFromWindow(password.getWindowToken(), 0, resultReceiver.get());
                    // The container is hidden with an animation and the unlock is logged as an
                    // analytics event.
                    DimensionUtils.hideAnimated(passwordContainer);
                    Analytics.event(getActivity(BGNDebugPanelActivityHandler.this), "Debug_screen_password_entered").send();
                }
            }
        });
    }

    // Must be called before onCreate().
    public void onPreCreate() {
        Analytics.screenView(activity, "Debug_screen_view", false);

        // Logs the back-click event when the activity is destroyed.
        activity.addLifecycleCallbacks(new LifecycleCallbacks<BGNBaseActivity>() {
            @Override
            public void onDestroy(@NonNull BGNBaseActivity activity) {
                Analytics.event(activity, "Debug_screen_back_click").send();
            }
        });

        // Set last, after the callback is registered. onCreate checks this flag before building
        // anything.
        preCreated = true;
    }

    public boolean preCreated = false;

    /**
     * Must run on the UI thread after onCreate has found infoText and infoContainer. Empty or null
     * text hides the container; any other text is shown in it.
     */
    public final void updateExtraInfo(String text) {
        UiThreadGuard.verify();
        if (!TextUtils.isEmpty(text)) {
            infoText.setText(text);
            DimensionUtils.show(infoContainer);
        } else {
            DimensionUtils.hide(infoContainer);
        }
    }
}
