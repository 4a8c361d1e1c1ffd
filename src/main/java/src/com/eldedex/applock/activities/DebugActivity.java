/*
 * Debug panel screen. The panel handler is called before and after the base onCreate. Then the
 * window theme is applied and four analytics-module switches in the panel layout are tinted.
 */
package com.eldedex.applock.activities;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import com.syvano.core.debugpanel.BGNDebugPanelActivityHandler;
import com.eldedex.applock.R;
import com.eldedex.applock.activities.abstracts.AppLockerBaseActivity;
import com.eldedex.applock.views.TintAwareSwitch;

import unnamed.ThemeColors;

public class DebugActivity extends AppLockerBaseActivity {
    public final BGNDebugPanelActivityHandler debugPanelHandler = new BGNDebugPanelActivityHandler(this);

    @Override
    public String getScreenName() {
        return "debug_screen";
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The pre-create hook runs before super.onCreate, and onCreate runs after it.
        debugPanelHandler.onPreCreate();
        super.onCreate(savedInstanceState);

        debugPanelHandler.onCreate();
        ThemeColors.applyWindowTheme(this);

        // These switch IDs are looked up in the layout the panel handler provides; the activity
        // sets no content view itself.
        TintAwareSwitch.applyTint((SwitchCompat) findViewById(R.id.com_valsalor_analyticsmodule_testAdsSwitch));
        TintAwareSwitch.applyTint((SwitchCompat) findViewById(R.id.com_valsalor_analyticsmodule_remoteConfigSwitch));
        TintAwareSwitch.applyTint((SwitchCompat) findViewById(R.id.com_valsalor_analyticsmodule_showAdsSwitch));
        TintAwareSwitch.applyTint((SwitchCompat) findViewById(R.id.com_valsalor_analyticsmodule_premiumSwitch));
    }
}
