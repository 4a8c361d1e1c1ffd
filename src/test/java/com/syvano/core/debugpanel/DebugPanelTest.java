package com.syvano.core.debugpanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.eldedex.applock.R;
import com.eldedex.applock.Screens;
import com.syvano.core.debugpanel.items.BGNSwitchDebugItem;
import com.syvano.manifest.BGNDefaultPanelActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.DebugSettings;
import unnamed.PurchasesManager;

/**
 * The debug panel as the app opens it (seven taps on the about logo send DebugPanelConfig's action)
 * and the debug-only purchase toggles of BGNBroadcastProcessor, in this release (not debuggable) build.
 */
@RunWith(RobolectricTestRunner.class)
public class DebugPanelTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        DebugSettings.password = "panel-test-password";
    }

    @After
    public void tearDown() {
        DebugSettings.extraItems.clear();
    }

    private Activity openPanel() {
        Intent open = new Intent(DebugPanelConfig.ACTION_DEBUG_PANEL).setPackage(app.getPackageName());
        android.content.pm.ResolveInfo info = app.getPackageManager().resolveActivity(open, 0);
        assertNotNull("the manifest declares the panel for DebugPanelConfig's action", info);
        return Screens.start(open.setClassName(info.activityInfo.packageName, info.activityInfo.name));
    }

    private static boolean shown(View view) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getVisibility() != View.VISIBLE) return false;
        }
        return true;
    }

    @Test
    public void thePanelOpensBehindItsPasswordAndStoresTheFreeSwitches() {
        Activity panel = openPanel();
        assertEquals(BGNDefaultPanelActivity.class, panel.getClass());
        View passwordBox = panel.findViewById(R.id.com_valsalor_analyticsmodule_passwordViewContainer);
        EditText password = panel.findViewById(R.id.com_valsalor_analyticsmodule_passwordEditText);
        assertTrue(shown(passwordBox));

        password.setText("wrong");
        Screens.idle();
        assertTrue(shown(passwordBox));
        password.setText(DebugSettings.password);
        Screens.idle();
        assertFalse(shown(passwordBox));

        CompoundButton testAds = panel.findViewById(R.id.com_valsalor_analyticsmodule_testAdsSwitch);
        assertFalse(testAds.isChecked());
        ((View) testAds.getParent()).performClick();
        assertTrue(testAds.isChecked());
        assertTrue(app.getSharedPreferences(DebugSettings.PREFERENCES, Context.MODE_PRIVATE).getBoolean("test_ads", false));
        TextView info = panel.findViewById(R.id.com_valsalor_analyticsmodule_extraDebugInfoTextView);
        assertTrue(info.getText().toString().contains("Billing:"));
    }

    @Test
    public void thePurchaseSwitchesAreLockedOutsideADebugBuild() {
        Activity panel = openPanel();
        ((EditText) panel.findViewById(R.id.com_valsalor_analyticsmodule_passwordEditText)).setText(DebugSettings.password);
        Screens.idle();

        for (int id : new int[]{R.id.com_valsalor_analyticsmodule_premiumSwitch, R.id.com_valsalor_analyticsmodule_showAdsSwitch}) {
            CompoundButton toggle = panel.findViewById(id);
            ViewGroup row = (ViewGroup) toggle.getParent();
            assertFalse(row.isEnabled());
            boolean before = toggle.isChecked();
            row.performClick();
            toggle.toggle();
            assertEquals(before, DebugSettings.isEnabled(id == R.id.com_valsalor_analyticsmodule_premiumSwitch ? "premium" : "show_ads"));
        }
        assertFalse(DebugSettings.isEnabled("premium"));
        assertFalse(PurchasesManager.isSubscribed());
    }

    @Test
    public void extraRowsJoinThePanelAndKeepTheirValues() {
        List<Boolean> heard = new ArrayList<>();
        DebugSettings.addItem(new BGNSwitchDebugItem("verbose_logs", heard::add));
        Activity panel = openPanel();

        View row = panel.findViewById(R.id.com_syvano_core_debug_item_container);
        assertNotNull(row);
        assertEquals("verbose_logs", ((TextView) row.findViewById(R.id.com_syvano_core_debug_item_text)).getText().toString());
        row.performClick();
        assertEquals(1, heard.size());
        assertTrue(heard.get(0));
        assertTrue(app.getSharedPreferences(DebugSettings.PREFERENCES, Context.MODE_PRIVATE).getBoolean("verbose_logs", false));
    }

    @Test
    public void aReleaseBuildIgnoresThePremiumTogglesAndRemovesTheirFiles() throws Exception {
        File premium = new File(app.getFilesDir(), "activatepurchasesforbgnapps");
        File ignore = new File(app.getFilesDir(), "ignorepurchases");
        assertTrue(premium.createNewFile());
        assertTrue(ignore.createNewFile());

        Intent manualPremiumOn = new Intent().setClassName(app, "com.syvano.manifest.BGNBroadcastProcessor")
                .setData(Uri.parse("debug://246362253"));
        app.sendBroadcast(manualPremiumOn);
        Screens.waitFor(() -> !premium.exists() && !ignore.exists());

        assertFalse(premium.exists());
        assertFalse(ignore.exists());
        assertFalse(PurchasesManager.manualPremium);
        assertFalse(PurchasesManager.isSubscribed());
    }
}
