package com.eldedex.applock.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentActivity;

import com.eldedex.applock.R;
import com.eldedex.applock.Screens;
import com.eldedex.applock.engine.lock.engine3.LockService;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;

import tf.AppsFragment;
import tf.BrowserFragment;
import unnamed.AppSettings;

import static com.eldedex.applock.fragments.SettingsScreensTest.tap;

/** The main screen as the self-lock opens it: its tabs, the app list, the drawer and the master lock switch. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void installApp(String packageName, String label) {
        ApplicationInfo appInfo = new ApplicationInfo();
        appInfo.packageName = packageName;
        appInfo.nonLocalizedLabel = label;
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = packageName;
        activity.name = packageName + ".Main";
        activity.applicationInfo = appInfo;
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = activity;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info);
    }

    /** Usage access and drawing over other apps, which the lock needs. */
    private void grantLockPermissions() {
        shadowOf(app).grantPermissions(Manifest.permission.PACKAGE_USAGE_STATS);
        ShadowSettings.setCanDrawOverlays(true);
    }

    private static void selectTab(Activity main, int index) {
        TabLayout tabs = main.findViewById(R.id.tabs);
        tabs.getTabAt(index).select();
        Screens.idle();
    }

    private static List<String> texts(Activity main) {
        View root = main.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 6000);
        Screens.idle();
        return Screens.visibleTexts(main);
    }

    @Test
    public void eachTabShowsWhatItsLabelSays() {
        installApp("com.example.zebra", "Zebra");
        Activity main = Screens.openMainScreen();
        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals("DEFENDER", tabs.getTabAt(0).getText().toString());
        assertTrue(texts(main).contains(main.getString(R.string.lock_type_title)));

        selectTab(main, 1);
        assertEquals("BROWSER", tabs.getTabAt(1).getText().toString());
        EditText address = main.findViewById(R.id.browserAddressEditText);
        address.setText("example.com");
        address.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_GO);
        ShadowWebView web = shadowOf((android.webkit.WebView) main.findViewById(R.id.browserWebView));
        assertEquals("https://example.com", web.getLastLoadedUrl());
        assertTrue(((BaseMainActivity) main).hasTabFragment());

        selectTab(main, 2);
        assertEquals("TOOLS", tabs.getTabAt(2).getText().toString());
        assertTrue(texts(main).contains(main.getString(R.string.intruder_selfie)));

        selectTab(main, 3);
        assertEquals("APPS", tabs.getTabAt(3).getText().toString());
        Screens.waitFor(() -> texts(main).contains("Zebra"));
        assertTrue(texts(main).contains("Zebra"));
    }

    @Test
    public void anAppLockedFromTheListStaysLockedAfterTheScreenIsOpenedAgain() {
        installApp("com.example.zebra", "Zebra");
        installApp("com.example.alpha", "Alpha");
        grantLockPermissions();
        Activity main = Screens.openMainScreen();
        selectTab(main, 3);
        Screens.waitFor(() -> texts(main).contains("Zebra"));

        tap(main, "Zebra");
        assertTrue(AppSettings.isLocked("com.example.zebra"));
        assertFalse(AppSettings.isLocked("com.example.alpha"));

        // Opened again, the list reads the lock back: the app is in the recently locked section, its row shows the lock.
        Activity again = Screens.openMainScreen();
        selectTab(again, 3);
        String recentlyLocked = again.getString(R.string.recently_locked_apps);
        Screens.waitFor(() -> texts(again).contains(recentlyLocked));
        List<String> shown = texts(again);
        assertTrue(shown.indexOf("Zebra") > shown.indexOf(recentlyLocked));
        assertNotNull(((ImageView) rowOf(again, "Zebra").findViewById(R.id.app_list_lock_state)).getColorFilter());

        // The search keeps only the apps that match.
        ((EditText) again.findViewById(R.id.search_view)).setText("alp");
        Screens.waitFor(() -> !texts(again).contains("Zebra"));
        assertFalse(texts(again).contains("Zebra"));
        assertNull(((ImageView) rowOf(again, "Alpha").findViewById(R.id.app_list_lock_state)).getColorFilter());
    }

    private static View rowOf(Activity main, String label) {
        texts(main);
        for (View v : main.getWindow().getDecorView().getTouchables()) {
            if (v.findViewById(R.id.app_list_app_name) instanceof android.widget.TextView
                    && label.contentEquals(((android.widget.TextView) v.findViewById(R.id.app_list_app_name)).getText())) {
                return v;
            }
        }
        throw new AssertionError("no row for " + label);
    }

    @Test
    public void theMasterSwitchStartsAndStopsTheLockService() {
        grantLockPermissions();
        Activity main = Screens.openMainScreen();
        SwitchCompat master = main.findViewById(R.id.btn_switch);
        assertFalse(master.isChecked());
        while (shadowOf(app).getNextStartedService() != null) {
            // starts made while the screen opened
        }

        master.setChecked(true);
        Screens.idle();
        assertFalse(AppSettings.isMasterLockDisabled());
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(LockService.class.getName(), start.getComponent().getClassName());
        // The service gets the request; its own licence check (the licence server refuses here) then stops it.
        LockService service = org.robolectric.Robolectric.buildService(LockService.class, start).create().startCommand(0, 1).get();
        assertTrue(shadowOf(service).isStoppedBySelf());

        master.setChecked(false);
        Screens.idle();
        assertTrue(AppSettings.isMasterLockDisabled());
        assertEquals(LockService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void theDrawerOpensItsScreens() {
        Activity main = Screens.openMainScreen();
        NavigationView drawer = main.findViewById(R.id.navigation_view);

        drawer.getMenu().performIdentifierAction(R.id.nav_settings, 0);
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        drawer.getMenu().performIdentifierAction(R.id.nav_trial, 0);
        Intent premium = shadowOf(main).getNextStartedActivity();
        assertEquals(PremiumActivity.class.getName(), premium.getComponent().getClassName());

        drawer.getMenu().performIdentifierAction(R.id.nav_share, 0);
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(main.getString(R.string.share_message), share.getStringExtra(Intent.EXTRA_TEXT));

        drawer.getMenu().performIdentifierAction(R.id.nav_support, 0);
        assertEquals(Intent.ACTION_SENDTO, shadowOf(main).getNextStartedActivity().getAction());

        drawer.getMenu().performIdentifierAction(R.id.nav_about, 0);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        drawer.getMenu().performIdentifierAction(R.id.nav_rate, 0);
        Screens.idle();
        boolean rateShown = false;
        for (androidx.fragment.app.Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            rateShown |= f instanceof com.syvano.core.rate.BGNRateDialog;
        }
        assertTrue(rateShown);
    }
}
