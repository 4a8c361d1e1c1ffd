/*
 * Debug screen whose panel handler has to run its setup before and after the base onCreate, after
 * which the useOverlay, useIntegrity, useScam and enableSplash switches get their tint applied.
 */
package com.eldedex.applock.activities;

import android.os.Bundle;

import androidx.appcompat.widget.SwitchCompat;

import com.syvano.core.debugpanel.BGNDebugPanelActivityHandler;
import com.eldedex.applock.R;
import com.eldedex.applock.activities.abstracts.AppLockerBaseActivity;
import com.eldedex.applock.views.TintAwareSwitch;

public class DebugActivity extends AppLockerBaseActivity {
    /**
     * Built with this activity when the object is constructed, so it is ready before onCreate
     * calls it.
     */
    private final BGNDebugPanelActivityHandler debugPanelHandler = new BGNDebugPanelActivityHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        debugPanelHandler.beforeCreate();

        super.onCreate(savedInstanceState);

        debugPanelHandler.afterCreate();

        TintAwareSwitch.applyTint((SwitchCompat) findViewById(R.id.useOverlay));
        TintAwareSwitch.applyTint((SwitchCompat) findViewById(R.id.useIntegrity));
        TintAwareSwitch.applyTint((SwitchCompat) findViewById(R.id.useScam));
        TintAwareSwitch.applyTint((SwitchCompat) findViewById(R.id.enableSplash));
    }

    @Override
    public String getActivityName() {
        return "debug_screen";
    }
}
