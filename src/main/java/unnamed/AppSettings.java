package unnamed;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.BatteryManager;
import android.provider.Settings;

import androidx.core.content.ContextCompat;
import androidx.core.content.pm.PackageInfoCompat;
import androidx.work.WorkManager;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.eldedex.applock.activities.CameraPermissionActivity;
import com.eldedex.applock.data.model.AppModel;
import com.eldedex.applock.data.model.IntruderModel;
import com.eldedex.applock.data.model.LockModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import time.TimeSource;

/**
 * Typed access to the app's settings, stored through {@link AppPrefs}.
 */
public final class AppSettings {
    private static final String KEY_PIN = "pin";
    private static final String KEY_RANDOM_KEYBOARD = "random_keyboard";
    private static final String KEY_PATTERN = "pattern";
    private static final String KEY_SETUP_COMPLETED = "setup_completed";
    private static final String KEY_RECOVERY_EMAIL = "email";
    private static final String KEY_APP_LANGUAGE = "app_language";
    private static final String KEY_PREMIUM_ACTIVE = "premium_active";

    /** Stored PIN value meaning that no PIN was set. */
    public static final String NO_PIN = "0";

    private AppSettings() {
    }

    /** The stored PIN, or "0" when none was set. */
    public static String getPin() {
        return AppPrefs.getString(KEY_PIN, NO_PIN);
    }

    /** Whether the PIN keypad shows its digits in a new random order each time. */
    public static boolean isRandomKeyboardEnabled() {
        return AppPrefs.getBoolean(KEY_RANDOM_KEYBOARD, false);
    }

    /** Stored pattern value meaning that no pattern was set. */
    public static final String NO_PATTERN = "none";

    /** The stored lock pattern as PatternUtils.patternToString gives it, or "none". */
    public static String getPattern() {
        return AppPrefs.getString(KEY_PATTERN, NO_PATTERN);
    }

    public static void setPattern(String pattern) {
        AppPrefs.putString(KEY_PATTERN, pattern);
    }

    /** Whether the first-run setup wizard was finished. */
    public static boolean isSetupCompleted() {
        return AppPrefs.getBoolean(KEY_SETUP_COMPLETED, false);
    }

    /** Whether the app is set up (the first-run setup was finished). */
    public static boolean isInitialized(Context context) {
        return isSetupCompleted();
    }

    public static void setSetupCompleted(boolean completed) {
        AppPrefs.putBoolean(KEY_SETUP_COMPLETED, completed);
    }

    /** The e-mail address for password recovery, or "" when none was set. */
    public static String getRecoveryEmail() {
        return AppPrefs.getString(KEY_RECOVERY_EMAIL, "");
    }

    public static void setRecoveryEmail(String email) {
        AppPrefs.putString(KEY_RECOVERY_EMAIL, email);
    }

    // ---- Main screen (popups, permissionless mode, master lock) -----------------------------
    private static final String KEY_PERMISSIONLESS_ACTIVE = "permissionless_mode_active";
    private static final String KEY_PERMISSIONLESS_CHOSEN = "permissionless_mode_chosen";
    private static final String KEY_PERMISSIONLESS_OFFER_SHOWN = "permissionless_offer_shown";
    private static final String KEY_RECOMMENDED_APPS_HANDLED = "recommended_apps_handled";
    private static final String KEY_POWER_POPUP_PENDING = "power_popup_pending";
    private static final String KEY_POWER_POPUP_SHOWN = "power_popup_shown";
    private static final String KEY_EMAIL_POPUP_SHOWN = "email_popup_shown";
    private static final String KEY_PRIVACY_NOTE_HANDLED = "privacy_note_handled";
    private static final String KEY_MASTER_LOCK_DISABLED = "master_lock_disabled";
    private static final String KEY_LAUNCH_COUNT = "launch_count";
    private static final String KEY_RATING_DONE = "rating_done";
    private static final String KEY_PREMIUM_OPENING_SHOWN = "premium_opening_shown";
    private static final String KEY_HOME_REACHED = "home_reached";

    /** Whether the app runs without its permissions (no lock service, app list only). */
    public static boolean isPermissionlessModeEnabled() {
        return AppPrefs.getBoolean(KEY_PERMISSIONLESS_ACTIVE, false);
    }

    public static void setPermissionlessActive(boolean active) {
        AppPrefs.putBoolean(KEY_PERMISSIONLESS_ACTIVE, active);
    }

    /** Whether the user has once chosen to go on without permissions. */
    public static boolean isPermissionlessModeChosen() {
        return AppPrefs.getBoolean(KEY_PERMISSIONLESS_CHOSEN, false);
    }

    public static void setPermissionlessModeChosen(boolean chosen) {
        AppPrefs.putBoolean(KEY_PERMISSIONLESS_CHOSEN, chosen);
    }

    /** Whether the trial offer for permissionless users was shown. */
    public static boolean isPermissionlessOfferShown() {
        return AppPrefs.getBoolean(KEY_PERMISSIONLESS_OFFER_SHOWN, false);
    }

    public static void setPermissionlessOfferShown(boolean shown) {
        AppPrefs.putBoolean(KEY_PERMISSIONLESS_OFFER_SHOWN, shown);
    }

    /** Whether the "lock recommended apps" popup was answered. */
    public static boolean isRecommendedAppsHandled() {
        return AppPrefs.getBoolean(KEY_RECOMMENDED_APPS_HANDLED, false);
    }

    public static void setRecommendedAppsHandled() {
        AppPrefs.putBoolean(KEY_RECOMMENDED_APPS_HANDLED, true);
    }

    /** Whether the power-management (auto start / battery) popup still waits for a visit to settings. */
    public static void setPowerPopupPending(boolean pending) {
        AppPrefs.putBoolean(KEY_POWER_POPUP_PENDING, pending);
    }

    /** Whether the power-management popup was shown once (it is not shown again). */
    public static boolean isPowerPopupShown() {
        return AppPrefs.getBoolean(KEY_POWER_POPUP_SHOWN, false);
    }

    public static void markPowerPopupShown() {
        AppPrefs.putBoolean(KEY_POWER_POPUP_SHOWN, true);
    }

    /** The "set a recovery e-mail" popup is due while no e-mail is set and it was not shown yet. */
    public static boolean shouldShowEmailPopup() {
        return AppSettings.getRecoveryEmail().isEmpty() && !AppPrefs.getBoolean(KEY_EMAIL_POPUP_SHOWN, false);
    }

    public static void markEmailPopupShown() {
        AppPrefs.putBoolean(KEY_EMAIL_POPUP_SHOWN, true);
    }

    /** The privacy note is due once setup is done, until it is answered. */
    public static boolean shouldShowPrivacyNote(Context context) {
        return AppSettings.isSetupCompleted() && !AppPrefs.getBoolean(KEY_PRIVACY_NOTE_HANDLED, false);
    }

    public static void markPrivacyNoteHandled() {
        AppPrefs.putBoolean(KEY_PRIVACY_NOTE_HANDLED, true);
    }

    /** Whether the user turned the master lock switch off. */
    public static boolean isMasterLockDisabled() {
        return AppPrefs.getBoolean(KEY_MASTER_LOCK_DISABLED, false);
    }

    public static void setMasterLockDisabled(boolean disabled) {
        AppPrefs.putBoolean(KEY_MASTER_LOCK_DISABLED, disabled);
    }

    /** Counts one more start of the main screen. */
    public static void incrementLaunchCount() {
        AppPrefs.putInt(KEY_LAUNCH_COUNT, AppPrefs.getInt(KEY_LAUNCH_COUNT, 0) + 1);
    }

    /**
     * The rating popup is due on the 3rd start of the main screen and on every 10th start after
     * it (13, 23, ...), until the user has answered it.
     */
    public static boolean shouldShowRatePopup() {
        int count = AppPrefs.getInt(KEY_LAUNCH_COUNT, 0);
        return !AppPrefs.getBoolean(KEY_RATING_DONE, false) && count >= 3 && (count - 3) % 10 == 0;
    }

    /** The user answered the rating popup (liked or disliked): it is not offered again. */
    public static void markRatingDone() {
        AppPrefs.putBoolean(KEY_RATING_DONE, true);
    }

    /** Whether the first-start paywall was shown. */
    public static boolean isPremiumOpeningShown() {
        return AppPrefs.getBoolean(KEY_PREMIUM_OPENING_SHOWN, false);
    }

    public static void setPremiumOpeningShown() {
        AppPrefs.putBoolean(KEY_PREMIUM_OPENING_SHOWN, true);
    }

    /** Whether the main screen was reached once (the home_reach event was sent). */
    public static boolean isHomeReached() {
        return AppPrefs.getBoolean(KEY_HOME_REACHED, false);
    }

    public static void markHomeReached() {
        AppPrefs.putBoolean(KEY_HOME_REACHED, true);
    }

    /** The language tag chosen for the app, such as "de" or "pt-BR"; empty follows the system. */
    public static String getAppLanguage() {
        return AppPrefs.getString(KEY_APP_LANGUAGE, "");
    }

    // ---- Recovery passcode (lock screens, passcode screen) ------------------------------------
    private static final String KEY_PASSCODE = "recovery_passcode";
    private static final String KEY_PASSCODE_SENT_TIME = "recovery_passcode_sent_time";
    private static final String KEY_PASSCODE_SCREEN_CLOSED = "passcode_screen_closed";

    /** How long an e-mailed passcode stays valid. */
    public static final int PASSCODE_VALID_MINUTES = 10;
    /** How long after a passcode mail another one may be sent. */
    private static final long PASSCODE_RETRY_MILLIS = 60_000L;

    /** The e-mailed passcode, or -1 when none is waiting. */
    public static int getPasscode() {
        return AppPrefs.getInt(KEY_PASSCODE, -1);
    }

    public static void setPasscode(int passcode) {
        AppPrefs.putInt(KEY_PASSCODE, passcode);
    }

    /** Records that a passcode mail went out now; the validity and retry times count from here. */
    public static void onPasscodeMailSent() {
        AppPrefs.putLong(KEY_PASSCODE_SENT_TIME, System.currentTimeMillis());
    }

    /** Uses up the waiting passcode: it is good for one reset. */
    public static void consumeLastPasscodeRequest() {
        AppPrefs.remove(KEY_PASSCODE);
    }

    private static long passcodeRemainingMillis() {
        long sent = AppPrefs.getLong(KEY_PASSCODE_SENT_TIME, 0L);
        return sent + PASSCODE_VALID_MINUTES * 60_000L - System.currentTimeMillis();
    }

    private static long retryRemainingMillis() {
        long sent = AppPrefs.getLong(KEY_PASSCODE_SENT_TIME, 0L);
        return sent + PASSCODE_RETRY_MILLIS - System.currentTimeMillis();
    }

    /** Whether no passcode is waiting or the waiting one is too old. */
    public static boolean isPasscodeExpired() {
        return getPasscode() == -1 || passcodeRemainingMillis() <= 0;
    }

    /** Whole seconds until another passcode mail may be sent; 0 when it may be sent now. */
    public static int getRetryRemainingTime() {
        return (int) Math.max(0L, (retryRemainingMillis() + 999L) / 1000L);
    }

    /** Whether a new passcode mail may be sent now (else the last one is still to be used). */
    public static boolean canSendEmail() {
        return getRetryRemainingTime() <= 0 || isPasscodeExpired();
    }

    /** Whether the forgot link mails a passcode now (see canSendEmail). */
    public static boolean isPasscodeMailEnabled() {
        return canSendEmail();
    }

    /** Time left for the waiting passcode, as "m:ss". */
    public static String getPasscodeExpirationTime() {
        return formatMinutesSeconds(passcodeRemainingMillis());
    }

    /** Time left until another passcode mail may be sent, as "m:ss". */
    public static String getRetryAvailableTime() {
        return formatMinutesSeconds(retryRemainingMillis());
    }

    private static String formatMinutesSeconds(long millis) {
        long seconds = Math.max(0L, (millis + 999L) / 1000L);
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    /** Records whether the passcode screen is closed (true) or open. */
    public static void setPasscodeScreenClosed(boolean closed) {
        AppPrefs.putBoolean(KEY_PASSCODE_SCREEN_CLOSED, closed);
    }

    // ---- Lock type and PIN (lock screens) ----------------------------------------------------
    private static final String KEY_LOCK_TYPE = "lock_type";
    /** Lock type values: the pattern or the PIN is asked on the lock screens. */
    public static final String LOCK_TYPE_PATTERN = "pattern_lock";
    public static final String LOCK_TYPE_PIN = "pin_lock";

    /** "pattern_lock" or "pin_lock"; pattern until a PIN lock is chosen. */
    public static String getLockType() {
        return AppPrefs.getString(KEY_LOCK_TYPE, LOCK_TYPE_PATTERN);
    }

    public static void setLockType(String lockType) {
        AppPrefs.putString(KEY_LOCK_TYPE, lockType);
    }

    public static void setPin(String pin) {
        AppPrefs.putString(KEY_PIN, pin);
    }

    /** Whether a PIN was set (the stored value is not "0"). */
    public static boolean isPinSet() {
        return !NO_PIN.equals(AppSettings.getPin());
    }

    /**
     * Stores billing's answer (PremiumState) as the premium flag the settings and ad code read,
     * so it is known at once on the next start, before billing answers again.
     */
    public static void applyPremiumState() {
        AppPrefs.putBoolean(KEY_PREMIUM_ACTIVE, PremiumState.INSTANCE.isPremium());
    }

    /** Billing says the user is on the free plan: the stored premium flag is cleared. */
    public static void applyFreeState() {
        if (PremiumState.INSTANCE.isPremium()) return;
        AppPrefs.putBoolean(KEY_PREMIUM_ACTIVE, false);
    }

    /** Drops the premium-only theme choices while the stored premium flag is off. */
    public static void refreshPremiumState() {
        if (!AppPrefs.getBoolean(KEY_PREMIUM_ACTIVE, false)) {
            ThemeColors.resetPremiumTheme();
        }
    }

    // ---- Unlock animation (lock screens) -------------------------------------------------------
    private static final String KEY_RANDOM_ANIMATIONS = "random_animations";

    /** Whether an unlocked lock screen leaves with a randomly picked animation. */
    public static boolean isRandomAnimationsEnabled() {
        return AppPrefs.getBoolean(KEY_RANDOM_ANIMATIONS, false);
    }

    public static void setRandomAnimationsEnabled(boolean enabled) {
        AppPrefs.putBoolean(KEY_RANDOM_ANIMATIONS, enabled);
    }

    /** Whether the user answered the rating popup. */
    public static boolean isRatingDone() {
        return AppPrefs.getBoolean(KEY_RATING_DONE, false);
    }

    // ---- Lock screens ---------------------------------------------------------------------------
    private static final String KEY_FINGERPRINT_UNLOCK = "fingerprint_unlock";
    private static final String KEY_INTRUDER_SELFIE = "intruder_selfie";
    private static final String KEY_FAKE_COVER = "fake_cover";
    private static final String KEY_LAST_LOCK_SHOWN = "last_lock_shown_time";
    private static final String KEY_LOCK_FRAGMENT_CONTAINER = "lock_fragment_container";
    private static final String KEY_LAST_OPEN_TIME = "last_open_time";
    private static final String KEY_LAUNCHER_UNLOCK_PENDING = "launcher_unlock_pending";
    private static final String KEY_UNLOCK_COUNT = "unlock_count";
    private static final String KEY_SUGGESTIONS_OPENED = "suggestions_opened_time";

    /** Whether the lock screens also unlock with a fingerprint (on by default). */
    public static boolean isFingerprintEnabled(Context context) {
        return AppPrefs.getBoolean(KEY_FINGERPRINT_UNLOCK, true);
    }

    /** Whether a photo is taken of whoever fails to unlock. */
    public static boolean isIntruderSelfieEnabled() {
        return AppPrefs.getBoolean(KEY_INTRUDER_SELFIE, false);
    }

    /** Whether locked apps first show a fake crash (see FakeCoverHelper). */
    public static boolean isFakeCoverEnabled() {
        return AppPrefs.getBoolean(KEY_FAKE_COVER, false);
    }

    public static void setFakeCoverEnabled(boolean enabled) {
        AppPrefs.putBoolean(KEY_FAKE_COVER, enabled);
    }

    /** Records that a lock screen was shown now. */
    public static void onLockShown() {
        AppPrefs.putLong(KEY_LAST_LOCK_SHOWN, System.currentTimeMillis());
    }

    /** Whether the lock layouts show their fragment container (off unless set). */
    public static boolean isFragmentContainerEnabled() {
        return AppPrefs.getBoolean(KEY_LOCK_FRAGMENT_CONTAINER, false);
    }

    /** Records that a lock screen of the app was opened now. */
    public static void updateLastOpenTime() {
        AppPrefs.putLong(KEY_LAST_OPEN_TIME, System.currentTimeMillis());
    }

    /** Records whether the app's own lock (the launcher lock) still waits to be unlocked. */
    public static void setLauncherUnlockPending(boolean pending) {
        AppPrefs.putBoolean(KEY_LAUNCHER_UNLOCK_PENDING, pending);
    }

    /** Counts one more unlock. */
    public static void incrementUnlockCount() {
        AppPrefs.putInt(KEY_UNLOCK_COUNT, AppPrefs.getInt(KEY_UNLOCK_COUNT, 0) + 1);
    }

    /** A lock screen was unlocked: one more unlock is counted. */
    public static void onUnlocked() {
        incrementUnlockCount();
    }

    /** Whether ads are shown to the user: everyone but premium users. */
    public static boolean shouldShowAds(Context context) {
        return !PremiumState.INSTANCE.isPremium() && !AppSettings.isPremiumCached();
    }

    public static boolean isAdsEnabled(Context context) {
        return shouldShowAds(context);
    }

    /** The premium state stored at the last billing answer (see applyPremiumState). */
    public static boolean isPremiumCached() {
        return AppPrefs.getBoolean(KEY_PREMIUM_ACTIVE, false);
    }

    /** The label of an installed app, or its package name when it has none or is not installed. */
    public static String getAppName(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            return String.valueOf(pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)));
        } catch (PackageManager.NameNotFoundException e) {
            return packageName;
        }
    }

    public static String getAppLabel(Context context, String packageName) {
        return getAppName(context, packageName);
    }

    /** Records that the suggestions screen was opened now. */
    public static void onSuggestionsOpened() {
        AppPrefs.putLong(KEY_SUGGESTIONS_OPENED, System.currentTimeMillis());
    }

    /** When the suggestions screen was last opened, or 0. */
    public static long getSuggestionsOpenedTime() {
        return AppPrefs.getLong(KEY_SUGGESTIONS_OPENED, 0L);
    }

    /** How app icons are loaded into the lock screens: kept in memory, not on disk. */
    public static RequestOptions getIconRequestOptions() {
        return new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .dontAnimate();
    }

    /**
     * Whether the suggestions count includes the app's own suggestion (the premium card, shown to
     * users without premium), which the lock screen badge leaves out.
     */
    public static boolean isOwnSuggestionCounted() {
        return !PremiumState.INSTANCE.isPremium();
    }

    // ---- The app's own lock (launcher lock) -----------------------------------------------------
    private static final String KEY_SELF_LOCK_BYPASSED = "self_lock_bypassed";

    /** Whether the app's own lock (the launcher lock) still waits to be unlocked. */
    public static boolean isLauncherUnlockPending() {
        return AppPrefs.getBoolean(KEY_LAUNCHER_UNLOCK_PENDING, false);
    }

    /**
     * Whether the lock service leaves the app itself alone for now: set while the launcher lock
     * is the app's lock, so the service does not put a second lock on top.
     */
    public static boolean isSelfLockBypassed() {
        return AppPrefs.getBoolean(KEY_SELF_LOCK_BYPASSED, false);
    }

    public static void setSelfLockBypassed(boolean bypassed) {
        AppPrefs.putBoolean(KEY_SELF_LOCK_BYPASSED, bypassed);
    }

    /** How long after unlocking the system settings "Manage space" opens without a lock screen. */
    private static final long SETTINGS_ACCESS_MS = 60_000L;

    /**
     * Whether the app last unlocked was the system settings app (which opens "Manage space"),
     * less than a minute ago.
     */
    public static boolean hasSettingsAccess(String unlockedPackage, long unlockTime) {
        Context context = AppPrefs.getContext();
        if (context == null || unlockedPackage == null || unlockedPackage.isEmpty()) return false;
        ResolveInfo settings = context.getPackageManager().resolveActivity(
                new Intent(Settings.ACTION_SETTINGS), 0);
        boolean isSettings = settings != null && settings.activityInfo != null
                && unlockedPackage.equals(settings.activityInfo.packageName);
        long age = System.currentTimeMillis() - unlockTime;
        return isSettings && age >= 0 && age < SETTINGS_ACCESS_MS;
    }

    // ---- Purchases (premium screens) ---------------------------------------------------------
    private static final String KEY_PURCHASE_ATTEMPT_TIME = "purchase_attempt_time";
    private static final String KEY_LEFT_DURING_PURCHASE = "left_app_during_purchase";

    /** A purchase was started now (the store's screen comes up over the app). */
    public static void markPurchaseAttempt() {
        AppPrefs.putLong(KEY_PURCHASE_ATTEMPT_TIME, System.currentTimeMillis());
    }

    /** The purchase screen was left; no purchase is being attempted any more. */
    public static void clearPurchaseAttempt() {
        AppPrefs.remove(KEY_PURCHASE_ATTEMPT_TIME);
    }

    /** Whether the app was left while a purchase was under way. */
    public static void setLeftAppDuringPurchase(boolean left) {
        AppPrefs.putBoolean(KEY_LEFT_DURING_PURCHASE, left);
    }

    /** Forgets a purchase attempt and the leaving during it. */
    public static void resetPurchaseState() {
        AppPrefs.remove(KEY_PURCHASE_ATTEMPT_TIME);
        AppPrefs.remove(KEY_LEFT_DURING_PURCHASE);
    }

    /** False while a popup of the app itself covers the screen, so the lock overlay stays away. */
    private static volatile boolean lockOverlayAllowed = true;

    /** Lets the lock overlay be shown again (true) or keeps it away (false) for this process. */
    public static void setLockOverlayAllowed(boolean allowed) {
        lockOverlayAllowed = allowed;
    }

    /** Whether the lock service may put its overlay on screen now (see setLockOverlayAllowed). */
    public static boolean isLockOverlayAllowed() {
        return lockOverlayAllowed;
    }

    private static final String KEY_NOTIFICATION_PERMISSION_REQUESTED = "notification_permission_requested";

    /** The notification permission (Android 13) was asked for once; it is not asked again. */
    public static void markNotificationPermissionRequested() {
        AppPrefs.putBoolean(KEY_NOTIFICATION_PERMISSION_REQUESTED, true);
    }

    private static final String KEY_ACCOUNT_HOLD_FIX_TIME = "account_hold_fix_requested_time";

    /** The user went to the store to fix a subscription on hold (time kept for the next check). */
    public static void onAccountHoldFixRequested() {
        AppPrefs.putLong(KEY_ACCOUNT_HOLD_FIX_TIME, System.currentTimeMillis());
    }

    /** True from the moment a lock screen is due until it is on screen (in-memory only). */
    private static volatile boolean lockPending = false;

    public static void setLockPending(boolean pending) {
        lockPending = pending;
    }

    /** Whether a lock screen is about to come up. */
    public static boolean isLockPending() {
        return lockPending;
    }

    /** Stores the app's language as a language tag ("" = the system's language). */
    public static void setAppLanguage(String languageTag) {
        AppPrefs.putString(KEY_APP_LANGUAGE, languageTag == null ? "" : languageTag);
    }

    // ---- Settings screen ----------------------------------------------------------------------
    private static final String KEY_DATA_SHARE_ENABLED = "third_party_enabled";
    private static final String KEY_PRIVACY_PROMPT_SHOWN = "privacy_prompt_shown";

    /** Whether usage data may be shared with third parties (the settings switch of that key). */
    public static void setDataShareEnabled(boolean enabled) {
        AppPrefs.putBoolean(KEY_DATA_SHARE_ENABLED, enabled);
    }

    /** The ad privacy prompt was offered once. */
    public static void markPrivacyPromptShown() {
        AppPrefs.putBoolean(KEY_PRIVACY_PROMPT_SHOWN, true);
    }

    // ---- Lock service -------------------------------------------------------------------
    private static final String KEY_LOCKING_PAUSED = "locking_paused";
    private static final String KEY_EXCLUDE_PLAY_STORE = "exclude_play_store";
    private static final String KEY_SELF_LOCK = "self_lock";
    private static final String KEY_USE_OVERLAY_LOCK = "use_overlay_lock_screen";
    private static final String KEY_UNINSTALLER_PACKAGE = "uninstaller_package";
    private static final String KEY_SERVICE_STARTED_TIME = "service_started_time";
    private static final String KEY_INTRUDERS_SEEN_TIME = "intruders_seen_time";
    private static final String KEY_DAILY_REPORT = "daily_report_enabled";
    private static final String KEY_DAILY_REPORT_NOTIFICATION = "daily_report_notification";
    private static final String KEY_APP_VERSION = "app_version_code";
    private static final String KEY_APP_UPDATED_TIME = "app_updated_time";

    /** Whether the app with this package is locked (the apps table, kept in memory: fast). */
    public static boolean isLocked(String packageName) {
        return AppRecords.isLocked(packageName);
    }

    /** Locks or unlocks the app with this package. */
    public static void setLocked(String packageName, boolean locked) {
        AppRecords.setLocked(packageName, locked);
    }

    /** How many apps are locked. */
    public static int getLockedAppCount() {
        return AppRecords.getLockedCount();
    }

    /** Whether the user paused all locks for now. */
    public static boolean isLockingPaused() {
        return AppPrefs.getBoolean(KEY_LOCKING_PAUSED, false);
    }

    /** Whether the Play Store stays unlocked even when it is in the locked list. */
    public static boolean isPlayStoreExcluded() {
        return AppPrefs.getBoolean(KEY_EXCLUDE_PLAY_STORE, false);
    }

    /** Whether the app locks itself when it is opened (on by default). */
    public static boolean isSelfLockEnabled() {
        return AppPrefs.getBoolean(KEY_SELF_LOCK, true);
    }

    /**
     * Whether the lock service shows its lock screen over the app in its own window (else it
     * opens the lock activity): the user's choice, on by default, only with the permission to
     * draw over other apps, and not while a popup of the app keeps the overlay away
     * (see setLockOverlayAllowed).
     */
    public static boolean useOverlayLockScreen(Context context) {
        return AppPrefs.getBoolean(KEY_USE_OVERLAY_LOCK, true) && OverlayPermission.canDrawOverlays(context)
                && isLockOverlayAllowed();
    }

    /** Keeps the package of the system screen that uninstalls this app. */
    public static void setUninstallerPackage(String packageName) {
        AppPrefs.putString(KEY_UNINSTALLER_PACKAGE, packageName != null ? packageName : "");
    }

    /** The lock service started (or was started again) now. */
    public static void onServiceStarted() {
        AppPrefs.putLong(KEY_SERVICE_STARTED_TIME, System.currentTimeMillis());
    }

    /** Forgets when the lock service started (its process is gone, e.g. after an update). */
    public static void resetServiceState() {
        AppPrefs.remove(KEY_SERVICE_STARTED_TIME);
    }

    /**
     * Cancels the lock service's watchdog work, so the next start schedules it anew (work of an
     * earlier app version may name classes that changed).
     */
    public static void resetServiceSchedule() {
        Context context = AppPrefs.getContext();
        if (context == null) {
            return;
        }
        try {
            WorkManager.getInstance(context).cancelUniqueWork("com.eldedex.applock.WORKER");
        } catch (IllegalStateException e) {
            // WorkManager is not set up in this process yet: nothing was scheduled here.
            AppLogger.warn("AppSettings", "watchdog not cancelled", e);
        }
    }

    /** The intruders were looked at (or their notification dismissed): the photos until now count as seen. */
    public static void clearNewIntruderFlag() {
        AppPrefs.putLong(KEY_INTRUDERS_SEEN_TIME, System.currentTimeMillis());
        AppRecords.markIntrudersSeen();
    }

    /** Whether the daily lock report is on (on by default). */
    public static boolean isDailyReportEnabled() {
        return AppPrefs.getBoolean(KEY_DAILY_REPORT, true);
    }

    public static void setDailyReportEnabled(boolean enabled) {
        AppPrefs.putBoolean(KEY_DAILY_REPORT, enabled);
    }

    /** Whether the daily report is announced by a notification (on by default). */
    public static boolean isDailyReportNotificationEnabled() {
        return AppPrefs.getBoolean(KEY_DAILY_REPORT_NOTIFICATION, true);
    }

    /** The app was updated: the new version and the time are kept. */
    public static void onAppUpdated(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            AppPrefs.putLong(KEY_APP_VERSION, PackageInfoCompat.getLongVersionCode(info));
        } catch (PackageManager.NameNotFoundException e) {
            AppLogger.warn("AppSettings", "own package not found", e);
        }
        AppPrefs.putLong(KEY_APP_UPDATED_TIME, System.currentTimeMillis());
    }

    // ---- Records (data): locked apps, lock attempts, intruders, in Room via AppRecords ----------
    // The members returning lists or counts query the database: call them off the main thread.

    /** Locks these apps (the other apps keep their state). */
    public static void setAppsToLock(Collection<String> packageNames) {
        AppRecords.lockAll(packageNames);
    }

    /** The rows of the locked apps, by name. */
    public static List<AppModel> getLockedApps() {
        return AppRecords.getLockedApps();
    }

    /** Keeps that the user declined to lock these recommended apps. */
    public static void addRejectedPackages(Collection<String> packageNames) {
        AppRecords.addRejected(packageNames);
    }

    /** The apps the user declined to lock when they were recommended. */
    public static List<String> getRejectedPackages() {
        return AppRecords.getRejected();
    }

    /** A lock screen of the app closed after {@code failedAttempts} wrong attempts, unlocked or not. */
    public static void recordLockAttempt(String packageName, int failedAttempts, boolean unlocked) {
        if (packageName != null) {
            AppRecords.recordLockAttempt(packageName, failedAttempts, unlocked);
        }
    }

    /** The kept lock attempts, newest first. */
    public static List<LockModel> getLockModels() {
        return AppRecords.getLockAttempts();
    }

    /** The lock attempts of the current day (since midnight), newest first. */
    public static List<LockModel> getLockStats() {
        long todayStart = TimeSource.INSTANCE.startOfDay(System.currentTimeMillis(), 0);
        List<LockModel> today = new ArrayList<>();
        for (LockModel attempt : AppRecords.getLockAttempts()) {
            if (attempt.createdDate < todayStart) {
                break;
            }
            today.add(attempt);
        }
        return today;
    }

    /** A photo of someone who made {@code attemptCount} wrong attempts on the app was saved. */
    public static void recordIntruder(String packageName, String photoPath, int attemptCount) {
        if (packageName != null && photoPath != null) {
            AppRecords.recordIntruder(packageName, photoPath, attemptCount);
            recordIntruderBattery();
        }
    }

    /** The intruder records, newest first. */
    public static List<IntruderModel> getIntruders() {
        return AppRecords.getIntruders();
    }

    /** Deletes the intruder records and their photos. */
    public static void deleteIntruders(Collection<IntruderModel> intruders) {
        AppRecords.deleteIntruders(intruders);
    }

    /** Counts the intruders not seen yet (see clearNewIntruderFlag) in the background; the callback gets it on the main thread. */
    public static void queryNewIntruders(CommonUtils.Callback<Long> callback) {
        AppRecords.queryUnseenIntruders(callback);
    }

    /** How many intruders were not seen yet. */
    public static long getRecentIntruderCount() {
        return AppRecords.getUnseenIntruderCount();
    }

    /** How many intruder records there are. */
    public static long getIntruderCount() {
        return AppRecords.getIntruderCount();
    }

    /** The date since which the intruders not seen yet were taken: the last look at them, else the oldest one ("" for none). */
    public static String getIntruderSinceDate() {
        long since = AppPrefs.getLong(KEY_INTRUDERS_SEEN_TIME, 0L);
        if (since <= 0L) {
            since = AppRecords.getOldestUnseenIntruderTime();
        }
        return since > 0L ? DateFormats.getDateFormat().format(since) : "";
    }

    /** Date and time of the newest intruder photo ("" for none). */
    public static String getLastIntruderTime() {
        long time = AppRecords.getNewestIntruderTime();
        return time > 0L ? DateFormats.getDateTimeFormat().format(time) : "";
    }

    // ---- Main-screen tabs (tools, security, customize) --------------------------------------------
    private static final String KEY_NEW_APP_ALERT = "notify_new_app_installed";
    private static final String KEY_FAKE_ICON = "fake_icon";
    private static final String KEY_FAKE_COVER_TUTORIAL = "fake_cover_tutorial_completed";
    /** One of the LockFrequencyKeys values: when an unlocked app locks again. */
    private static final String KEY_LOCK_FREQUENCY = "lock_frequency";
    private static final String KEY_VPN_OPENED = "vpn_opened_time";

    /** Lock frequency values (arrays LockFrequencyKeys): lock every time the app is opened, ... */
    public static final String LOCK_FREQUENCY_ALWAYS = "always";
    public static final String LOCK_FREQUENCY_SCREEN_OFF = "screen_off";
    public static final String LOCK_FREQUENCY_1_MINUTE = "1_minute";
    public static final String LOCK_FREQUENCY_5_MINUTES = "5_minutes";

    public static void setIntruderSelfieEnabled(boolean enabled) {
        AppPrefs.putBoolean(KEY_INTRUDER_SELFIE, enabled);
    }

    /**
     * Turns the intruder photo on. Without the camera permission the user is asked for it first
     * (CameraPermissionActivity), and the photo is turned on once it is granted.
     */
    public static void enableIntruderSelfie() {
        if (hasIntruderSelfiePermissions()) {
            setIntruderSelfieEnabled(true);
            return;
        }
        Context context = AppPrefs.getContext();
        if (context != null) {
            context.startActivity(CameraPermissionActivity.createIntent(context));
        }
    }

    /** Whether the intruder photo can be taken: the camera permission is granted. */
    public static boolean hasIntruderSelfiePermissions() {
        Context context = AppPrefs.getContext();
        return context != null && ContextCompat.checkSelfPermission(context,
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    public static void setRandomKeyboardEnabled(boolean enabled) {
        AppPrefs.putBoolean(KEY_RANDOM_KEYBOARD, enabled);
    }

    /** Whether a newly installed app brings up the "lock this app?" popup (on by default). */
    public static boolean isNewAppAlertEnabled() {
        return AppPrefs.getBoolean(KEY_NEW_APP_ALERT, true);
    }

    public static void setNewAppAlertEnabled(boolean enabled) {
        AppPrefs.putBoolean(KEY_NEW_APP_ALERT, enabled);
    }

    /** Whether the app shows under a fake icon and name (chosen on the fake icon screen). */
    public static boolean isFakeIconEnabled() {
        return AppPrefs.getBoolean(KEY_FAKE_ICON, false);
    }

    public static void setFakeIconEnabled(boolean enabled) {
        AppPrefs.putBoolean(KEY_FAKE_ICON, enabled);
    }

    /** Whether the fake cover tutorial was done; the fake cover can be turned on only after it. */
    public static boolean isFakeCoverTutorialCompleted() {
        return AppPrefs.getBoolean(KEY_FAKE_COVER_TUTORIAL, false);
    }

    public static void setFakeCoverTutorialCompleted(boolean completed) {
        AppPrefs.putBoolean(KEY_FAKE_COVER_TUTORIAL, completed);
    }

    /** Turns unlocking with a fingerprint on the lock screens on or off (see isFingerprintEnabled). */
    public static void setFingerprintEnabled(boolean enabled) {
        AppPrefs.putBoolean(KEY_FINGERPRINT_UNLOCK, enabled);
    }

    /** When an unlocked app locks again: one of the LOCK_FREQUENCY_ values (every time by default). */
    public static String getLockFrequency() {
        return AppPrefs.getString(KEY_LOCK_FREQUENCY, LOCK_FREQUENCY_ALWAYS);
    }

    public static void setLockFrequency(String frequency) {
        AppPrefs.putString(KEY_LOCK_FREQUENCY, frequency);
    }

    /** The user opened the promoted VPN app from the security tab now. */
    public static void markVpnOpened() {
        AppPrefs.putLong(KEY_VPN_OPENED, System.currentTimeMillis());
    }

    /** Whether the app runs on a tablet (smallest width of 600 dp or more). */
    public static boolean isTablet() {
        Context context = AppPrefs.getContext();
        return context != null && context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    // ---- App list ----------------------------------------------------------------------
    /** Int: the fake icon the app shows under (0 = its own icon); the fake icon screen stores it. */
    private static final String KEY_FAKE_ICON_TYPE = "fake_icon_type";

    /** The chosen fake icon: 0 for the app's own icon, else the number of the fake icon chosen. */
    public static int getFakeIconType() {
        return AppPrefs.getInt(KEY_FAKE_ICON_TYPE, 0);
    }

    /** Keeps the fake icon chosen on the fake icon screen (0 = back to the app's own icon). */
    public static void setFakeIconType(int type) {
        AppPrefs.putInt(KEY_FAKE_ICON_TYPE, type);
    }

    // ---- Fake icon and private browser ------------------------------------------------
    /** Boolean: the user was told once that a fake icon changes the app's home screen icon. */
    private static final String KEY_SHORTCUTS_REMINDED = "fake_icon_shortcuts_reminded";
    /** Boolean: the warning about home screen shortcuts on the fake icon screen was acknowledged. */
    private static final String KEY_SHORTCUT_WARNING_SHOWN = "fake_icon_shortcut_warning_shown";
    /** Boolean: the private browser's home screen shortcut was added. */
    private static final String KEY_PRIVATE_BROWSER_ADDED = "private_browser_added";

    /** Whether the home screen reminder of the fake icon screen is still due. */
    public static boolean shouldRemindShortcuts() {
        return !AppPrefs.getBoolean(KEY_SHORTCUTS_REMINDED, false);
    }

    public static void markShortcutsReminded(boolean reminded) {
        AppPrefs.putBoolean(KEY_SHORTCUTS_REMINDED, reminded);
    }

    /** Whether the home screen shortcuts warning of the fake icon screen was acknowledged. */
    public static boolean hasShownShortcutWarning() {
        return AppPrefs.getBoolean(KEY_SHORTCUT_WARNING_SHOWN, false);
    }

    public static void markShortcutWarningShown() {
        AppPrefs.putBoolean(KEY_SHORTCUT_WARNING_SHOWN, true);
    }

    /** Whether the privacy note of the main screen was answered (see shouldShowPrivacyNote). */
    public static boolean isPrivacyNoteHandled() {
        return AppPrefs.getBoolean(KEY_PRIVACY_NOTE_HANDLED, false);
    }

    /** Whether the private browser's shortcut was added to the home screen. */
    public static boolean isPrivateBrowserAdded() {
        return AppPrefs.getBoolean(KEY_PRIVATE_BROWSER_ADDED, false);
    }

    public static void setPrivateBrowserAdded(boolean added) {
        AppPrefs.putBoolean(KEY_PRIVATE_BROWSER_ADDED, added);
    }

    /** Boolean: a private browser session is open (its data is still to be cleared). */
    private static final String KEY_PRIVATE_BROWSER_SESSION_OPEN = "private_browser_session_open";

    /** Whether a private browser session began and has not been closed (see BrowserSessionTracker). */
    public static boolean isPrivateBrowserSessionOpen() {
        return AppPrefs.getBoolean(KEY_PRIVATE_BROWSER_SESSION_OPEN, false);
    }

    public static void setPrivateBrowserSessionOpen(boolean open) {
        AppPrefs.putBoolean(KEY_PRIVATE_BROWSER_SESSION_OPEN, open);
    }

    // ---- Settings screens -----------------------------------------------------------------
    /**
     * The recovery address changed: a passcode mailed to the old address no longer counts, and a
     * new one may be sent to the new address at once.
     */
    public static void onEmailChanged() {
        AppPrefs.remove(KEY_PASSCODE);
        AppPrefs.remove(KEY_PASSCODE_SENT_TIME);
    }

    /** Int: the battery level (percent) when the newest intruder photo was taken; -1 when unknown. */
    private static final String KEY_LAST_INTRUDER_BATTERY = "last_intruder_battery";

    /** Time of the newest intruder photo in milliseconds, 0 for none (kept in memory: main thread ok). */
    public static long getLastIntruderTimestamp() {
        return AppRecords.getNewestIntruderTime();
    }

    /** How many intruder photos are kept on disk (a look at the folder: main thread ok). */
    public static long getIntruderImageCount() {
        Context context = AppPrefs.getContext();
        File[] photos = context == null ? null : IntruderCamera.getPhotoDir(context).listFiles(File::isFile);
        return photos == null ? 0L : photos.length;
    }

    /** The battery level when the newest intruder photo was taken, as "45%" ("?" when unknown). */
    public static String getIntruderBatteryStatus() {
        int level = AppPrefs.getInt(KEY_LAST_INTRUDER_BATTERY, -1);
        return level < 0 ? "?" : level + "%";
    }

    /** Keeps the battery level of this moment as the one of the newest intruder photo. */
    private static void recordIntruderBattery() {
        Context context = AppPrefs.getContext();
        Intent battery = context == null ? null
                : context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        AppPrefs.putInt(KEY_LAST_INTRUDER_BATTERY, level >= 0 && scale > 0 ? Math.round(100f * level / scale) : -1);
    }

    // ---- Licence key (ManageLicenseActivity, api.LicenseApi) ---------------------------
    /** String: the licence key the licence server activated for this install; "" when none. */
    private static final String KEY_LICENSE_KEY = "license_key";

    /** Whether a licence key is activated for this install (only the licence server's yes sets one). */
    public static boolean isLicenseActivated() {
        return !getLicenseKey().isEmpty();
    }

    /** The activated licence key; "" when none. */
    public static String getLicenseKey() {
        return AppPrefs.getString(KEY_LICENSE_KEY, "");
    }

    /** Keeps the key the licence server activated; null forgets it (the server released it). */
    public static void setLicenseKey(String key) {
        if (key == null || key.isEmpty()) {
            AppPrefs.remove(KEY_LICENSE_KEY);
        } else {
            AppPrefs.putString(KEY_LICENSE_KEY, key);
        }
    }
}
