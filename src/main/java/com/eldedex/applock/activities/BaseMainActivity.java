/*
 * Drives the app's main screen: a navigation drawer, four tabs whose fragments a TabsManager
 * swaps, and an options menu whose switch starts or stops the lock service. Startup and resume
 * checks (permissions, consent, privacy note, rating, intruders, updates, power settings,
 * subscription status) mostly do not open dialogs directly; they hand a show action to popupQueue
 * under a PopupImportance ordinal. Dialogs shown this way usually call popupQueue.next() when
 * dismissed so the next entry can run. onCreate picks its saved state, inflates the layout, runs
 * the consent and update checks, then wires the views; onResume refreshes premium and permission
 * state and drops the permission dialog once both permissions are held. Static package sets supply
 * the default apps to lock, and new shortcut pins are found by comparing snapshots of pinned
 * shortcut IDs.
 */
package com.eldedex.applock.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowInsets;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import c5.ActivityUtils;
import unnamed.FeatureFlags;
import c5.BuildUtils;
import unnamed.CommonUtils;
import unnamed.DimensionUtils;

import com.syvano.analytics.Analytics;
import com.syvano.core.LifecycleCallbacks;
import com.syvano.core.BGNBaseActivity;
import com.syvano.core.BGNUpdateTracker;
import com.syvano.core.debugpanel.DebugPanelConfig;
import com.syvano.core.rate.BGNRateDialog;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.eldedex.applock.AppClass;
import com.eldedex.applock.R;
import com.eldedex.applock.activities.abstracts.SubscriptionsLauncherActivity;
import com.eldedex.applock.engine.api.APIBroadcast;
import com.eldedex.applock.engine.lock.engine3.fingerprint.FingerprintActivity;
import com.eldedex.applock.engine.lock.engine3.workmanager.ServiceController;
import com.eldedex.applock.utils.LoadingActivity;
import com.eldedex.applock.utils.alertdialog.AlertDialogBuilder;
import com.eldedex.applock.utils.alertdialog.permissionlessdialog.PermissionlessDialog;
import com.eldedex.applock.utils.alertdialog.shortcutdialog.ShortcutDialog;
import com.eldedex.applock.utils.workmanager.PermissionlessNotificationWorker;
import com.revenuecat.purchases.EntitlementInfo;

import unnamed.DialogUtils;
import unnamed.SystemUtils;
import hg.PendingActions;
import hg.PopupQueue;
import unnamed.PremiumLauncher;
import hg.PrivacyLinks;
import hg.ProtectionDialogs;
import hg.RatingHelper;
import hg.SupportHelper;
import hg.WidgetRefresher;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import unnamed.ThemeColors;

import tf.AppsFragment;
import tf.BrowserFragment;
import tf.HomeFragment;
import tf.ProtectionFragment;
import tf.ToolsFragment;

import tg.TrialOffer;

import com.eldedex.applock.engine.lock.engine3.LockService;
import unnamed.AppSettings;
import unnamed.AppPrefs;

import uf.MainTabsHost;
import uf.TabsManager;

import vg.AccountStatusHelper;
import unnamed.PremiumState;
import unnamed.SessionTracker;
import unnamed.AccountStatus;

import yg.RecommendedAppsLoader;

import ag.AdConfig;
import bg.PreferenceKeys;
import cf.PrivacyUtils;
import unnamed.UsageAccess;
import unnamed.OverlayPermission;
import dg.HomeOverlayHelper;
import dg.OverlayUtils;
import dg.PopupUtils;
import unnamed.ToastUtils;
import n4.AdsLoader;
import n4.ConsentLoader;
import unnamed.PremiumScreenType;
import re.PermissionHelper;
import re.PermissionRequests;
import unnamed.RateListener;
import u4.RatingDialogs;
import xe.PermissionPopup;
import zg.OverlayHelper;

public abstract class BaseMainActivity extends SubscriptionsLauncherActivity
        implements MainTabsHost,
        NavigationView.OnNavigationItemSelectedListener,
        ThemeColors.ThemeListener,
        HomeOverlayHelper.PermitListener,
        HomeOverlayHelper.DismissListener,
        PermissionPopup.Listener {

    /**
     * Set true by showUsageStatsPermission and reset to false when the recommended apps dialog
     * opens; being public and static, it outlives a re-created activity and can be read from other
     * classes.
     */
    public static boolean usageStatsRequested = false;
    /**
     * Base list filled once in the static block; setRecommendedApps trims excludedPackages back to
     * these names before adding new ones, so base entries never leave that set.
     */
    private static final Set<String> knownPackages = new LinkedHashSet<>();
    /**
     * WorkManager tag shared by schedulePermissionlessNotification, which tags each request with
     * it, and cancelPermissionlessNotification, which cancels all work carrying it; both must use
     * the same string.
     */
    private final String permissionlessWorkName = "permissionless_notification_work";
    /**
     * Registered in a field initializer, so registration happens during construction, before the
     * activity reaches STARTED as the Activity Result API requires; the result only feeds the
     * analytics in onBatteryOptimizationResult.
     */
    private final ActivityResultLauncher<Intent> batteryOptLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    this::onBatteryOptimizationResult
            );
    /**
     * Public so other code can set it; checkNewPinnedShortcut only looks for new pins while it is
     * true, and clears it once a new pinned ID turns up.
     */
    public boolean shortcutPending = false;
    /**
     * Default set of apps to lock: starts as a copy of knownPackages and gets extra names from
     * setRecommendedApps; getRecommendedApps hands out this set itself, so callers see later
     * changes.
     */
    private static final Set<String> excludedPackages = new LinkedHashSet<>();
    /**
     * Settings screens of one device maker, tried in list order by showPowerManagementPopup; the
     * first that resolves to an exported activity this app may open is the one offered.
     */
    private static final List<ComponentName> powerManagementComponents;
    /**
     * Set true in onCreate after the drawer and tabs are wired; static, so it stays true for the
     * rest of the process.
     */
    private static boolean mainCreated = false;
    private final boolean deferredLaunch = false;
    /**
     * Snapshot of pinned shortcuts taken in onCreate on API 26 and later, and replaced when
     * checkNewPinnedShortcut finds a new ID; toggleShortcut checks shortcut IDs against it.
     */
    List<ShortcutInfo> pinnedShortcutList = new ArrayList<>();
    /**
     * Assigned only on API 26 and later; on older versions it stays null, and the version check in
     * checkNewPinnedShortcut keeps it from being read.
     */
    ShortcutManager shortcutManager;
    /**
     * Created in onCreate; onResume calls handleResume on it without a null check, so onCreate
     * must have run first.
     */
    private OverlayHelper overlayHelper;
    private View rootView;
    private View tabOverlayView;
    private TabsManager tabsManager;
    /**
     * Given the status bar height once by the drawer's insets listener, then set back to null.
     */
    private CommonUtils.Callback<Integer> pendingInsetsCallback;

    /**
     * While true, canShowPopups returns false; the shortcut dialog's confirm action sets it, and
     * it is cleared when a new pin is found or when a check finds none.
     */
    private boolean shortcutDialogShown = false;
    /**
     * Last keyboard state seen by checkKeyboardVisibility; tab visibility changes only when a new
     * reading differs from it.
     */
    private boolean keyboardOpen = false;
    /**
     * Follows window focus (set in onWindowFocusChanged, cleared in onPause); canShowPopups
     * returns false while it is true.
     */
    private boolean drawerOpening;
    /**
     * Set by startActivityForResult for the usage access and security settings screens; it blocks
     * canShowPopups until onPause clears it.
     */
    private boolean permissionRequestPending;
    /**
     * Starts true; onCreate sets it false when saved state comes from the launch intent, and
     * onCreateOptionsMenu always sets it false.
     */
    private boolean skipSavedState = true;
    private HomeOverlayHelper homeOverlayHelper;
    /**
     * The tab fragment last reported by TabsManager's callbacks, or null after removal; many
     * actions check it for HomeFragment to refresh the app list.
     */
    private Fragment currentFragment = null;
    private boolean tabSwitching = false;
    private boolean powerPopupShown = false;
    private View navFooterView;

    /**
     * Once-per-instance guards for the account hold screen and the grace period dialog; both are
     * reset in onDestroy.
     */
    private boolean accountHoldShown = false;
    private boolean gracePeriodShown = false;

    /**
     * Lets checkUpdates run its update check at most once per activity instance.
     */
    private boolean updateRequested = false;
    /**
     * True while the recommended apps dialog is up, so maybeShowRecommendedApps does not request a
     * second one.
     */
    private boolean recommendedAppsShown = false;

    /**
     * Cached results of refreshPermissionFlags; arePermissionsGranted refreshes them right before
     * reading, so they are current there.
     */
    private boolean overlayGranted;
    private boolean notificationGranted;
    /**
     * Non-null once showPermissionDialog has run; refreshOrRequestPermissions builds a new dialog
     * only while it is null.
     */
    PermissionPopup permissionDialog;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private AppCompatImageView navHeaderIcon;
    private AppCompatImageView navHeaderAvatar;
    private TextView navHeaderTitle;
    private TextView navHeaderSubtitle;
    private TextView navHeaderStatus;
    private TextView navHeaderEmail;
    /**
     * Re-read from the drawer header on every refreshNavigation call.
     */
    private ImageView navAlertIcon = null;
    /**
     * Seeded from PremiumState at construction and re-read in refreshStateAndMenu.
     */
    private boolean premiumActive = PremiumState.INSTANCE.isPremium();
    private boolean trialActive = PremiumState.INSTANCE.isPurchased();
    private TabLayout tabLayout;
    private Toolbar toolbar;
    private Menu optionsMenu;
    private View navHeaderView;
    /**
     * Cleared around the programmatic setChecked in setMasterSwitchCheckedState so the switch
     * listener skips its analytics events; the listener's service start or stop still runs.
     */
    private boolean switchListening = true;
    private SwitchCompat masterLockSwitch;
    /**
     * Top system-window inset recorded the first time the drawer receives insets; 0 until then.
     */
    private int statusBarInset2 = 0;
    private final String defaultTitle = "";

    /**
     * Pending popups keyed by PopupImportance ordinals; cleared in finish and in onDestroy.
     */
    final PopupQueue popupQueue = new PopupQueue();

    /**
     * The first call builds the permission dialog and logs it as a first-open view; later calls
     * only refresh the existing dialog's permissionless option.
     */
    private void refreshOrRequestPermissions() {
        if (permissionDialog == null) {
            showPermissionDialog(true);
        } else {
            refreshDrawerState();
        }
    }

    /**
     * Rebuilds the options menu and drawer, then copies the current PremiumState flags into the
     * cached fields.
     */
    private void refreshStateAndMenu() {
        invalidateOptionsMenu();
        refreshNavigation();
        PremiumState featureGate = PremiumState.INSTANCE;
        premiumActive = featureGate.isPremium();
        trialActive = featureGate.isPurchased();
    }

    private void openPrivacyPolicy() {
        PrivacyLinks.instance.openPrivacyPolicy(this, "About_privacypolicy_click");
    }

    /**
     * One colour state list serves both icons and text, so each tab's icon and label share the
     * same selected and unselected colours.
     */
    private void applyTabColors() {
        tabLayout.setTabIconTint(ThemeColors.getTabColorStateList());
        tabLayout.setTabTextColors(ThemeColors.getTabColorStateList());
    }

    private void openTermsOfUse() {
        PrivacyLinks.instance.openTermsOfUse(this, "About_termsofuse_click");
    }

    /**
     * Must run after setContentView, since it looks up the toolbar, tabs, drawer and navigation
     * views. TabsManager restores its selection from icicle before the fragments are set, and the
     * tabs are added later so that restored index can be selected.
     */
    private void setupDrawerAndTabs(Bundle icicle) {
        findViews();
        tabsManager = new TabsManager(getSupportFragmentManager(), R.id.content);
        tabsManager.restoreState(icicle);
        tabsManager.attach(this);
        // Fragment classes are listed in the same order as the tabs added below, because
        // onTabSelected passes the tab position straight to showTab.
        tabsManager.setFragments(true, ProtectionFragment.class, BrowserFragment.class, ToolsFragment.class, AppsFragment.class);

        drawerLayout = findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's menu icon to the drawer; it is also added as a drawer
        // listener and synced after setup so the icon matches the drawer's state.
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close
        );
        drawerLayout.addDrawerListener(drawerToggle);
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @SuppressLint("InlinedApi")
            final int lightStatusBarFlag = FeatureFlags.lightStatusBar ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : 0;

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }

            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
                // Only for a non-dark theme with a light primary colour: beyond 30% open the light
                // status bar flag is added, at 0.3 or less it is cleared. Example: slideOffset 0.5
                // adds the flag, 0.2 removes it.
                if (FeatureFlags.lightStatusBar && !ThemeColors.isDarkTheme() && ThemeColors.isLightColor(ThemeColors.getPrimaryColor())) {
                    if (BaseMainActivity.this.getWindow() != null && BaseMainActivity.this.getWindow().getDecorView() != null) {
                        if (slideOffset > 0.3f) {
                            DimensionUtils.addSystemUiFlags(BaseMainActivity.this.getWindow().getDecorView(), lightStatusBarFlag);
                        } else {
                            DimensionUtils.clearSystemUiFlags(BaseMainActivity.this.getWindow().getDecorView(), lightStatusBarFlag);
                        }
                    }
                }
            }
        });
        navigationView = findViewById(R.id.navigation_view);
        navigationView.setNavigationItemSelectedListener(this);
        refreshNavigation();

        drawerLayout.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            // Makes the padding and height changes happen once; without it each later inset pass
            // would add the inset again on top of the padding already applied.
            private boolean applied = false;

            // Adds to the current top padding instead of replacing it.
            private void addTopPadding(View v, int top) {
                v.setPadding(
                        v.getPaddingLeft(),
                        v.getPaddingTop() + top,
                        v.getPaddingRight(),
                        v.getPaddingBottom()
                );
            }

            @Override
            public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
                // First pass only: the toolbar and drawer header get extra top padding equal to
                // the status bar height, and the footer's height is set to it.
                if (!applied) {
                    addTopPadding(BaseMainActivity.this.findViewById(R.id.toolbar), insets.getSystemWindowInsetTop());
                    addTopPadding(navHeaderView, insets.getSystemWindowInsetTop());
                    DimensionUtils.setHeight(navFooterView, insets.getSystemWindowInsetTop());
                    statusBarInset2 = insets.getSystemWindowInsetTop();
                    if (pendingInsetsCallback != null) {
                        pendingInsetsCallback.call(insets.getSystemWindowInsetTop());
                        pendingInsetsCallback = null;
                    }
                    applied = true;
                }
                // Hands on the insets with the top set to 0, so child views do not pad for the
                // status bar a second time; left, right and bottom pass through unchanged.
                return insets.replaceSystemWindowInsets(
                        insets.getSystemWindowInsetLeft(), 0,
                        insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom()
                );
            }
        });

        drawerToggle.getDrawerArrowDrawable().setColor(ThemeColors.getToolbarIconColor());
        drawerToggle.syncState();
        tabLayout.addTab(tabLayout.newTab()
                .setIcon(R.drawable.ic_do_not_disturb_on_white_24dp)
                .setText(R.string.defender_caps));
        tabLayout.addTab(tabLayout.newTab()
                .setIcon(R.drawable.ic_public_white_24dp)
                .setText(R.string.title_browser));
        tabLayout.addTab(tabLayout.newTab()
                .setIcon(R.drawable.ic_memory_white_24dp)
                .setText(R.string.tools_caps));
        tabLayout.addTab(tabLayout.newTab()
                .setIcon(R.drawable.ic_dashboard_white_24dp)
                .setText(R.string.apps_caps));
        applyTabColors();
        // The restored tab is selected before the listener below is attached, so this selection
        // does not call showTab.
        tabLayout.selectTab(tabLayout.getTabAt(tabsManager.getSelectedIndex()));
        // Removes earlier listeners so a repeated setup does not leave duplicate handlers.
        tabLayout.clearOnTabSelectedListeners();
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tabsManager != null) {
                    // The tab position doubles as the fragment index given to setFragments above.
                    tabsManager.showTab(tab.getPosition());
                }
                // Re-enables the overlay after every switch; see enableTabs.
                enableTabs();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * Reads both permissions from the system first, so the result reflects the current state
     * rather than stale fields.
     */
    private boolean arePermissionsGranted() {
        refreshPermissionFlags();
        return overlayGranted && notificationGranted;
    }

    /**
     * Does nothing for a null dialog or a finishing or destroyed activity; exceptions from dismiss
     * are swallowed so teardown paths go on.
     */
    private void dismissSafely(DialogInterface dialog) {
        try {
            if (dialog != null && !isFinishing() && !isDestroyed()) {
                dialog.dismiss();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * True only for an exported activity that needs no permission or one this app already holds;
     * null info, when no activity resolved, gives false.
     */
    private boolean isExportedUnprotected(ActivityInfo info) {
        if (info == null) {
            return false;
        }
        boolean exported = info.exported;
        boolean permissionIsGranted = TextUtils.isEmpty(info.permission)
                || ContextCompat.checkSelfPermission(getHostActivity(), info.permission) == PackageManager.PERMISSION_GRANTED;
        return exported && permissionIsGranted;
    }

    private void trackPermissionlessOpen() {
        // Logged only when the launch intent carries the permissionless extra set to true.
        if (getIntent().getBooleanExtra("activate_permissionless_applocker", false)) {
            Analytics.event(this, "permissionless_app_list_view")
                    .param("from", "use_without_permission_notification")
                    .send();
        }
    }

    private void schedulePermissionlessNotification() {
        // Skipped once permissionless mode is on; otherwise a one-shot worker is set to fire after
        // one minute, tagged so onResume's cancel can remove it if the user returns first.
        if (AppSettings.isPermissionlessModeEnabled()) {
            return;
        }
        OneTimeWorkRequest work = new OneTimeWorkRequest.Builder(PermissionlessNotificationWorker.class)
                .setInitialDelay(1, TimeUnit.MINUTES)
                .addTag(permissionlessWorkName)
                .build();

        // Uses plain enqueue, so each call adds one more request under the same tag; the cancel by
        // tag removes all of them together.
        WorkManager.getInstance(this).enqueue(work);
    }

    private void openLicenses(View source) {
        Intent intent = new Intent(this, OpenSourceLicenseActivity.class);
        startActivity(intent);
    }

    /**
     * Callback from RecommendedAppsLoader: replaces the non-base entries of the lock set, then
     * refreshes the home list if it is showing.
     */
    private void onRecommendedAppsLoaded(List<String> recommendedApps) {
        setRecommendedApps(recommendedApps);
        if (currentFragment instanceof HomeFragment) {
            ((HomeFragment) currentFragment).refreshApps();
        }
    }

    static {
        // Package names that stay in the default lock set for the whole process;
        // setRecommendedApps never removes them.
        knownPackages.add("com.android.vending");
        knownPackages.add("com.android.gallery");
        knownPackages.add("com.facebook.katana");
        knownPackages.add("com.instagram.android");
        knownPackages.add("com.snapchat.android");
        knownPackages.add("com.facebook.orca");
        knownPackages.add("com.whatsapp");
        knownPackages.add("com.google.android.talk");
        knownPackages.add("com.viber.voip");
        knownPackages.add("com.skype.raider");
        knownPackages.add("com.turkcell.bip");
        knownPackages.add("com.twitter.android");
        knownPackages.add("com.google.android.apps.photos");
        knownPackages.add("com.android.settings");
        knownPackages.add("com.estrongs.android.pop");
        knownPackages.add("com.google.android.apps.plus");
        knownPackages.add("tv.periscope.android");
        knownPackages.add("com.google.android.apps.messaging");
        knownPackages.add("com.tencent.mm");
        knownPackages.add("jp.naver.line.android");
        knownPackages.add("com.android.mms");
        knownPackages.add("com.sec.android.gallery3d");
        knownPackages.add("com.sec.android.app.myfiles");
        knownPackages.add("org.telegram.messenger");
        knownPackages.add("com.google.android.gm");
        knownPackages.add("com.google.android.apps.tachyon");
        knownPackages.add("com.google.android.apps.fireball");
        knownPackages.add("com.android.messaging");

        // excludedPackages starts as a copy, so later edits to it leave knownPackages untouched.
        excludedPackages.addAll(knownPackages);
        // Checked in this order by showPowerManagementPopup.
        powerManagementComponents = new ArrayList<>();
        powerManagementComponents.add(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.appcontrol.activity.StartupAppControlActivity"));
        powerManagementComponents.add(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.power.ui.ConsumeLevelActivity"));
    }

    /**
     * Only ordinal() is used, as the key into popupQueue; reordering or inserting constants
     * changes the key of each constant after the change.
     */
    private enum PopupImportance {
        THEME_POPUP_IMPORTANCE,
        INTRUDER_POPUP_IMPORTANCE,
        DAILY_REPORT_REDIRECT_IMPORTANCE,
        OVERLAY_PERM_SECOND_POPUP_IMPORTANCE,
        OVERLAY_PERM_FIRST_POPUP_IMPORTANCE,
        RATING_POPUP_IMPORTANCE,
        EMAIL_POPUP_IMPORTANCE,
        ONE_TIME_OFFER_IMPORTANCE,
        POWER_MGMT_POPUP_IMPORTANCE,
        LOCK_RECOMMENDED_APPS_POPUP_IMPORTANCE,
        PRIVACY_NOTE_IMPORTANCE,
        GRACE_PERIOD_IMPORTANCE,
        ACCOUNT_HOLD_IMPORTANCE,
        UPDATE_POPUP_IMPORTANCE,
        PRIVACY_POLICY_IMPORTANCE
    }

    private void findViews() {
        toolbar = findViewById(R.id.toolbar);
        // The toolbar is the action bar, so the options menu (master switch, premium) shows on it.
        setSupportActionBar(toolbar);
        // tab_overlay is the view that enableTabs and disableTabOverlay switch on and off.
        tabLayout = findViewById(R.id.tabs);
        tabOverlayView = findViewById(R.id.tab_overlay);
    }

    /**
     * Builds the about dialog from a custom layout; the OK button is wired to dismissSafely only
     * when DialogUtils.showSafely returned a dialog.
     */
    private void showAboutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.view_about_dialog, null);
        TextView appNameText = dialogView.findViewById(R.id.app_name);
        TextView versionText = dialogView.findViewById(R.id.supported_emus_version);
        TextView privacyPolicy = dialogView.findViewById(R.id.privacy_policy);
        TextView termsOfUse = dialogView.findViewById(R.id.terms_of_use);
        TextView opensourceLicenses = dialogView.findViewById(R.id.opensource_licenses);
        TextView btnOk = dialogView.findViewById(R.id.ok);
        appNameText.setText(R.string.about_app_title);
        // Shown as is; this label is not read from the package info.
        versionText.setText("6223-2r");
        // Attaches the debug panel to the about dialog's image view.
        DebugPanelConfig.attach(BaseMainActivity.this, dialogView.findViewById(R.id.image_view));
        bindPrivacyLink(privacyPolicy);
        bindTermsLink(termsOfUse);
        bindLicensesLink(opensourceLicenses);
        builder.setView(dialogView);
        AlertDialog dialog = DialogUtils.showSafely(builder);
        if (dialog != null) {
            bindDialogDismiss(dialog, btnOk);
        }
    }

    /**
     * Starts the lock service if lock permissions are held, lets the queue move on, and clears the
     * flag so a later resume can request the dialog again.
     */
    private void onRecommendedDialogDismissed(DialogInterface dialog) {
        startLockServiceIfPermitted(PrivacyUtils.hasLockPermissions(getHostActivity()));
        popupQueue.next();
        recommendedAppsShown = false;
    }

    private void styleBadge(TextView badge) {
        // A 3 dp radius on every corner; setCornerRadii takes eight values, an x and a y radius
        // for each of the four corners.
        float radius = DimensionUtils.dpToPx(this, 3f);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadii(new float[]{radius, radius, radius, radius, radius, radius, radius, radius});
        // Fill in the primary colour and text in its contrast colour, so the badge stays readable
        // under any theme.
        background.setColor(ThemeColors.getPrimaryColor());
        badge.setBackground(background);
        badge.setTextColor(ThemeColors.getContrastColor(ThemeColors.getPrimaryColor()));
    }

    private void bindLicensesLink(TextView licensesLink) {
        licensesLink.setOnClickListener(v -> openLicenses(v));
    }

    /**
     * Loading of the recommended apps starts before the dialog opens and finishes in
     * onRecommendedAppsLoaded; the dialog cannot be cancelled, so only Yes or No closes it.
     */
    private void showRecommendedAppsDialog() {
        RecommendedAppsLoader loader = new RecommendedAppsLoader(getApplication());
        loader.load(this::onRecommendedAppsLoaded);
        Analytics.event(getApplicationContext(), "ai_auto_lock_popup_view").send();
        AlertDialogBuilder.create(this)
                .setCancelable(false)
                .setCentered()
                .hideTitle()
                .setCustomLayout(R.layout.dialog_recommended_apps)
                .setCorners(AlertDialogBuilder.Corners.ALL_CORNERS)
                .setDarkMode(ThemeColors.isDarkTheme())
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // While another permission request is in progress, the grant action is
                        // handed to PermissionHelper.enqueue instead; isAlive is checked again
                        // when it runs, since the activity may be gone by then.
                        if (PermissionHelper.isBusy()) {
                            PermissionHelper.enqueue(1, PermissionRequests.create(getApplication(), () -> {
                                if (isAlive()) {
                                    onOverlayPermissionGranted();
                                }
                            }));
                        } else if (isAlive()) {
                            onOverlayPermissionGranted();
                        }
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // No marks the prompt handled, so maybeShowRecommendedApps stops offering
                        // it, and goes on to the power settings prompt.
                        AppSettings.setRecommendedAppsHandled();
                        showPowerManagementPopup();
                    }
                })
                .setOnDismissListener(this::onRecommendedDialogDismissed)
                .show();
        // Set only after show returns; the static usage-stats flag is reset at the same time.
        recommendedAppsShown = true;
        usageStatsRequested = false;
    }

    /**
     * Every condition must hold: no settings request pending, drawerOpening false, no activity
     * starting, no fingerprint or lock screen showing, no configuration change, no lock pending
     * and no shortcut confirmation; on top of that the user must be leaving or
     * SystemUtils.shouldLock must agree. onPause finishes the activity when this is true, and
     * shouldLockOnPause also depends on it.
     */
    private boolean canShowPopups() {
        return !permissionRequestPending
                && !drawerOpening
                && !isStartingActivity()
                && !FingerprintActivity.created
                && !FingerprintActivity.ready
                && !BaseLockActivity.isLockActive()
                && !LockService.isLockVisibleNow()
                && !isChangingConfigurations()
                && !AppSettings.isLockPending()
                && !shortcutDialogShown
                && (isLeavingApp() || SystemUtils.shouldLock(this));
    }

    private void bindPrivacyLink(TextView verifyPurchaseLink) {
        verifyPurchaseLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPrivacyPolicy();
            }
        });
    }

    /**
     * Makes the tab overlay inert again; enableTabs also calls this 200 ms after enabling it.
     */
    public void disableTabOverlay() {
        if (tabOverlayView != null) {
            tabOverlayView.setEnabled(false);
            tabOverlayView.setClickable(false);
            tabOverlayView.setFocusable(false);
        }
    }

    @SuppressLint("InlinedApi")
    private boolean isNavHeaderHighlighted() {
        return FeatureFlags.lightStatusBar
                && rootView != null
                && ThemeColors.isDarkTheme()
                && !ThemeColors.isLightColor(ThemeColors.getPrimaryColor());
    }

    private void bindTermsLink(TextView restoreLink) {
        restoreLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTermsOfUse();
            }
        });
    }

    /**
     * Clears the guard so the power prompt can be requested again, then lets the queue move on.
     */
    private void onPowerPopupDismissed(DialogInterface dialog) {
        powerPopupShown = false;
        popupQueue.next();
    }

    /**
     * The positive button opens the given settings screen in a new task and marks the prompt no
     * longer pending and shown; Cancel only marks it shown, so showPowerManagementPopup skips it
     * in both cases.
     */
    private void showPowerSettingsPopup(final Intent intent) {
        AlertDialogBuilder.create(this)
                .setCancelable(false)
                .setTitle(R.string.application_auto_start)
                .setMessage(R.string.to_launch_smooth)
                .setPositiveButton(R.string.goto_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        BaseMainActivity.this.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        AppSettings.setPowerPopupPending(false);
                        AppSettings.markPowerPopupShown();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        AppSettings.markPowerPopupShown();
                    }
                })
                .setOnDismissListener(this::onPowerPopupDismissed)
                .show();
        powerPopupShown = true;
    }

    /**
     * Queues the email prompt at most once: skipped when AppSettings rules it out or an entry with
     * the same key is already waiting.
     */
    private void queueEmailPopup() {
        if (!AppSettings.shouldShowEmailPopup() || popupQueue.contains(PopupImportance.EMAIL_POPUP_IMPORTANCE.ordinal())) {
            return;
        }
        popupQueue.enqueue(PopupImportance.EMAIL_POPUP_IMPORTANCE.ordinal(), () -> showEmailPopup());
    }

    private void onXiaomiPopupDismissed(DialogInterface dialog) {
        powerPopupShown = false;
        popupQueue.next();
    }

    /**
     * Give permission reopens the permission dialog; continue turns on permissionless mode,
     * refreshes the home list, opens LoadingActivity and logs where the choice came from.
     */
    private void showPermissionlessDialog() {
        PermissionlessDialog dialog = new PermissionlessDialog();
        dialog.setGivePermissionAction(new Runnable() {
            @Override
            public void run() {
                showPermissionDialog(false);
            }
        });
        dialog.setContinueAction(new Runnable() {
            @Override
            public void run() {
                AppSettings.setPermissionlessModeChosen(true);
                AppSettings.setPermissionlessActive(true);
                if (BaseMainActivity.this.currentFragment instanceof HomeFragment) {
                    ((HomeFragment) BaseMainActivity.this.currentFragment).refreshApps();
                }
                BaseMainActivity.this.startActivity(new Intent(BaseMainActivity.this, LoadingActivity.class));
                Analytics.event(BaseMainActivity.this, "permissionless_app_list_view")
                        .param("from", "use_without_permission_popup")
                        .send();
            }
        });
        dialog.show(getSupportFragmentManager(), dialog.getDialogTag());
    }

    /**
     * Same flow as showPowerSettingsPopup, but the positive button opens a web guide instead of a
     * settings screen.
     */
    private void showXiaomiPopup() {
        AlertDialogBuilder.create(this)
                .setCancelable(false)
                .setTitle(R.string.application_auto_start)
                .setMessage(R.string.xiaomi_auto_strat_message)
                .setPositiveButton(R.string.goto_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityUtils.openUrl(BaseMainActivity.this.getHostActivity(), "https://dontkillmyapp.com/xiaomi", true);
                        AppSettings.setPowerPopupPending(false);
                        AppSettings.markPowerPopupShown();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        AppSettings.markPowerPopupShown();
                    }
                })
                .setOnCancelListener(DialogInterface::dismiss)
                .setOnDismissListener(this::onXiaomiPopupDismissed)
                .show();
        powerPopupShown = true;
    }

    /**
     * Runs from onDestroy and only in permissionless mode; the shown flag is stored, so the offer
     * appears once.
     */
    private void maybeShowTrialOffer() {
        if (AppSettings.isPermissionlessModeEnabled() && !AppSettings.isPermissionlessOfferShown()) {
            new TrialOffer(this).show();
            AppSettings.setPermissionlessOfferShown(true);
        }
    }

    /**
     * Opens the system request to exempt this package from battery optimization, addressed by a
     * package: URI, marks the prompt shown and moves the queue on at once, without waiting for the
     * answer.
     */
    private void showBatteryOptimizationPopup() {
        skipNextLockCheck2 = true;
        String packageName = getPackageName();
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        intent.setData(Uri.parse("package:" + packageName));
        batteryOptLauncher.launch(intent);
        Analytics.event(this, "battery_optimization_popup_view").send();
        AppSettings.markPowerPopupShown();
        popupQueue.next();
    }

    private void openDailyReport() {
        // Switches to the tools tab and selects page 4 there; see selectTabAndNotify.
        selectTabAndNotify(4);
    }

    private void checkUpdatesNow() {
        checkUpdates();
    }

    /**
     * Logs a grant only when the package is now exempt; a refusal logs nothing.
     */
    private void onBatteryOptimizationResult(ActivityResult result) {
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        String packageName = getPackageName();
        if (powerManager != null && powerManager.isIgnoringBatteryOptimizations(packageName)) {
            Analytics.event(this, "battery_optimization_grant")
                    .param("from", "battery_optimization_popup")
                    .send();
        }
    }

    /**
     * The keyboard counts as open when the visible frame is under 75% of the root view's height.
     * Example: root 2000 px, visible 1400 px gives 0.7, so tabs hide; visible 1800 px gives 0.9
     * and they return. A root height of 0 yields infinity or NaN, both read as closed.
     */
    private void checkKeyboardVisibility() {
        if (rootView == null || rootView.getRootView() == null) {
            return;
        }
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        int heightDiff = r.bottom - r.top;
        boolean isVisible = heightDiff / (float) rootView.getHeight() < 0.75f;
        // Tab visibility changes only on a state change, since this runs on every layout pass.
        if (isVisible != keyboardOpen) {
            BaseMainActivity.this.setTabsHidden(isVisible);
            keyboardOpen = isVisible;
        }
    }

    /**
     * Cuts the set back to the base list, then adds the new names. Example: base plus {"a"}, then
     * a call with {"b"}, leaves base plus {"b"}; a name already in the base list is not
     * duplicated.
     */
    public static void setRecommendedApps(Collection<String> recommendedApps) {
        excludedPackages.retainAll(knownPackages);
        excludedPackages.addAll(recommendedApps);
    }

    private void openCrownPurchase(View v) {
        PremiumLauncher.open(this, PremiumScreenType.NORMAL, "crown_icon");
    }

    /**
     * Requested in onPremiumStateChanged once premium is active, and deferred there until the
     * activity is resumed.
     */
    private void showPremiumMessage() {
        String message = getString(R.string.unlock_capability_with_premium);
        AlertDialogBuilder.showMessage(this, message);
    }

    /**
     * Runs from the queue when the cached update check is stale. The one-shot lifecycle callback
     * waits for a call with false and then one with true, then moves the queue on once resumed and
     * removes itself; the update check itself moves the queue on only when no update is available.
     */
    private void registerLifecycleAndUpdate() {
        addLifecycleCallbacks(new LifecycleCallbacks<BGNBaseActivity>() {
            private boolean resumedOnce = false;

            @Override
            public void onWindowFocusChanged(@NonNull BGNBaseActivity activity, boolean isResumedExternally) {
                if (isResumedExternally) {
                    if (resumedOnce) {
                        runOrDeferUntilResumed(popupQueue::next);
                        removeLifecycleCallbacks(this);
                    }
                } else {
                    resumedOnce = true;
                }
            }
        });
        skipNextLockCheck2 = true;
        BGNUpdateTracker.checkUpdate(this, available -> { if (!available) popupQueue.next(); });
    }

    /**
     * A form error is logged but does not stop the flow; only canRequestAds decides whether the
     * rate and privacy step runs.
     */
    private void onConsentGathered(@Nullable FormError error) {
        if (error != null) {
            Log.w("BaseMainActivity", String.format("%s: %s", error.getErrorCode(), error.getMessage()));
        }
        Log.w("BaseMainActivity", "Consent has been gathered.");
        if (consentInfo.canRequestAds()) {
            showConsentOrRate();
        }
    }

    /**
     * Runs after the consent info update succeeds; the consent library shows its form only when
     * one is required, then calls onConsentGathered.
     */
    private void showConsentFormIfRequired() {
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(this, this::onConsentGathered);
    }

    /**
     * Applied by onPremiumStateChanged when the user is not premium.
     */
    private void refreshEntitlements() {
        AppSettings.applyFreeState();
    }

    private static void logConsentError(FormError formError) {
        Log.w("BaseMainActivity", String.format("%s: %s",
                formError.getErrorCode(), formError.getMessage()));
    }

    /**
     * Applied by onPremiumStateChanged when the user is premium: premium settings are applied and
     * the privacy note is marked handled.
     */
    private void syncPurchaseState() {
        AppSettings.applyPremiumState();
        AppSettings.markPrivacyNoteHandled();
    }

    /**
     * Renew removes the queued grace entry, opens subscription management, then dismisses, after
     * which the dismiss handler moves the queue on.
     */
    private void onGracePeriodConfirmed(DialogInterface dialog, int which) {
        popupQueue.remove(PopupImportance.GRACE_PERIOD_IMPORTANCE.ordinal());
        skipNextLockCheck2 = true;
        AccountStatusHelper.instance.openSubscriptionManagement(BaseMainActivity.this, false);
        dismissSafely(dialog);
    }

    private void onGracePeriodDismissed(DialogInterface dialog) {
        popupQueue.next();
    }

    /**
     * ConsentLoader.whenReady passes the loader in; its dialog is shown only if it has not been
     * shown already.
     */
    private void showRateOrPrivacyDialog(ConsentLoader loader) {
        if (!loader.isShown()) {
            loader.show(this);
        }
    }

    /**
     * Rating dialog styled from ThemeColors; like and no answers are logged with the source,
     * showing is logged as rating_request, and dismissal moves the popup queue on.
     */
    private void showRateDialog(String sourceOfRating) {
        RatingDialogs.show(this, new BGNRateDialog()
                .withDarkTheme(ThemeColors.isDarkTheme())
                .withButtonColors(ThemeColors.getPrimaryColor(), ThemeColors.getContrastColor(ThemeColors.getPrimaryColor()))
                .withTitleColor(ThemeColors.resolveColor(this, R.attr.rateDialogTextColor))
                .withCustomLayoutResource(R.layout.rate_us_layout)
                .withCustomTitle(getString(R.string.qa_rate_this_app, getString(R.string.app_name))), new RateListener() {
            @Override
            public void onLikeClicked() {
                RatingHelper.logLike(BaseMainActivity.this, sourceOfRating, "like_it", -1.0f);
            }

            @Override
            public void onRated() {
            }

            @Override
            public void onCancelled() {
            }

            @Override
            public void onNoClicked() {
                RatingHelper.logDislike(BaseMainActivity.this, sourceOfRating, "no", -1.0f);
            }

            @Override
            public void onShown() {
                Analytics.event(BaseMainActivity.this, "rating_request")
                        .param("place", sourceOfRating)
                        .send();
            }

            @Override
            public void onDismiss() {
                popupQueue.next();
            }
        });
    }

    /**
     * Unlike the two helpers that check isShown first, this one shows the loader's dialog every
     * time.
     */
    private void showRateDialogFromSource(ConsentLoader loader) {
        loader.show(this);
    }

    /**
     * Continue logs the pass, marks the note handled, asks ConsentLoader to show its dialog once
     * ready, then dismisses, which moves the queue on.
     */
    private void onPrivacyNoteAccepted(DialogInterface dialog, int which) {
        Analytics.event(getApplicationContext(), "privacy_note_pass").send();
        AppSettings.markPrivacyNoteHandled();
        ConsentLoader.getInstance().whenReady(this::showRateDialogFromSource);
        dialog.dismiss();
    }

    /**
     * Subscribe logs the pass and opens the premium screen without marking the note handled.
     */
    private void onPrivacyNoteSubscribe(DialogInterface dialog, int which) {
        Analytics.event(getApplicationContext(), "privacy_note_pass").param("type", "with_subscription").send();
        PremiumLauncher.open(this, PremiumScreenType.NORMAL, "crown_icon");
    }

    private void onPrivacyNoteDismissed(DialogInterface dialog) {
        popupQueue.next();
    }

    /**
     * Fills each view field only while it is still null, so repeated calls from refreshNavigation
     * do not search again; the first drawer header holds all the header views.
     */
    private void ensureNavViews() {
        if (navigationView == null) {
            navigationView = findViewById(R.id.navigation_view);
        }
        if (navHeaderView == null) {
            navHeaderView = navigationView.getHeaderView(0);
        }
        if (navHeaderIcon == null) {
            navHeaderIcon = navHeaderView.findViewById(R.id.nav_header_icon);
        }
        if (navHeaderEmail == null) {
            navHeaderEmail = navHeaderView.findViewById(R.id.nav_header_email);
        }
        if (navHeaderTitle == null) {
            navHeaderTitle = navHeaderView.findViewById(R.id.nav_header_title);
        }
        if (navHeaderSubtitle == null) {
            navHeaderSubtitle = navHeaderView.findViewById(R.id.nav_header_subtitle);
        }
        if (navHeaderStatus == null) {
            navHeaderStatus = navHeaderView.findViewById(R.id.nav_header_status);
        }
        if (navHeaderAvatar == null) {
            navHeaderAvatar = navHeaderView.findViewById(R.id.nav_header_avatar);
        }
        if (navFooterView == null) {
            navFooterView = findViewById(R.id.nav_footer);
        }
    }

    /**
     * A full-width, bottom-anchored, non-cancellable note with no dimming; the standard button row
     * is replaced by a custom layout with buttons stacked vertically.
     */
    private void showPrivacyNotePopup() {
        AlertDialogBuilder.create(this)
                .setTitle(R.string.unlock_capability_with_premium)
                .setMessage(R.string.privacy_note_message)
                .replaceView(R.id.buttons, R.layout.privacy_note_dialog)
                .setButtonLayout(AlertDialogBuilder.ButtonLayout.VERTICAL_BUTTONS)
                .setCorners(AlertDialogBuilder.Corners.NO_CORNERS)
                .setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL)
                .setFullWidth(true)
                .setCancelable(false)
                .setPositiveButtonColor(ThemeColors.getPrimaryColor())
                .setPositiveButton(R.string.plat_continue, this::onPrivacyNoteAccepted)
                .setNegativeButton(R.string.qa_subscribe_now, this::onPrivacyNoteSubscribe)
                .setNegativeButtonIcon(R.drawable.crown_icon)
                .setNegativeButtonColor(ThemeColors.getPrimaryColor())
                .highlightPositive()
                .setOnDismissListener(this::onPrivacyNoteDismissed)
                .setDimAmount(0.0f)
                .setAnalyticsEvent("privacy_note_popup_view")
                .show();
    }

    /**
     * The overlay is made interactive right after a tab change and goes back to inert 200 ms later
     * through disableTabOverlay; without the overlay view nothing happens.
     */
    public void enableTabs() {
        if (tabOverlayView != null) {
            tabOverlayView.setEnabled(true);
            tabOverlayView.setClickable(true);
            tabOverlayView.setFocusable(true);
            postDelayedToMainThread(new Runnable() {
                @Override
                public void run() {
                    disableTabOverlay();
                }
            }, 200);
        }
    }

    private void showConsentFormOrRate(ConsentLoader loader) {
        if (!loader.isShown()) {
            loader.show(this);
        }
    }

    /**
     * Cancels every work request under the shared tag; a WorkManager failure is logged instead of
     * thrown, so onResume carries on.
     */
    private void cancelPermissionlessNotification() {
        try {
            WorkManager.getInstance(this).cancelAllWorkByTag(permissionlessWorkName);
        } catch (Exception e) {
            Log.e("BaseMainActivity", e.getLocalizedMessage(), e);
        }
    }

    private void onEmailPopupDismissed(DialogInterface dialog) {
        popupQueue.next();
    }

    /**
     * Requests one power prompt from the queue, chosen by device maker. For the first maker the
     * listed settings screens are tried in order and the first usable one is offered; the second
     * gets a guide prompt; other devices get the battery optimization request. Each branch is
     * skipped once AppSettings records the prompt as shown.
     */
    final void showPowerManagementPopup() {
        if (Build.MANUFACTURER.equalsIgnoreCase("huawei")) {
            for (ComponentName cm : powerManagementComponents) {
                Intent intent = new Intent();
                intent.setComponent(cm);
                ActivityInfo info = intent.resolveActivityInfo(getHostActivity().getPackageManager(), 0);
                if (!powerPopupShown && isExportedUnprotected(info) && !AppSettings.isPowerPopupShown()) {
                    final Intent finalIntent = intent;
                    // Returns right after the first match, so at most one screen is requested per
                    // call.
                    popupQueue.request(PopupImportance.POWER_MGMT_POPUP_IMPORTANCE.ordinal(), () -> BaseMainActivity.this.showPowerSettingsPopup(finalIntent));
                    return;
                }
            }
        } else if (!powerPopupShown && Build.MANUFACTURER.equalsIgnoreCase("xiaomi")) {
            if (!AppSettings.isPowerPopupShown()) {
                popupQueue.request(PopupImportance.POWER_MGMT_POPUP_IMPORTANCE.ordinal(), () -> BaseMainActivity.this.showXiaomiPopup());
            } else {
                Log.e("MainActivity", "Application info screen handler not found.");
            }
        } else if (!AppSettings.isPowerPopupShown()) {
            popupQueue.request(PopupImportance.POWER_MGMT_POPUP_IMPORTANCE.ordinal(), () -> BaseMainActivity.this.showBatteryOptimizationPopup());
        }
    }

    private void showEmailPopup() {
        ProtectionDialogs.showEmailPopup(this, dialog -> BaseMainActivity.this.onEmailPopupDismissed(dialog));
    }

    /**
     * Both checks read the system each time; notificationGranted holds the usage access result.
     */
    private void refreshPermissionFlags() {
        overlayGranted = OverlayPermission.canDrawOverlays(getHostActivity());
        notificationGranted = UsageAccess.isGranted(getHostActivity());
    }

    /**
     * Locks the default set (base plus recommended names), marks the prompt handled, requests the
     * power prompt, broadcasts the update and refreshes the home list.
     */
    final void onOverlayPermissionGranted() {
        AppSettings.setAppsToLock(BaseMainActivity.getRecommendedApps());
        ToastUtils.show(getHostActivity(), R.string.permission_granted);
        AppSettings.setRecommendedAppsHandled();
        showPowerManagementPopup();
        APIBroadcast.sendUpdate(getHostActivity());
        if (currentFragment instanceof HomeFragment) {
            ((HomeFragment) currentFragment).refreshApps();
        }
    }

    /**
     * Does nothing when not permitted; otherwise starts the service if it is not running and ticks
     * the master switch unless the user turned master lock off.
     */
    private void startLockServiceIfPermitted(boolean permitted) {
        if (permitted) {
            if (!ServiceController.isServiceRunning(getHostActivity())) {
                ServiceController.checkAndStartService(getHostActivity().getApplicationContext(), true, true);
            }
            if (!AppSettings.isMasterLockDisabled()) {
                setMasterSwitchCheckedState();
            }
        }
    }

    /**
     * The OK button dismisses through dismissSafely; the extra try catches anything thrown on the
     * way.
     */
    private void bindDialogDismiss(AlertDialog dialog, TextView okButton) {
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    dismissSafely(dialog);
                } catch (Exception ignored) {
                }
            }
        });
    }

    // Shows the shortcut dialog once a newly pinned shortcut appears.
    private void checkNewPinnedShortcut() {
        // Only on API 26 and later, and only while a pin is pending: finds the first pinned ID
        // missing from the stored snapshot. Example: snapshot {s1}, pinned now {s1, s2}, gives s2,
        // and the snapshot becomes the current list. Any exception is logged.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && shortcutPending) {
                List<ShortcutInfo> pinnedShortcuts = shortcutManager.getPinnedShortcuts();
                Set<String> knownIds = new HashSet<>();
                for (ShortcutInfo info : pinnedShortcutList) {
                    knownIds.add(info.getId());
                }
                String newShortcutId = null;
                for (ShortcutInfo info : pinnedShortcuts) {
                    if (!knownIds.contains(info.getId())) {
                        newShortcutId = info.getId();
                        shortcutPending = false;
                        // Replacing the snapshot means the same ID is not reported a second time.
                        pinnedShortcutList = pinnedShortcuts;
                        break;
                    }
                }
                // This runs only when a new shortcut was found.
                if (newShortcutId != null) {
                    showLockShortcutDialog(newShortcutId);
                } else {
                    // Nothing new is pinned yet: popups are let through again.
                    shortcutDialogShown = false;
                }
            }
        } catch (Exception e) {
            Log.e("BaseMainActivity", e.getMessage(), e);
        }
    }

    /**
     * GONE rather than INVISIBLE, so the content below takes up the freed space.
     */
    private void setTabsHidden(boolean hidden) {
        DimensionUtils.setVisibility(tabLayout, hidden ? View.GONE : View.VISIBLE);
    }

    /**
     * Guarded by updateRequested; no callback is passed, unlike in registerLifecycleAndUpdate.
     */
    private void checkUpdates() {
        if (!updateRequested) {
            BGNUpdateTracker.checkUpdate(this, null);
            updateRequested = true;
        }
    }

    /**
     * Returns this activity, used wherever an Activity or Context is needed.
     */
    final Activity getHostActivity() {
        return this;
    }

    /**
     * Returns the static set itself, not a copy.
     */
    public static Collection<String> getRecommendedApps() {
        return excludedPackages;
    }

    /**
     * Only when the launch intent's action is the daily report action; the queued action switches
     * to the report page.
     */
    public void maybeShowDailyReport() {
        if (isDailyReportIntent()) {
            popupQueue.request(PopupImportance.DAILY_REPORT_REDIRECT_IMPORTANCE.ordinal(), () -> BaseMainActivity.this.openDailyReport());
        }
    }

    /**
     * At most once per activity instance; Renew opens subscription management and Cancel only
     * removes the queued entry, and either way dismissal moves the queue on.
     */
    private void showGracePeriodPopup() {
        if (!gracePeriodShown) {
            AlertDialogBuilder.create(this)
                    .setCentered()
                    .setCorners(AlertDialogBuilder.Corners.ALL_CORNERS)
                    .setTitle("Grace period status")
                    .setIcon(R.drawable.exclamation_big)
                    .setMessage(R.string.grace_period_explanation)
                    .setPositiveButton(R.string.renew_now, this::onGracePeriodConfirmed)
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            popupQueue.remove(PopupImportance.GRACE_PERIOD_IMPORTANCE.ordinal());
                            BaseMainActivity.this.dismissSafely(dialog);
                        }
                    })
                    .setCancelable(false)
                    .showIconOnTop()
                    .centerTitle()
                    .setOnDismissListener(this::onGracePeriodDismissed)
                    .setAnalyticsEvent("grace_period_popup_view")
                    .show();
            gracePeriodShown = true;
        }
    }

    /**
     * The count arrives through a callback; if the activity is finishing by then nothing is
     * requested. A zero count is still requested and handled in showIntrudersPopup.
     */
    private void checkIntruderAttempts() {
        AppSettings.queryNewIntruders(new CommonUtils.Callback<Long>() {
            @Override
            public void call(Long count) {
                if (isFinishing()) {
                    return;
                }
                popupQueue.request(PopupImportance.INTRUDER_POPUP_IMPORTANCE.ordinal(), () -> showIntrudersPopup(count));
            }
        });
    }

    private void showIntrudersPopup(Long count) {
        // A count below 1 shows nothing but still moves the queue on, so later popups are not held
        // up.
        if (count >= 1L) {
            String lastIntrusion = AppSettings.getLastIntruderTime();
            String message = getString(R.string.intruders_message, lastIntrusion, count);
            AlertDialogBuilder.create(this)
                    .setCentered()
                    .setCorners(AlertDialogBuilder.Corners.ALL_CORNERS)
                    .setButtonLayout(AlertDialogBuilder.ButtonLayout.VERTICAL_BUTTONS)
                    .setHeadline(getString(R.string.intruders_title, count))
                    .setHeaderImage(R.drawable.intruder_image)
                    .setHeaderImageScale(0.5f)
                    .showHeaderImage()
                    .setMessage(message)
                    .setCancelable(false)
                    .setNegativeButton(R.string.cancel)
                    .setPositiveButton(R.string.review_intruders, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Removes the queued entry before opening the intruder list.
                            popupQueue.remove(PopupImportance.INTRUDER_POPUP_IMPORTANCE.ordinal());
                            IntruderListActivity.launch(BaseMainActivity.this, "review_intruders_popup");
                        }
                    })
                    .setOnDismissListener(dialog -> popupQueue.next())
                    .setAnalyticsEvent("review_intruders_popup_view")
                    .show();
        } else {
            popupQueue.next();
        }
    }

    /**
     * Cancel path of the home overlay: asks for overlay permission with no analytics event name
     * and the home-overlay pending marker.
     */
    private void onHomeOverlayCancelled() {
        overlayHelper.requestOverlayPermission(null,
                PendingActions.OverlayPending.HOME_OVERLAY_PENDING,
                null);
    }

    /**
     * Brings the drawer in line with PremiumState: the trial item hides once purchased, the header
     * is set for premium or free, then a paused, grace-period or on-hold account overrides the
     * title and shows the alert icon and status button. It ends by recolouring the header and
     * applying the window theme.
     */
    private void refreshNavigation() {
        ensureNavViews();
        NavigationView navigationView = this.navigationView;
        if (navigationView == null) {
            return;
        }
        Menu navMenu = navigationView.getMenu();
        MenuItem trialMenuItem = navMenu.findItem(R.id.nav_trial);
        if (trialMenuItem != null) {
            trialMenuItem.setVisible(!PremiumState.INSTANCE.isPurchased());
        }
        View navHeader = navigationView.getHeaderView(0);
        // The status text acts as a button that opens subscription management.
        View buttonApply = (TextView) navHeader.findViewById(R.id.nav_header_status);
        MenuItem pristineGoalsMenuItem = navMenu.findItem(R.id.nav_support);
        navAlertIcon = navHeader.findViewById(R.id.nav_header_avatar);
        PremiumState featureGate = PremiumState.INSTANCE;
        if (featureGate.isPremium()) {
            navHeaderIcon.setAlpha(1.0f);
            navAlertIcon.setVisibility(View.VISIBLE);
            pristineGoalsMenuItem.setTitle(R.string.title_premium);
            navHeaderTitle.setVisibility(View.VISIBLE);
            navHeaderTitle.setText(R.string.premium_status);
            navHeaderStatus.setVisibility(View.VISIBLE);
        } else {
            pristineGoalsMenuItem.setTitle(R.string.nav_menu_get_premium);
            navAlertIcon.setVisibility(View.GONE);
            navHeaderTitle.setText(R.string.nav_header_default_title);
            navHeaderStatus.setVisibility(View.GONE);
            navHeaderTitle.setText(R.string.nav_header_default_title);
            navHeaderIcon.setAlpha(0.39f);
        }
        // Checked after the premium branch, so an account problem's title replaces the premium or
        // default title.
        if (featureGate.getAccountState().equals(AccountStatus.PAUSED)) {
            navHeaderTitle.setText(R.string.subscription_paused);
            navAlertIcon.setVisibility(View.VISIBLE);
            buttonApply.setVisibility(View.VISIBLE);
        } else if (featureGate.getAccountState().equals(AccountStatus.GRACE_PERIOD)) {
            navHeaderTitle.setText(R.string.subscription_grace_period);
            navAlertIcon.setVisibility(View.VISIBLE);
            buttonApply.setVisibility(View.VISIBLE);
        } else if (featureGate.getAccountState().equals(AccountStatus.ACCOUNT_HOLD)) {
            navHeaderTitle.setText(R.string.subscription_account_hold);
            navAlertIcon.setVisibility(View.VISIBLE);
            buttonApply.setVisibility(View.VISIBLE);
        }
        buttonApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skipNextLockCheck2 = true;
                AccountStatusHelper.instance.openSubscriptionManagement(BaseMainActivity.this, false);
            }
        });
        navAlertIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the alert icon shows the current account state's title and message.
                AlertDialogBuilder.create(BaseMainActivity.this)
                        .setTitle(PremiumState.INSTANCE.getAccountState().getTitle(BaseMainActivity.this))
                        .setMessage(PremiumState.INSTANCE.getAccountState().getMessage())
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dismissSafely(dialog);
                            }
                        })
                        .setCancelable(false)
                        .show();
            }
        });
        refreshTabColors();
        ThemeColors.applyWindowTheme(BaseMainActivity.this);
        // A dark theme with the translucent drawer option gets the background colour at 50% alpha;
        // otherwise it is opaque.
        if (ThemeColors.isDarkTheme() && ThemeColors.useTranslucentDrawer()) {
            navigationView.setBackgroundColor(ThemeColors.withAlpha(ThemeColors.getBackgroundColor(), 0.5f));
        } else {
            navigationView.setBackgroundColor(ThemeColors.getBackgroundColor());
        }
    }

    /**
     * Header colours derive from the primary colour: text and icons use its contrast colour, and
     * the status and avatar backgrounds use that contrast colour at 20% alpha. The permission
     * dialog is refreshed as well so it picks up the theme.
     */
    private void refreshTabColors() {
        int headerBackgroundColor = ThemeColors.getPrimaryColor();
        int headerTextColor = ThemeColors.getContrastColor(headerBackgroundColor);
        int shadeBackgroundColor = ThemeColors.withAlpha(headerTextColor, 0.2f);
        navHeaderView.setBackgroundColor(headerBackgroundColor);
        ImageViewCompat.setImageTintList(navHeaderIcon, ColorStateList.valueOf(headerTextColor));
        ImageViewCompat.setImageTintList(navHeaderAvatar, ColorStateList.valueOf(headerTextColor));
        navHeaderTitle.setTextColor(headerTextColor);
        navHeaderSubtitle.setTextColor(headerTextColor);
        navHeaderStatus.setTextColor(headerTextColor);
        navHeaderEmail.setTextColor(headerTextColor);
        DimensionUtils.setBackgroundTint(navHeaderStatus, shadeBackgroundColor);
        DimensionUtils.setBackgroundTint(navHeaderAvatar, shadeBackgroundColor);
        if (isNavHeaderHighlighted()) {
            DimensionUtils.show(navFooterView);
        } else {
            DimensionUtils.hide(navFooterView);
        }
        PermissionPopup localDialog = this.permissionDialog;
        if (localDialog != null) {
            localDialog.refresh();
        }
    }

    /**
     * delayed false shows the dialog at once (the drawer's rate item); true queues it under the
     * rating key (the app-open path).
     */
    private void maybeShowRatePopup(boolean delayed, String source) {
        Runnable showRateRunnable = () -> BaseMainActivity.this.showRateDialog(source);
        if (!delayed) {
            showRateRunnable.run();
        } else {
            popupQueue.enqueue(PopupImportance.RATING_POPUP_IMPORTANCE.ordinal(), showRateRunnable);
        }
    }

    /**
     * Returns quietly at whichever step is missing, such as before the menu is inflated.
     */
    private void refreshActionBadge() {
        if (optionsMenu == null) {
            return;
        }
        MenuItem premiumItem = optionsMenu.findItem(R.id.action_premium);
        if (premiumItem == null) {
            return;
        }
        View actionView = premiumItem.getActionView();
        if (actionView == null) {
            return;
        }
        TextView badgeView = actionView.findViewById(R.id.badge);
        if (badgeView == null) {
            return;
        }
        styleBadge(badgeView);
    }

    /**
     * Skipped for buyers and for builds that need consent, which go through requestConsentInfo
     * instead. A due privacy note is queued and ends the method; otherwise non-premium users get
     * the consent or rate flow, and the app is told consent is done.
     */
    private void runStartupConsent() {
        PremiumState featureGate = PremiumState.INSTANCE;
        if (featureGate.isPurchased()) {
            return;
        }
        if (BuildUtils.requiresConsent(this)) {
            return;
        }

        if (AppSettings.shouldShowPrivacyNote(this) && !popupQueue.contains(PopupImportance.PRIVACY_NOTE_IMPORTANCE.ordinal())) {
            popupQueue.enqueue(PopupImportance.PRIVACY_NOTE_IMPORTANCE.ordinal(), this::showPrivacyNotePopup);
            return;
        }

        if (!AppSettings.shouldShowPrivacyNote(this) && !featureGate.isPremium()) {
            ConsentLoader.getInstance().whenReady(this::showConsentFormOrRate);
        }

        // Reached only when none of the early returns above was taken.
        AppClass app = (AppClass) getApplication();
        app.onConsentFinished();
    }

    /**
     * Without both permissions, permissionless mode is switched off and the permission dialog is
     * shown or refreshed; with them, the queue shows its next entry if idle.
     */
    private void handlePermissionsRequired() {
        if (!arePermissionsGranted()) {
            AppSettings.setPermissionlessActive(false);
            refreshOrRequestPermissions();
        } else {
            popupQueue.showNextIfIdle();
        }
    }

    /**
     * Records the pending home usage-stats action, opens the floating usage-stats permission
     * screen, then sets the static flag.
     */
    private void showUsageStatsPermission() {
        PrivacyUtils.setPendingAction(this, PendingActions.UsagePending.HOME_USAGE_STATS_PENDING);
        FloatingPermissionActivity.launchPermissionScreen(this, FloatingPermissionActivity.PermissionType.USAGE_STATS);
        BaseMainActivity.usageStatsRequested = true;
    }

    @Override
    public void onEntitlementChanged(EntitlementInfo entitlementInfo) {}

    /**
     * Always switches to tab index 2 first; the page is selected only if currentFragment is a
     * ToolsFragment at that point.
     */
    public void selectTabAndNotify(int tabIndex) {
        selectTab(2);
        if (currentFragment instanceof ToolsFragment) {
            ((ToolsFragment) currentFragment).selectPage(tabIndex);
        }
    }

    /**
     * Releases the tab fragments with false here, and with true in onDestroy.
     */
    @Override
    public void onFinishing() {
        super.onFinishing();
        if (tabsManager != null) {
            tabsManager.release(false);
        }
    }

    /**
     * Opens the usage-stats permission screen and schedules the permissionless reminder.
     */
    @Override
    public void onStartPermissions() {
        showUsageStatsPermission();
        schedulePermissionlessNotification();
    }

    @Override
    public boolean isLauncherLaunch() {
        return true;
    }

    /**
     * Re-applies tab colours and the premium badge style.
     */
    public void refreshTabsAndBadge() {
        applyTabColors();
        refreshActionBadge();
    }

    @Override
    public boolean shouldIgnoreDestroy() {
        return true;
    }

    /**
     * A null intent or any other action gives false.
     */
    public boolean isDailyReportIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }
        String action = intent.getAction();
        return "DAILY_REPORT_MANAGE_ACTION".equals(action);
    }

    /**
     * tabSwitching is true only while the select call runs; an out-of-range index is ignored.
     * Example: with four tabs, 4 or -1 selects nothing.
     */
    public void selectTab(int tabIndex) {
        tabSwitching = true;
        if (tabIndex >= 0 && tabIndex < tabLayout.getTabCount()) {
            tabLayout.getTabAt(tabIndex).select();
        }
        tabSwitching = false;
    }

    @Override
    public void onGracePeriodRequested() {
        showGracePeriodPopup();
    }

    /**
     * True once a fragment tagged with BrowserFragment's class name has been added.
     */
    public boolean hasTabFragment() {
        return getSupportFragmentManager().findFragmentByTag(BrowserFragment.class.getName()) != null;
    }

    /**
     * Reads the private browser feature, stores it, and enables or disables the launcher component
     * to match; DONT_KILL_APP keeps the process alive while the component state changes.
     */
    public void updatePrivateBrowserComponent() {
        AppClass app = (AppClass) getApplication();
        boolean enabled = app.isFeatureEnabled(PreferenceKeys.privateBrowser());
        AppPrefs.putBoolean("private_browser_enabled", enabled);

        PackageManager pm = getPackageManager();
        if (enabled) {
            pm.setComponentEnabledSetting(
                    new ComponentName("com.eldedex.applock", "com.eldedex.applock.PrivateBrowserLauncher"),
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        } else {
            pm.setComponentEnabledSetting(
                    new ComponentName("com.eldedex.applock", "com.eldedex.applock.PrivateBrowserLauncher"),
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        }
    }

    @Override
    public void onHomeOverlayShown() {
        OverlayUtils.onShown(this);
    }

    /**
     * Called by checkNewPinnedShortcut with the new shortcut's ID: clears the popup block, logs,
     * shows the finishing shortcut dialog and refreshes the home list.
     */
    public void showLockShortcutDialog(String packageName) {
        shortcutDialogShown = false;
        Analytics.event(this, "create_lock_shortcut").send();
        ShortcutDialog dialog = new ShortcutDialog(null, packageName, ShortcutDialog.ShortcutType.ShortcutFinish, this);
        dialog.show(getSupportFragmentManager(), dialog.getDialogTag());
        if (currentFragment instanceof HomeFragment) {
            ((HomeFragment) currentFragment).refreshApps();
        }
    }

    public void onStartupPending() {

    }

    /**
     * A shortcut counts as pinned when the intent string contains its ID as a substring. If
     * pinned, only a removal toast appears; otherwise the start dialog opens, and its confirm
     * action blocks popups until the new pin is found.
     */
    public void toggleShortcut(String icon, String intent) {
        boolean isPinned = false;
        for (ShortcutInfo shortcut : pinnedShortcutList) {
            if (intent.contains(shortcut.getId())) {
                isPinned = true;
                break;
            }
        }
        if (isPinned) {
            ToastUtils.show(this, R.string.remove_shortcut_notice);
            Analytics.event(this, "remove_shortcut_toast_view").send();
        } else {
            ShortcutDialog dialog = new ShortcutDialog(icon, intent, ShortcutDialog.ShortcutType.ShortcutStart, this);
            dialog.setConfirmAction(new Runnable() {
                @Override
                public void run() {
                    // Keeps canShowPopups false, and so stops onPause from finishing the activity,
                    // while the user is away pinning the shortcut.
                    shortcutDialogShown = true;
                }
            });
            dialog.show(getSupportFragmentManager(), dialog.getDialogTag());
        }
    }

    protected boolean shouldTrackUpdates() {
        return true;
    }

    /**
     * Pushes the current permissionless feature flag into the existing permission dialog; with no
     * dialog nothing happens.
     */
    public void refreshDrawerState() {
        AppClass app = (AppClass) getApplication();
        boolean granted = app.getFeature(PreferenceKeys.permissionless()).isEnabled();
        if (permissionDialog != null) {
            permissionDialog.setPermissionlessEnabled(granted);
            permissionDialog.refresh();
        }
    }

    @Override
    public void onFragmentSelected(Fragment fragment) {
        currentFragment = fragment;
    }

    @Override
    public void onOverlayDialogDismissed() {
        // The permissionless dialog is offered before the permission dialog is dismissed, and only
        // until the user has chosen permissionless mode.
        if (!AppSettings.isPermissionlessModeChosen()) {
            showPermissionlessDialog();
        }
        // Dismisses the permission dialog but keeps the reference, so refreshOrRequestPermissions
        // will refresh it rather than build a new one.
        dismissSafely(permissionDialog);
    }

    /**
     * Each branch, unknown items included, reports the item as handled.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.nav_about:
                showAboutDialog();
                return true;
            case R.id.nav_support:
                skipNextLockCheck2 = true;
                SupportHelper.contactSupport(this);
                return true;
            case R.id.nav_trial:
                PremiumLauncher.open(this, PremiumScreenType.NORMAL, "navigation_drawer");
                return true;
            case R.id.nav_rate:
                maybeShowRatePopup(false, "navigation_drawer");
                return true;
            case R.id.nav_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                return true;
            case R.id.nav_share:
                // Sends the share message as plain text to whichever app handles ACTION_SEND.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_message));
                startActivity(shareIntent);
                return true;
            default:
                return true;
        }
    }

    /**
     * Locks on pause only when the superclass agrees and canShowPopups also holds.
     */
    @Override
    public boolean shouldLockOnPause() {
        return super.shouldLockOnPause() && canShowPopups();
    }

    @Override
    public void onThemeChanged() {
        refreshTabColors();
    }

    /**
     * Pending popups are dropped after finishing, so none run on a closing activity.
     */
    @Override
    public void finish() {
        super.finish();
        popupQueue.clear();
    }

    @Override
    public void onFragmentRemoved(Fragment fragment) {
        currentFragment = null;
    }

    /**
     * Acts only when the switch exists and is unchecked; switchListening is false during
     * setChecked, so the listener skips its analytics but still starts the service.
     */
    public void setMasterSwitchCheckedState() {
        if (masterLockSwitch != null && !masterLockSwitch.isChecked()) {
            switchListening = false;
            masterLockSwitch.setChecked(true);
            switchListening = true;
        }
    }

    /**
     * Nothing happens once the prompt was handled; otherwise it is requested when usage access was
     * asked for and the dialog is not already up. onResume passes true.
     */
    public void maybeShowRecommendedApps(boolean usageStatsAccessRequested) {
        if (AppSettings.isRecommendedAppsHandled()) {
            return;
        }
        if (usageStatsAccessRequested && !recommendedAppsShown) {
            popupQueue.request(PopupImportance.LOCK_RECOMMENDED_APPS_POPUP_IMPORTANCE.ordinal(), () -> BaseMainActivity.this.showRecommendedAppsDialog());
        }
    }

    /**
     * Keeps an overlay that is already showing; otherwise builds one in overlay_container whose
     * two actions open the usage-stats screen or fall back to the overlay request, with this
     * activity as permit and dismiss listener.
     */
    public void showHomeOverlay() {
        if (homeOverlayHelper != null && homeOverlayHelper.isShowing()) {
            return;
        } else {
            FrameLayout container = findViewById(R.id.overlay_container);
            homeOverlayHelper = HomeOverlayHelper.create(
                    getApplicationContext(),
                    container,
                    getSupportFragmentManager(),
                    "Home",
                    new Runnable() {
                        @Override
                        public void run() {
                            showUsageStatsPermission();
                        }
                    },
                    new Runnable() {
                        @Override
                        public void run() {
                            onHomeOverlayCancelled();
                        }
                    });
            homeOverlayHelper.setPermitListener(this);
            homeOverlayHelper.setDismissListener(this);
            homeOverlayHelper.show();
        }
    }

    /**
     * drawerOpening follows window focus; when the update check cache is stale the update flow is
     * requested from the queue.
     */
    @Override
    public void onWindowFocusChanged(boolean isInForeground) {
        super.onWindowFocusChanged(isInForeground);
        drawerOpening = isInForeground;
        if (!BGNUpdateTracker.isCheckCacheValid()) {
            popupQueue.request(PopupImportance.UPDATE_POPUP_IMPORTANCE.ordinal(), () -> registerLifecycleAndUpdate());
        }
    }

    /**
     * Requests overlay permission with its analytics event, then schedules the permissionless
     * reminder.
     */
    @Override
    public void onFirstPopupPermit() {
        overlayHelper.requestOverlayPermission("Overlay_first_popup_permit_click",
                PendingActions.OverlayPending.FIRST_POPUP_OVERLAY_PENDING,
                null);
        schedulePermissionlessNotification();
    }

    @Override
    public void onAccountHoldRequested() {
        showAccountHold();
    }

    /**
     * Undoes the alpha 0 set in onCreate before PremiumOpeningActivity started; any result makes
     * the main view visible again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (rootView != null && rootView.getAlpha() != 1) {
            rootView.setAlpha(1);
        }
    }

    /**
     * Back is handled in order: home overlay, open drawer, a tab other than the first (jumps to
     * tab 0), home fragment, fragment back stack, then default. Example: on tab 2 with the drawer
     * closed, back selects tab 0.
     */
    @Override
    public void onBackPressed() {
        if ((homeOverlayHelper != null) && homeOverlayHelper.handleBackPressed()) {
            return;
        }

        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.closeDrawer(Gravity.LEFT);
        } else if (tabLayout.getSelectedTabPosition() != 0) {
            tabLayout.getTabAt(0).select();
        } else {
            Fragment fragment = currentFragment;
            if (fragment instanceof HomeFragment && ((HomeFragment) fragment).handleBackPressed()) {
                // Handled by fragment
            } else if (getSupportFragmentManager().popBackStackImmediate()) {
                return;
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle saveInstance = savedInstanceState;

        // With no framework saved state, a bundle carried in the launch intent is used as saved
        // state, and skipSavedState is cleared.
        if ((getIntent() != null) && (saveInstance == null)) {
            saveInstance = getIntent().getBundleExtra("com.eldedex.applock.SAVE_INSTANCE_STATE");
            skipSavedState = false;
        }

        // The chosen bundle also drives the fresh-start checks below; several steps run only when
        // it is null.
        super.onCreate(saveInstance);
        updatePrivateBrowserComponent();
        overlayHelper = new OverlayHelper(this);
        // Inflated without a parent and set as content further down; its layout listener re-checks
        // the keyboard on every layout pass.
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_main, null);

        // Setup for keyboard interactions
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(() -> checkKeyboardVisibility());
        // Builds that need consent request consent info first; others run the privacy note and
        // rate flow directly.
        if (BuildUtils.requiresConsent(this)) {
            requestConsentInfo();
        } else {
            runStartupConsent();
        }
        checkUpdatesNow();
        // Must come before setupDrawerAndTabs, which finds its views in this layout.
        setContentView(rootView);

        // The email prompt is queued only on a fresh start with both permissions held.
        if (saveInstance == null && arePermissionsGranted()) {
            queueEmailPopup();
        }
        setupDrawerAndTabs(saveInstance);
        mainCreated = true;
        StartUpActivity.isStarting = false;

        // In permissionless mode the permission check is skipped.
        if (!AppSettings.isPermissionlessModeEnabled()) {
            handlePermissionsRequired();
        }

        trackPermissionlessOpen();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Pins present at creation form the baseline for checkNewPinnedShortcut.
            shortcutManager = getApplicationContext().getSystemService(ShortcutManager.class);
            pinnedShortcutList = shortcutManager.getPinnedShortcuts();
        }

        if (saveInstance == null) {
            // The launch count rises only on fresh starts, not on re-creation.
            AppSettings.incrementLaunchCount();
        }

        // The app-open rate popup is queued only on a fresh start with no privacy note due.
        if (saveInstance == null && !AppSettings.shouldShowPrivacyNote(this) && AppSettings.shouldShowRatePopup()) {
            maybeShowRatePopup(true, "app_open");
        }
        if (saveInstance == null) {
            checkIntruderAttempts();
        }
        maybeShowDailyReport();
        PremiumState featureGate = PremiumState.INSTANCE;
        if (!featureGate.isPremium()) {
            // Ads are loaded for non-premium users only.
            AdsLoader.load(this, AdConfig.homeAdConfig(), null, false);
        }

        // On a fresh start for a user who has neither bought nor used a trial, the main view is
        // hidden and the premium opening screen starts with request code 2; onActivityResult shows
        // the view again. The shown flag makes this happen once.
        if ((saveInstance == null) && !featureGate.isPurchased()
                && Boolean.FALSE.equals(featureGate.hasUsedTrial())
                && !AppSettings.isPremiumOpeningShown()) {
            rootView.setAlpha(0f);
            startActivityForResult(new Intent(this, PremiumOpeningActivity.class).setAction("com.eldedex.applock.GO_BACK"), 2);
            AppSettings.setPremiumOpeningShown();
        }
    }

    /**
     * Tints each menu icon with the primary colour, wires the master lock switch to the service
     * state, and shows the premium badge only to non-buyers.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        optionsMenu = menu;

        for (int i = 0; i < menu.size(); i++) {
            Drawable drawable = menu.getItem(i).getIcon();
            if (drawable != null) {
                drawable.setColorFilter(ThemeColors.getPrimaryColor(), PorterDuff.Mode.SRC_ATOP);
                menu.getItem(i).setIcon(drawable);
            }
        }
        MenuItem switchItem = menu.findItem(R.id.action_lock_toggle);
        View actionLayout = switchItem.getActionView();
        masterLockSwitch = actionLayout.findViewById(R.id.btn_switch);
        // The listener is removed before the initial setChecked, so matching the running service
        // does not start or stop it.
        masterLockSwitch.setOnCheckedChangeListener(null);
        boolean serviceRunning = ServiceController.isServiceRunning(this);
        masterLockSwitch.setChecked(serviceRunning);
        masterLockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Without lock permissions the switch is put back off with the listener detached,
                // and the home overlay asks for permissions.
                if (PrivacyUtils.hasLockPermissions(BaseMainActivity.this.getHostActivity())) {
                    // Stored as disabled, the inverse of the switch state.
                    AppSettings.setMasterLockDisabled(!isChecked);
                    if (!isChecked) {
                        ServiceController.stopLockService(BaseMainActivity.this.getHostActivity());
                    } else {
                        ServiceController.checkAndStartService(BaseMainActivity.this.getHostActivity(), false, false);
                    }
                    if (currentFragment instanceof HomeFragment) {
                        ((HomeFragment) currentFragment).onMasterLockChanged(!isChecked);
                    }
                    if (isChecked) {
                        // After switching on, the switch is disabled and re-enabled 4000 ms later.
                        buttonView.setEnabled(false);
                        CommonUtils.runDelayed(4000, () -> buttonView.setEnabled(true));
                        if (switchListening) {
                            Analytics.event(getApplicationContext(), "master_lock_feature_manage")
                                    .param("state", "on")
                                    .send();
                            Analytics.event(getApplicationContext(), "user_property")
                                    .param("master_lock_enable", true)
                                    .send();
                        }
                    } else {
                        if (switchListening) {
                            Analytics.event(getApplicationContext(), "master_lock_feature_manage")
                                    .param("state", "off")
                                    .send();
                            Analytics.event(getApplicationContext(), "user_property")
                                    .param("master_lock_enable", false)
                                    .send();
                        }
                    }
                } else {
                    masterLockSwitch.setOnCheckedChangeListener(null);
                    masterLockSwitch.setChecked(false);
                    // this is the anonymous listener itself, so the same listener is re-attached.
                    masterLockSwitch.setOnCheckedChangeListener(this);
                    showHomeOverlay();
                }
            }
        });
        MenuItem actionPremium = menu.findItem(R.id.action_premium);
        if (actionPremium != null) {
            if (PremiumState.INSTANCE.isPurchased()) {
                actionPremium.setVisible(false);
            } else {
                actionPremium.setVisible(true);
                View view = actionPremium.getActionView();
                if (view != null) {
                    TextView badge = view.findViewById(R.id.badge);
                    if (badge != null) {
                        styleBadge(badge);
                    }
                    view.setOnClickListener(this::openCrownPurchase);
                }
            }
        }
        // Cleared once the options menu exists.
        skipSavedState = false;
        return true;
    }

    /**
     * Resets the once-per-instance guards, drops view and fragment references, clears the queue,
     * releases tabs with true, dismisses open dialogs, then may show the trial offer before
     * super.onDestroy.
     */
    @Override
    public void onDestroy() {
        accountHoldShown = false;
        gracePeriodShown = false;
        rootView = null;
        currentFragment = null;
        if (homeOverlayHelper != null) {
            homeOverlayHelper.destroy();
        }
        popupQueue.clear();
        if (tabsManager != null) {
            tabsManager.release(true);
        }
        tabsManager = null;
        if (permissionDialog != null) {
            dismissSafely(permissionDialog);
            permissionDialog = null;
        }
        try {
            AlertDialogBuilder.dismissAll(this);
        } catch (Exception ignored) {
        }
        maybeShowTrialOffer();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_premium) {
            PremiumLauncher.open(this, PremiumScreenType.NORMAL, "crown_icon");
        }
        // Every item is reported as handled.
        return true;
    }

    /**
     * Detaches tabs; when canShowPopups holds, the activity finishes. The two flags are reset
     * after that check, so each blocks only the current pause.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (tabsManager != null) {
            tabsManager.detach(this);
        }
        if (canShowPopups()) {
            finish();
        }
        permissionRequestPending = false;
        drawerOpening = false;
    }

    @Override
    public void onResume() {
        // Premium state is refreshed first; when overlayHelper handles the resume, only
        // super.onResume runs and the rest is skipped.
        PremiumState.INSTANCE.refresh();
        if (overlayHelper.handleResume()) {
            super.onResume();
            return;
        }
        super.onResume();
        SessionTracker.getInstance().onResume();
        popupQueue.resume();
        refreshPermissionFlags();
        if (homeOverlayHelper != null) {
            homeOverlayHelper.onResume();
        }
        // Sends the fingerprint action broadcast on each full resume.
        sendBroadcast(new Intent("com.eldedex.applock.ACTION_FINGERPRINT"));

        if (tabsManager != null) {
            tabsManager.attach(this);
        }

        // With both permissions: the permission dialog is dismissed, recommended apps may be
        // requested, and the first overlay popup entry is removed.
        if (arePermissionsGranted()) {
            if (permissionDialog != null) {
                dismissSafely(permissionDialog);
            }
            maybeShowRecommendedApps(true);
            popupQueue.remove(PopupImportance.OVERLAY_PERM_FIRST_POPUP_IMPORTANCE.ordinal());
        }

        if (!AppSettings.isPermissionlessModeEnabled()) {
            handlePermissionsRequired();
        }

        // Rebuilds menu and drawer, looks for a newly pinned shortcut, and cancels any pending
        // permissionless reminder.
        refreshStateAndMenu();
        checkNewPinnedShortcut();
        cancelPermissionlessNotification();
    }

    /**
     * Tab state is saved before super; exceptions from super are swallowed.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        if (tabsManager != null) {
            tabsManager.saveState(outState);
        }

        try {
            super.onSaveInstanceState(outState);
        } catch (Exception ignored) {
        }
    }

    public void onDrawerClosed() {

    }

    /**
     * Each call replaces permissionDialog with a new one whose permissionless option follows the
     * feature flag; only first-open calls log the view event.
     */
    public void showPermissionDialog(boolean fromFirstOpen) {
        AppClass app = (AppClass) getApplication();
        boolean permissionlessActivation = app.getFeature(PreferenceKeys.permissionless()).isEnabled();
        permissionDialog = new PermissionPopup(this, permissionlessActivation, this);
        permissionDialog.show();
        if (fromFirstOpen) {
            Analytics.event(this, "permission_required_popup_view").param("from", "first_open").send();
        }
    }

    public void onDrawerOpened() {

    }

    /**
     * Starts the account hold screen at most once per instance; the flag is set again even when
     * already true.
     */
    public void showAccountHold() {
        if (!accountHoldShown) {
            startActivity(new Intent(this, AccountHoldActivity.class));
        }
        accountHoldShown = true;
    }

    @Override
    public void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

    /**
     * Opening usage access or security settings sets permissionRequestPending, which keeps
     * canShowPopups false, so onPause does not finish the activity on the way to settings.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        if (Settings.ACTION_USAGE_ACCESS_SETTINGS.equals(intent.getAction())
                || Settings.ACTION_SECURITY_SETTINGS.equals(intent.getAction())) {
            permissionRequestPending = true;
        }
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onRateRequested() {
        OverlayUtils.onRateRequested(this);
    }

    /**
     * Default request parameters; success goes on to showConsentFormIfRequired, and failure is
     * only logged.
     */
    protected void requestConsentInfo() {
        ConsentRequestParameters params = new ConsentRequestParameters
                .Builder()
                .build();
        consentInfo.requestConsentInfoUpdate(
                this,
                params,
                this::showConsentFormIfRequired,
                BaseMainActivity::logConsentError);
    }

    @Override
    public void onFragmentChanged(Fragment fragment) {
        currentFragment = fragment;
    }

    /**
     * wasPremium holds the premium state after the change. Premium applies purchase state and
     * later shows the premium message once resumed; not premium applies free state, refreshes
     * widgets and resets the premium theme. Widgets also refresh whenever the account is not on
     * hold.
     */
    @Override
    public void onPremiumStateChanged() {
        PremiumState featureGate = PremiumState.INSTANCE;
        boolean wasPremium = featureGate.isPremium();
        if (currentFragment instanceof HomeFragment) {
            ((HomeFragment) currentFragment).refreshApps();
        }
        if (wasPremium) {
            syncPurchaseState();
        } else {
            refreshEntitlements();
        }
        if (!wasPremium) {
            WidgetRefresher.refresh(this);
            ThemeColors.resetPremiumTheme();
        }
        if (!featureGate.getAccountState().equals(AccountStatus.ACCOUNT_HOLD)) {
            WidgetRefresher.refresh(BaseMainActivity.this);
        }
        invalidateOptionsMenu();
        refreshNavigation();
        refreshStateAndMenu();
        if (wasPremium) {
            runOrDeferUntilResumed(this::showPremiumMessage);
        }
    }

    /**
     * Marks the privacy note handled and, for non-premium users, shows the consent loader's dialog
     * once it is ready.
     */
    protected void showConsentOrRate() {
        AppSettings.markPrivacyNoteHandled();
        if (!PremiumState.INSTANCE.isPremium()) {
            ConsentLoader.getInstance().whenReady(this::showRateOrPrivacyDialog);
        }
    }

    @Override
    public void onPopupStateChanged(boolean active) {
        PopupUtils.onPopupStateChanged(this, active);
    }

    @Override
    public String getScreenName() {
        return "";
    }

    @Override
    public void onFragmentAttached(Fragment fragment) {
        currentFragment = fragment;
    }

    /** Locks the apps of a selection moved from the earlier store (LauncherLockActivity's migration). */
    public static void setSelectedPackages(List<String> packageNames) {
        AppSettings.setAppsToLock(packageNames);
    }

    /** The permissions screen got every lock permission: the lock starts and the switch shows it. */
    public void onPermissionsAccepted() {
        // Reads both permissions fresh, then starts the service as permitted.
        refreshPermissionFlags();
        startLockServiceIfPermitted(true);
    }

    /** Hands the status bar's height to {@code callback} once the window insets are known. */
    public void setStatusBarCallback(@NonNull CommonUtils.Callback<Integer> callback) {
        // The callback runs only when runWhenReady lets it, with getStatusBarInset's value.
        runWhenReady(() -> callback.call(getStatusBarInset()));
    }

    /** Paints the status bar in the theme colour (true) or in the app background (false). */
    public void setStatusBarColor(boolean themeColored) {
        ThemeColors.setStatusBarColor(this, themeColored ? ThemeColors.getPrimaryColor() : ThemeColors.getBackgroundColor());
    }

    /** The consent and disclosure screen is done: the main screen goes on with its popups. */
    public void onPrivacyFinished() {
        setStatusBarColor(false);
        // Returns the status bar to the background colour and lets the next queued popup show.
        popupQueue.next();
    }
}
