/*
 * Hosts the debug panel: onCreate calls the handler's onPreCreate before super.onCreate and
 * setUpContent after it, the order setUpContent checks for.
 */
package com.valsalor.analyticsmodule.debugpanel;

import android.os.Bundle;

import com.valsalor.analyticsmodule.AnalyticsActivity;

public class BGNDefaultPanelActivity extends AnalyticsActivity {

    private final BGNDebugPanelActivityHandler debugPanelHandler = new BGNDebugPanelActivityHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        debugPanelHandler.onPreCreate();
        super.onCreate(savedInstanceState);
        debugPanelHandler.setUpContent();
    }
}
