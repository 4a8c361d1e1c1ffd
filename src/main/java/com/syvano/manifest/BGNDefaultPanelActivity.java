/*
 * An activity whose only behaviour is running the debug panel handler's hooks immediately before
 * and after the base activity's onCreate.
 */
package com.syvano.manifest;

import android.os.Bundle;

import com.syvano.core.BGNBaseActivity;
import com.syvano.core.debugpanel.BGNDebugPanelActivityHandler;

/**
 * Default activity that hosts the debug panel through a {@link BGNDebugPanelActivityHandler}.
 */
public class BGNDefaultPanelActivity extends BGNBaseActivity {
    private final BGNDebugPanelActivityHandler debugPanelHandler;

    public BGNDefaultPanelActivity() {
        // The handler is given this activity at construction, before any lifecycle callback runs.
        this.debugPanelHandler = new BGNDebugPanelActivityHandler(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so its setup is in place before the base activity
        // initialises.
        debugPanelHandler.onPreCreate();
        super.onCreate(savedInstanceState);
        debugPanelHandler.onCreate();
    }
}
