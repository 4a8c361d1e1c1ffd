/*
 * Full-screen lock shown over a protected package. It inflates a pattern or PIN layout, compares
 * the input with AppSettings, and can also accept a fingerprint. On success it finishes; failed
 * attempts go to IntruderTracker and AttemptLogger. setupLockView builds the screen from the
 * intent's package extra and lockType, and runs again when onNewIntent brings another package or
 * the forgot link switches to PIN entry. Public static volatile flags report whether the lock is
 * showing and whether a finish was an unlock. While the device is locked, fingerprint start waits
 * in pendingFingerprintInit until ACTION_USER_PRESENT.
 */
package com.eldedex.applock.engine.lock.engine3;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsalor.analyticsmodule.AnalyticsTracker;
import com.valsalor.analyticsmodule.DeviceFlags;
import com.valsalor.analyticsmodule.PermissionHelper;
import com.valsalor.analyticsmodule.StringDecoder;
import com.valsalor.analyticsmodule.ViewUtils;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.eldedex.applock.AppClass;
import com.eldedex.applock.R;
import unnamed.UnlockState;
import unnamed.ThemeColors;
import com.eldedex.applock.activities.ResetPatternActivity;
import com.eldedex.applock.customview.touchtrackerview.TouchTrackerLinearLayout;
import unnamed.AppSettings;
import com.eldedex.applock.data.InternalProvider;
import com.eldedex.applock.engine.ads.AdCounter;
import com.eldedex.applock.engine.ads.AdUnits;
import com.eldedex.applock.engine.lock.engine3.fingerprint.FingerPrintUtil;
import com.eldedex.applock.engine.lock.engine3.fingerprint.FingerprintCallback;
import com.eldedex.applock.engine.lock.engine3.fingerprint.FingerprintController;
import com.eldedex.applock.engine.lock.engine3.fingerprint.FingerprintResult;
import unnamed.IntruderCamera;
import unnamed.IntruderCameraFactory;
import com.eldedex.applock.engine.lock.engine3.intruder.IntruderPhotoCallback;
import com.eldedex.applock.engine.lock.engine3.intruder.IntruderTracker;
import com.eldedex.applock.views.LockPatternView;
import unnamed.PatternUtils;
import unnamed.FingerprintState;
import unnamed.UnlockMethod;
import com.eldedex.applock.locksystem.pin.PinView;
import com.eldedex.applock.permissions.PagerCallback;
import com.eldedex.applock.permissions.PagerDismissAction;
import com.eldedex.applock.permissions.PagerStateListener;
import com.eldedex.applock.permissions.PermissionPager;
import com.eldedex.applock.utils.ActivityRunnable;
import com.eldedex.applock.utils.AdPresenter;
import com.eldedex.applock.utils.BuildFlags;
import com.eldedex.applock.utils.PowerReceiverHelper;
import com.eldedex.applock.utils.ScreenStateListener;
import com.eldedex.applock.utils.ServiceCommands;

import java.io.File;
import java.util.List;

@SuppressWarnings("rawtypes")
public class LockActivity extends LockBaseActivity implements HomeWatcher.Listener, IntruderTracker.Listener, IntruderPhotoCallback, ScreenStateListener {
    /**
     * When true, the next onPause does not relaunch the lock even if the activity is finishing
     * without an unlock. onPause and onResume both reset it to false.
     */
    public static volatile boolean skipNextRestart = false;
    /**
     * True from setupLockView and onResume until onPause or finish; isLockShowing ORs it with
     * lockVisible.
     */
    public static volatile boolean lockActive = false;
    @SuppressWarnings("FieldCanBeLocal")
    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {

        // Acts only when fingerprint is configured. It adds a pager state listener that ignores
        // isActive and stores initFingerprint as pending. The start itself waits for
        // ACTION_USER_PRESENT.
        private void handleScreenOff() {
            switch (getFingerprintState()) {
                case INITIALIZED_WITH_BIOMETRICS:
                case INITIALIZED:
                    if (pagerController != null)
                        // Wait for the user to unlock the phone before initializing fingerprint.
                        pagerController.addStateListener(isActive -> pendingFingerprintInit = LockActivity.this::initFingerprint);
                    break;
            }
        }

        // Runs the pending init at most once, then clears it so a later user-present broadcast
        // does not start fingerprint again.
        private void handleUserPresent() {
            if (pendingFingerprintInit != null) {
                LockLog.info(TAG, "Initializing fingerprint for App Locker.");
                pendingFingerprintInit.run();
            }
            pendingFingerprintInit = null;
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            // A null intent or action becomes "" because switching on a null String throws
            // NullPointerException.
            final String action = (intent == null || intent.getAction() == null) ? "" : intent.getAction();
            // Posted to the front of the main queue, so pendingFingerprintInit is read and written
            // only on the main thread and ahead of already queued work.
            mainHandler.postAtFrontOfQueue(() -> {
                switch (action) {
                    case Intent.ACTION_USER_PRESENT:
                        handleUserPresent();
                        break;
                    case Intent.ACTION_SCREEN_OFF:
                        handleScreenOff();
                        break;
                }
            });
        }
    };
    public static volatile boolean lockVisible = false;
    /**
     * Set true just before a pattern, PIN or fingerprint unlock. finish only opens the main
     * activity when it is set, and the touch listener finishes the lock when it is set.
     */
    public static volatile boolean stealthUnlocked;
    /**
     * True when the starting intent carried ServiceStatus=false, as createMainIntent does. It is
     * cleared by unlockAndFinish or consumeStealthFlag.
     */
    private static volatile boolean serviceStatusOff = false;
    private static final String TAG = LockActivity.class.getSimpleName();

    /**
     * restartMainOnFinish copies serviceStatusOff in onCreate, and finish uses it once.
     * resumeFromPowerOff is written in every onPause and read-and-cleared by consumeResumeFlag.
     */
    private static boolean restartMainOnFinish = false, resumeFromPowerOff;
    /**
     * resetPatternPending makes a correct PIN open ResetPatternActivity. unlockFinished makes
     * unlockAndFinish run only once per activity.
     */
    boolean resetPatternPending = false, unlockFinished = false;
    /**
     * Serialises the touch tracker callback, which swaps rootLayout and may finish the activity.
     */
    private final Object lockMonitor = new Object();
    @SuppressLint("NewApi")
    @SuppressWarnings("FieldCanBeLocal")
    private final PagerStateListener fingerprintCallback = new PagerDismissAction(this, this::onFingerprintReady);
    @SuppressWarnings("FieldCanBeLocal")
    private final Runnable fingerprintInitTask = new ActivityRunnable(this) {
        @Override
        public void run() {
            if (shouldInitFingerprint()) {
                if (LockService.isDeviceLocked(this))
                // Device is locked, wait for device unlock
                {pendingFingerprintInit = LockActivity.this::initFingerprint;
                    LockLog.info(TAG, "Device is locked, waiting for device unlock to init fingerprint.");}
                else {
                    // Device is unlocked, fingerprint sensor is ready to init.
                    initFingerprint();
                }
            }
        }
    };
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private TouchTrackerLinearLayout rootLayout;
    private ViewGroup patternContainer;
    /**
     * Stays "none" until an intent supplies a non-empty package. It feeds the relaunch check in
     * onPause, intruder photos and the service commands in onResume.
     */
    private String lockedPackage = "none";
    /**
     * Records which input made the last attempt; unlockAndFinish resets it to NOT_INITIALIZED
     * after logging a trackable method.
     */
    private UnlockMethod authMethod = UnlockMethod.NOT_INITIALIZED;
    private ImageView iconImage;
    private TextView labelText, messageText;
    private LinearLayout forgotContainer;
    private LockPatternView patternView;
    private HomeWatcher homeWatcher;
    private FrameLayout adContainer;
    private PinView pinView;
    private PermissionPager pagerController;
    private PowerReceiverHelper powerReceiverHelper;
    /**
     * pendingWindowFocusAction runs once when onWindowFocusChanged reports focus.
     * pendingFingerprintInit runs once on ACTION_USER_PRESENT.
     */
    private Runnable pendingWindowFocusAction = null, pendingFingerprintInit = null;
    /**
     * Read at construction; setupLockView replaces "pin_lock" with "pattern_lock" when the stored
     * PIN is "0".
     */
    String lockType = AppSettings.getLockType();
    private boolean serviceRunning = false;
    /**
     * When true, the next initFingerprint call only clears the flag and returns. onCreate sets it
     * to false.
     */
    private boolean skipFingerprintInit = false;
    private boolean destroyed = false;
    private IntruderCamera intruderCamera;
    @SuppressWarnings("FieldCanBeLocal")
    private final BroadcastReceiver fingerprintReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Only this action triggers the init task. The receiver is registered and unregistered
            // only when DeviceFlags.useLocalBroadcasts is set.
            if ("com.eldedex.applock.MARSHMALLOW_FINGERPRINT".equals(StringDecoder.getAction(intent)))
                fingerprintInitTask.run();
        }
    };

    /**
     * Read-and-clear, so a second call returns false until onCreate sets the flag again.
     */
    public static boolean consumeStealthFlag() {
        final boolean was = serviceStatusOff;
        serviceStatusOff = false;
        return was;
    }

    /*** Used to determine whether the screen is on. */

    private boolean isScreenOn() {
        // A missing PowerManager or any exception counts as screen off. onPause then sets
        // resumeFromPowerOff, and startFingerprintWatch cancels fingerprint.
        try {
            final PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            if (pm != null)
                return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH ? pm.isInteractive() : pm.isScreenOn();
            else return false;
        } catch (final Exception ignored) {}
        return false;
    }

    /**
     * Result callback for PermissionHelper.requestMissing. When true, it stops LockService if
     * running and closes the lock; when false, it schedules ads if the build allows them.
     */
    private void handleServiceResult(final boolean serviceNotRunning) {
        if (serviceNotRunning) {
            if (BuildFlags.isServiceRunning(this, LockService.class))
                stopService(new Intent(this, LockService.class));
            this.finish();
        } else {
            if (BuildFlags.canLoadAds(this))
                this.scheduleAds();
        }
    }

    /**
     * Missing permissions are handed to requestMissing with handleServiceResult as the callback.
     * When permissions are present, ads are scheduled only if serviceNotRunning is true; otherwise
     * nothing happens.
     */
    private void onPermissionResult(final boolean serviceNotRunning, final boolean lacksPermissions) {
        if (lacksPermissions)
            PermissionHelper.requestMissing(this, this::handleServiceResult);
        else if (serviceNotRunning)
            if (BuildFlags.canLoadAds(this))
                this.scheduleAds();
    }


    private void logLockScreenView() {
        AnalyticsTracker.event(this, "LockScreen_view").send();
    }

    /**
     * Needs both the ads setting and AppClass.canShowAds. If the app reports no ready ad, it hands
     * loadAds to StringDecoder.postDelayed with 100L.
     */
    private void showAdsOrFinish() {
        if (AppSettings.isAdsEnabled(this)) {
            if (AppClass.canShowAds(this)) {
                final AppClass app = ((AppClass) getApplication());
                if (app.isAdReady())
                    showAdsNow();
                else
                    StringDecoder.postDelayed(100L, () -> loadAds(app));
            }
        }
    }

    /**
     * Shows an interstitial that is already loaded in the lock layout's ad container, icon and
     * label, or asks the app to load one into them.
     */
    private void loadAds(final AppClass application) {

        if (application.isAdLoaded(AdUnits.getInterstitialId()))
            application.showLoadedAd(adContainer, iconImage, labelText);
        else
            application.loadAd(adContainer, iconImage, labelText, true);
    }

    /**
     * Excludes the first of this app's tasks from recents; it does nothing when the manager is
     * unavailable or the task list is null or empty.
     */
    private void excludeFromRecents() {
        final ActivityManager mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        if (mActivityManager != null) {
            final List<ActivityManager.AppTask> tasks = mActivityManager.getAppTasks();

            if (tasks != null && tasks.size() > 0) {
                final ActivityManager.AppTask mRecentTask = tasks.get(0);
                mRecentTask.setExcludeFromRecents(true);
            }
        }
    }

    /**
     * Dismiss action for the permission pager. It tries to start fingerprint, marks permissions
     * handled, and, when app tasks are supported, posts excludeFromRecents.
     */
    private void onFingerprintReady() {
        fingerprintInitTask.run();
        PermissionPager.markPermissionsHandled(this);
        if (DeviceFlags.supportsAppTasks)
            StringDecoder.post(LockActivity.this::excludeFromRecents);
    }

    /**
     * Reads the foreground package afresh instead of reusing lockedPackage. The lock returns only
     * if that package is locked in settings, so nothing is shown when the user has moved to an
     * unlocked app.
     */
    private void restartForegroundLock() {
        final String packageName = ForegroundPackageHelper.get(this, false).getForegroundPackage();
        Log.d(TAG, "Detected package name: " + packageName);
        final boolean shouldLock = AppSettings.isLocked(packageName);
        if (shouldLock)
            LockService.showLock(this, packageName, true);
    }

    /**
     * Delayed task from onResume when HomeWatcher was suppressed; it restarts the home watcher.
     */
    private void refreshFingerprintState() {
        homeWatcher.start(this);
    }

    private void setStatusBarDark() {
        getWindow().setStatusBarColor(
                androidx.core.content.ContextCompat.getColor(getApplicationContext(),
                        R.color.dark_theme_dimmer_color_rgb));

    }

    /**
     * PinView calls this with the entry. Nothing is compared until the entry is as long as the
     * stored PIN. Example with stored "1234": "123" is ignored; "1235" is counted as a failed
     * attempt, clears the pad and logs a failure; "1234" unlocks.
     */
    private void checkPin(final String enteredPin) {
        final String pinCode = AppSettings.getPin();

        // Only checks once the entered PIN code is as long as the PIN code
        if (pinCode.length() == enteredPin.length()) {
            final boolean pinMatch = enteredPin.equals(pinCode);

            // During a pending pattern reset, authMethod is left as it was, so this PIN is not
            // recorded as PIN_VIEW.
            if (!resetPatternPending)
                authMethod = UnlockMethod.PIN_VIEW;
            if (pinMatch) {
                stealthUnlocked = true;
                // The activity starts finishing before ResetPatternActivity launches, and the
                // reset screen opens in its own new task.
                if (!unlockFinished)
                    unlockAndFinish();
                if (resetPatternPending) {
                    Intent intent = new Intent(getApplicationContext(), ResetPatternActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    // Cleared so later correct PINs unlock without opening the reset screen again.
                    resetPatternPending = false;
                }
            } else {
                // Counted with the current authMethod, which stays unchanged while a reset is
                // pending.
                IntruderTracker.onFailedAttempt(this, authMethod);
                // clear the entered PIN
                pinView.clearPin();
                // locking event
                com.eldedex.applock.stats.attempts.AttemptLogger.log(UnlockState.lastPackage, com.eldedex.applock.stats.attempts.AttemptLogger.FAILED);
            }
        }
    }

    /**
     * Posts showAdsOrFinish through StringDecoder.post.
     */
    private void scheduleAds() {
        StringDecoder.post(LockActivity.this::showAdsOrFinish);
    }

    /**
     Sets up the lock screen for the package given in the current intent.
     */

    final void setupLockView() {
        // Both flags are set before the views exist, so isLockShowing already reports true during
        // setup.
        lockVisible = true;
        lockActive = true;
        if (!((AppClass) getApplication()).isAdLoaded(AdUnits.getInterstitialId()))
            ((AppClass) getApplication()).reloadAd();// Reload if interstitials is not loaded.
        // Schedules the usage stats upload.
        com.dramevo.usage.upload.scheduler.a.b(this);
        // A new HomeWatcher is created on every setup and replaces the previous one.
        homeWatcher = new HomeWatcher(true, com.eldedex.applock.config.Config.get(this), this);
        stealthUnlocked = false;

        // A missing or empty extra keeps the previous lockedPackage, which starts as "none".
        final String packageName = getIntent().getStringExtra("com.eldedex.applock.LockActivityPackageName");
        if (!TextUtils.isEmpty(packageName))
            lockedPackage = packageName;
        // Defaults to true when the extra is absent.
        serviceRunning = getIntent().getBooleanExtra("com.eldedex.applock.ServiceStatus", true);


        // A PIN lock whose stored PIN is "0" is drawn as a pattern lock; ForgotPatternListener
        // treats "0" the same way.
        if (lockType.equals("pin_lock") && AppSettings.getPin().equals("0"))
            lockType = "pattern_lock";
        final int layout = lockType.equals("pattern_lock") ? R.layout.lock_screen_ads_advanced_pattern : R.layout.lock_screen_ads_advanced;
        final ViewGroup root = (ViewGroup) LayoutInflater.from(this).inflate(layout, null);
        // Child 0 of the inflated root holds the lock UI; child 1 hosts the permission pager.
        rootLayout = (TouchTrackerLinearLayout) root.getChildAt(0);
        rootLayout.setLayoutAnimation(null);
        homeWatcher.attach(rootLayout);

        setContentView(root);
        iconImage = rootLayout.findViewById(R.id.icon_image);
        labelText = rootLayout.findViewById(R.id.label_text);
        forgotContainer = rootLayout.findViewById(R.id.forgot_pattern_container);
        messageText = rootLayout.findViewById(R.id.message_text);
        patternContainer = rootLayout.findViewById(R.id.pattern_container);
        adContainer = rootLayout.findViewById(R.id.ad_container);
        pagerController = new PermissionPager(this, (ViewGroup) root.getChildAt(1));

        // With serviceStatusOff set, the pager stays, and ads are scheduled when it finishes. If
        // the pager will not show, permissions are checked at once. On Android M and later, the
        // status bar takes a fixed color while the pager shows and the dark theme color
        // afterwards. Otherwise the pager is dismissed and permissions are checked directly.
        if (serviceStatusOff) {
            pagerController.doOnFinish(this::scheduleAds);
            if (!pagerController.shouldShow())
                requestPermissions();
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().setStatusBarColor(Color.parseColor("#4CAF50"));
                pagerController.doOnFinish(this::setStatusBarDark);
            }
        } else {
            pagerController.dismiss();
            requestPermissions();
        }
        setupWindowFocusAction();


        rootLayout.setBackgroundColor(
                androidx.core.content.ContextCompat.getColor(getApplicationContext(),
                        R.color.dark_theme_dimmer_color_rgb));
        // A touch that arrives after an unlock, or while the root is gone or fully transparent,
        // finishes the activity and detaches the listener, so the callback does not fire again.
        rootLayout.setOnTouchTrackerListener(new com.eldedex.applock.customview.touchtrackerview.OnTouchTrackerListener() {
            @Override
            public void onTouchTracked(final TouchTrackerLinearLayout v, final MotionEvent event) {
                synchronized (lockMonitor) {
                    if (rootLayout != v)
                        rootLayout = v;
                    if (stealthUnlocked || v.getVisibility() == View.GONE || v.getAlpha() == 0) {
                        Log.e("foregroundpackage", "On touch detected, window leak!");
                        finish();
                        v.setOnTouchTrackerListener(null);
                    }
                }
            }
        });
        // Icon and label are shown unless the host hides app icons. The icon loads asynchronously
        // and is skipped if the activity was destroyed by then.
        if (!getLockHost().isAppIconHidden()) {
            if (iconImage != null) {
                iconImage.setVisibility(View.VISIBLE);
                com.eldedex.applock.icons.IconLoader.load(getApplicationContext(), packageName, new com.eldedex.applock.icons.IconLoader.Callback() {
                    @Override
                    public void onLoaded(final File file) {
                        if (iconImage != null && !isDestroyed())
                            com.bumptech.glide.Glide.with(LockActivity.this).load(file).into(iconImage);
                    }
                });
            }
            if (labelText != null) {
                labelText.setVisibility(View.VISIBLE);
                labelText.setText(AppSettings.getAppLabel(this, packageName));
                labelText.setTextColor(Color.parseColor("#FFFFFF"));
            }
        }
        // With no usable fingerprint, the forgot container is hidden and the pattern container's
        // weight is raised to 12 to take its space. Otherwise the container shows either the scan
        // prompt or the no-enrolled error.
        final FingerprintState fingerprintState = getFingerprintState();
        switch (fingerprintState) {
            case NOT_INITIALIZED:
                if (forgotContainer != null)
                    forgotContainer.setVisibility(View.GONE);
                if (patternContainer != null) {
                    final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) patternContainer.getLayoutParams();
                    params.weight = 12.0f;
                    patternContainer.setLayoutParams(params);
                }
                break;
            case INITIALIZED:
                if (forgotContainer != null)
                    forgotContainer.setVisibility(View.VISIBLE);
                if (messageText != null)
                    messageText.setText(R.string.scan_fingerprint_message);
                break;
            case HAS_NO_FINGERPRINTS:
                if (forgotContainer != null)
                    forgotContainer.setVisibility(View.VISIBLE);
                if (messageText != null)
                    messageText.setText(R.string.no_fingerprints_registered_error);
                break;
        }
        // Pattern locks always show the link; PIN locks show it only when a recovery email is set.
        // The text resource is passed on so the mail callback can restore it.
        final TextView forgotPin = rootLayout.findViewById(R.id.forgot_pd);
        if (forgotPin != null) {
            final boolean isPattern = lockType.equals("pattern_lock");
            final boolean show = isPattern || (lockType.equals("pin_lock") && !AppSettings.getRecoveryEmail().isEmpty());
            final int forgotPinText = isPattern ? R.string.forgot_pattern_description : R.string.forgot_pin_description;
            forgotPin.setVisibility(show ? View.VISIBLE : View.GONE);
            forgotPin.setTextColor(Color.parseColor("#FFFFFF"));
            forgotPin.setEnabled(true);
            forgotPin.setText(forgotPinText);
            forgotPin.setOnClickListener(new ForgotPatternListener(LockActivity.this, forgotPin, forgotPinText, packageName));
        }
        // Both branches look up R.id.lockPatternView, which holds whichever input the inflated
        // layout provides. The other input field is nulled, so only the active one stays
        // referenced.
        switch (lockType) {
            case "pattern_lock":
                pinView = null;
                patternView = rootLayout.findViewById(R.id.lockPatternView);
                patternView.setOnPatternListener(new LockPatternView.OnPatternListener() {
                    @Override
                    public void onPatternStart() {}

                    @Override
                    public void onPatternCellAdded(final List<LockPatternView.Cell> pattern) {}

                    @Override
                    public void onPatternCleared() {}

                    @Override
                    public void onPatternDetected(final List<LockPatternView.Cell> pattern) {
                        // The drawn pattern is serialised with PatternUtils and compared with the
                        // stored pattern string.
                        final String pString = new String(PatternUtils.patternToString(pattern).toCharArray());
                        final boolean correct = AppSettings.getPattern().equals(pString);
                        authMethod = UnlockMethod.PATTERN_VIEW;

                        if (correct) {
                            stealthUnlocked = true;
                            if (!unlockFinished)
                                unlockAndFinish();
                        } else {
                            // Shakes whichever container is visible; animation errors are
                            // swallowed so the failed attempt is still counted and logged.
                            try {
                                if (ViewUtils.isShown(iconImage))
                                    YoYo.with(Techniques.Swing).duration(500).playOn(patternContainer);
                                else if (ViewUtils.isShown(forgotContainer))
                                    YoYo.with(Techniques.Swing).duration(500).playOn(forgotContainer);
                                else
                                    YoYo.with(Techniques.Swing).duration(500).playOn(patternView);
                            } catch (final Exception ignored) {}
                            IntruderTracker.onFailedAttempt(LockActivity.this, authMethod);
                            com.eldedex.applock.stats.attempts.AttemptLogger.log(UnlockState.lastPackage, com.eldedex.applock.stats.attempts.AttemptLogger.FAILED);
                        }
                        // Clear the drawn pattern.
                        if (patternView != null)
                            patternView.clearPattern();
                    }
                });
                applyPatternSettings();
                break;
            case "pin_lock":
                patternView = null;
                pinView = rootLayout.findViewById(R.id.lockPatternView);
                pinView.setOnPINEnteredListener(this::checkPin);
                break;
        }

    }

    /**
     * Runs at most once because of the destroyed flag; it is called from onDestroy and from
     * onPause when finishing without a relaunch. Receiver removals swallow exceptions: finish may
     * already have unregistered screenReceiver, and a second unregister throws
     * IllegalArgumentException.
     */
    private void releaseLock() {
        if (destroyed)
            return;
        destroyed = true;
        FingerprintController.cancel(this);
        if (AppSettings.isAdsEnabled(this)) {
            ((AppClass) getApplication()).releaseAd(adContainer, true);
            ViewUtils.clear(iconImage);
            ViewUtils.clear(labelText);
        }
        lockVisible = false;
        if (intruderCamera != null)
            intruderCamera.onDestroy();
        try {
            getApplicationContext().unregisterReceiver(screenReceiver);
        } catch (final Exception ignored) {
        }
        if (DeviceFlags.useLocalBroadcasts)
            try {
                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(fingerprintReceiver);
            } catch (final Exception ignored) {}
    }

    /**
     * For a notification tap, it tells a running LockService to remove the lock screen and logs
     * the click; any other action is ignored.
     */
    private void handleNotificationIntent(final Intent i) {
        final String intentAction = i == null || i.getAction() == null ? "" : i.getAction();
        if (intentAction.equals("fromNotification")) {
            if (LockService.isRunning(this))
                ServiceCommands.send(this, "COMMAND_REMOVE_LOCK_SCREEN");
            AnalyticsTracker.event(this, "Notif_ApplockRunning_click").send();
        }
    }


    /**
     * Defaults: hide_pattern false, pattern_vibration true.
     */
    private void applyPatternSettings() {
        if (patternView != null) {
            patternView.setInStealthMode(InternalProvider.getBoolean("hide_pattern", Boolean.FALSE));
            patternView.setTactileFeedbackEnabled(InternalProvider.getBoolean("pattern_vibration", Boolean.TRUE));
        }
    }

    /**
     * Shows the ads.
     */
    private void showAdsNow() {
        AdPresenter.show(getApplicationContext(), adContainer, iconImage, labelText);
    }

    /**
     * Callers set stealthUnlocked and authMethod first: the event reports is_success from
     * stealthUnlocked, and finish opens the main activity only when it is true. Example: a
     * fingerprint success logs lock_type from FINGERPRINT with is_success 1.
     * UnlockState.lastPackage is updated before finish, and unlockFinished is set last.
     */
    private void unlockAndFinish() {
        if (!unlockFinished) {
            serviceStatusOff = false;
            if (intruderCamera != null)
                intruderCamera.onDestroy();
            intruderCamera = null;
            if (authMethod.isTrackable()) {
                logEvent("LockScreen_pass_Entered").param("lock_type", authMethod.getTypeName()).param("is_success", stealthUnlocked ? 1 : 0).send();
                authMethod = UnlockMethod.NOT_INITIALIZED;
            }
            UnlockState.lastPackage = lockedPackage;
            AdCounter.onUnlock();
            AppSettings.onUnlocked();
            com.eldedex.applock.stats.unlocks.UnlockLogger.onUnlock();
            IntruderTracker.reset();
            finish();
            overridePendingTransition(R.anim.fade_activity_in, R.anim.fade_activity_out);
            unlockFinished = true;
        }
    }

    /**
     * True while either flag is set.
     */
    public static boolean isLockShowing() {
        return lockVisible || lockActive;
    }

    /**
     * Read-and-clear counterpart of onPause's screen-off check.
     */
    public static boolean consumeResumeFlag() {
        final boolean was = resumeFromPowerOff;
        resumeFromPowerOff = false;
        return was;
    }

    /**
     * Leaves out ServiceStatus, so onCreate reads it as true and serviceStatusOff stays false.
     * NEW_TASK allows starting from a non-activity context.
     */
    public static Intent createIntent(final Context context, final String packageName) {
        return new Intent(context, LockActivity.class).putExtra("com.eldedex.applock.LockActivityPackageName", packageName).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_ANIMATION);
    }

    /**
     * Locks this app's own package with ServiceStatus=false, so onCreate sets serviceStatusOff and
     * restartMainOnFinish, and an unlock then reopens the main activity from finish.
     */
    public static Intent createMainIntent(final Context context) {
        return new Intent(context, LockActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                .putExtra("com.eldedex.applock.LockActivityPackageName", "com.eldedex.applock")
                .putExtra("com.eldedex.applock.ServiceStatus", false);
    }

    private void requestPermissions() {
        PermissionHelper.check(this::onPermissionResult);
    }

    /**
     * Called from onPause. When the build flag is on and the screen reads off, it stops the
     * current fingerprint listening and queues initFingerprint for ACTION_USER_PRESENT.
     */
    private void startFingerprintWatch() {
        if (BuildFlags.watchScreenForFingerprint)
            try {
                final boolean screenOn = isScreenOn();
                if (!screenOn) {
                    //unregister any fingerprint state watcher first.
                    FingerprintController.cancel(this);
                    // Initialize fingerprint again once the device is unlocked.
                    pendingFingerprintInit = this::initFingerprint;
                }
            } catch (final Exception ignored) {}
    }

    final AnalyticsTracker.EventBuilder logEvent(final String event) {
        return AnalyticsTracker.event(getApplicationContext(), event);
    }

    /**
     * Returns one of three states. Example: hardware present and fingerprint enabled but none
     * enrolled gives HAS_NO_FINGERPRINTS; no hardware gives NOT_INITIALIZED.
     */
    private FingerprintState getFingerprintState() {
        FingerPrintUtil.init(getApplicationContext());
        if (FingerPrintUtil.isHardwareDetected() && AppSettings.isFingerprintEnabled(getLockHost()))
            if (!FingerPrintUtil.hasEnrolledFingerprints())
                return FingerprintState.HAS_NO_FINGERPRINTS;
            else
                return FingerprintState.INITIALIZED;
        else
            return FingerprintState.NOT_INITIALIZED;
    }

    /**
     * The lock-screen view event is logged only once the window has focus. When a pager exists, it
     * also waits for the pager to finish; otherwise onWindowFocusChanged runs it later.
     */
    private void setupWindowFocusAction() {

        final Runnable action = this::logLockScreenView;

        if (pagerController != null)
            pagerController.doOnFinish(new PagerCallback() {

                @Override
                public void onFinished() {
                    if (hasWindowFocus())
                        action.run();
                    else
                        pendingWindowFocusAction = action;
                }
            });
        else {
            if (hasWindowFocus())
                action.run();
            else
                pendingWindowFocusAction = action;
        }
    }

    /**
     * Does not start the sensor itself; it hands FingerprintController a pending start, which
     * onHomePressed clears with null. Results are moved to the UI thread because they change
     * authMethod, views and unlock state.
     */
    private void initFingerprint() {
        if (skipFingerprintInit) {
            skipFingerprintInit = false;
            return;
        }
        if (isFinishing())
            return;

        FingerprintController.setPendingStart(new Runnable() {

            @Override
            public void run() {
                FingerprintController.authenticate(LockActivity.this, new FingerprintCallback() {

                    @Override
                    public void onSuccess(final int errorCode) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                authMethod = UnlockMethod.FINGERPRINT;
                                stealthUnlocked = true;
                                unlockAndFinish();
                            }
                        });
                    }

                    @Override
                    public void onFailure(final FingerprintResult result, final boolean success, final CharSequence error, final int errorCode, final int helpCode) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                authMethod = UnlockMethod.FINGERPRINT;
                                if (messageText != null)
                                    messageText.setText(error);
                                IntruderTracker.onFailedAttempt(LockActivity.this, authMethod);
                            }
                        });
                    }
                });
            }
        });

    }

    /**
     * Checks the enable setting before touching FingerPrintUtil; both hardware and enrolled
     * fingerprints are required.
     */
    private boolean shouldInitFingerprint() {
        final boolean initialized = AppSettings.isFingerprintEnabled(getLockHost());
        if (initialized) {
            FingerPrintUtil.init(getApplicationContext());
            if (FingerPrintUtil.isHardwareDetected() && FingerPrintUtil.hasEnrolledFingerprints())
                return true;
        }
        return false;
    }

    @Override
    public void onHomePressed(final boolean keyboard) {
        FingerprintController.setPendingStart(null);
        Log.d(TAG, "Home button pressed, finishing...");
        if (pagerController != null &&
            pagerController.isShowing() && !pagerController.isBlockingBack())
            pagerController.dismiss();
        getLockHost().setHomePressed(true);
        if (powerReceiverHelper != null)
            powerReceiverHelper.stop();
    }

    @Override
    public void finish() {
        Log.d(TAG, "LockActivity onFinish");
        FingerprintController.detach(this, null);
        if (powerReceiverHelper != null)
            powerReceiverHelper.stop();
        lockActive = false;
        lockVisible = false;
        if (BuildFlags.removeTaskOnFinish)
            super.finishAndRemoveTask();
        else
            super.finish();
        try {
            getApplicationContext().unregisterReceiver(screenReceiver);
        } catch (final Exception ignored) {}

        if (restartMainOnFinish && stealthUnlocked) {
            restartMainOnFinish = false;
            AppSettings.setLockPending(false);
            startActivity(new Intent(this, ThemeColors.getMainActivityClass())
                    .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS));
            overridePendingTransition(0, R.anim.fade_activity_out);
        }
    }

    @Override
    public void onScreenOff() {
        FingerprintController.cancel(this);
    }

    @Override
    public void onIntruderPhotoTaken(final Bitmap image_bmp) {
        // Size in units of 1024 pixels; a 640×480 bitmap gives 300, and a null bitmap gives 0.
        final int imageSize = image_bmp != null ? image_bmp.getWidth() * image_bmp.getHeight() / 1024 : 0;
        LockLog.debug(TAG, "Taken picture of the intruder. Bitmap size: " + imageSize);
        if (intruderCamera != null)
            intruderCamera.onDestroy();
    }

    @Override
    public void takeIntruderPhoto() {
        if (intruderCamera == null)
            intruderCamera = IntruderCameraFactory.create(this, lockedPackage, this);
        intruderCamera.capture();
    }

    @Override
    public void onBackPressed() {
        if (pagerController != null &&
            !pagerController.isBlockingBack())
            super.onBackPressed();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        Log.d(LockActivity.class.getSimpleName(), "App detected: Lock Activity onCreate...");
        super.onCreate(savedInstanceState);
        if (LockService.isStopping()) {
            skipNextRestart = true;
            destroyed = true;
            finish();
        } else {
            if (!AppSettings.isInitialized(this))
                getLockHost().initialize(this);
            skipFingerprintInit = false;
            //check if opened up from notification
            handleNotificationIntent(getIntent());
            // True only when the extra is explicitly false.
            serviceStatusOff = getIntent() != null ? !getIntent().getBooleanExtra("com.eldedex.applock.ServiceStatus", true) : false;

            restartMainOnFinish = serviceStatusOff;
            final IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
            screenFilter.addAction(Intent.ACTION_USER_PRESENT);
            getApplicationContext().registerReceiver(screenReceiver, screenFilter);

            powerReceiverHelper = new PowerReceiverHelper(this);
            powerReceiverHelper.setListener(this);
            setupLockView();
            AppSettings.onLockShown();
            if (DeviceFlags.useLocalBroadcasts)
                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).registerReceiver(fingerprintReceiver, new IntentFilter("com.eldedex.applock.MARSHMALLOW_FINGERPRINT"));
        }
    }

    @Override
    public void onDestroy() {
        Log.d(LockActivity.class.getSimpleName(), "LockActivity onDestroy");
        releaseLock();
        super.onDestroy();
    }

    @Override
    public void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        //check if opened up from notification
        handleNotificationIntent(intent);
        // Notification taps do not rebuild the screen.
        if ("fromNotification".equals(intent.getAction()))
            Log.d(LockActivity.class.getSimpleName(), "Notification is clicked while screen is locked.");
        else {
            Log.d(LockActivity.class.getSimpleName(), "App detected: Lock Activity onNewIntent...");
            String oldPackageName = getIntent().getStringExtra("com.eldedex.applock.LockActivityPackageName"),
                    newPackageName = intent.getStringExtra("com.eldedex.applock.LockActivityPackageName");
            if (oldPackageName == null)
                oldPackageName = "";
            if (newPackageName == null)
                newPackageName = "";
            // Only recreates the view if the package is changed.
            if (TextUtils.isEmpty(newPackageName) || oldPackageName.equals(newPackageName)) {
                Log.d(LockActivity.class.getSimpleName(), "Lock activity called with same package or null package, skipping recreation.");
                lockVisible = true;
                lockActive = true;
            } else {
                Log.d(LockActivity.class.getSimpleName(), "App detected: Lock Activity recreating...");
                // Must come before setupLockView, which reads the package from getIntent.
                setIntent(intent);
                setupLockView();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs before lockActive is cleared, so a screen-off pause queues fingerprint init for the
        // next user-present.
        startFingerprintWatch();
        lockActive = false;
        // Recorded on every pause; consumeResumeFlag reads it later.
        resumeFromPowerOff = !isScreenOn();
        final String packageToLock = this.lockedPackage;

        // Restart the lock if the activity is finishing without being unlocked.
        if (isFinishing()
            && !stealthUnlocked
            && !skipNextRestart
            && AppSettings.isLocked(packageToLock)) {
            Log.d(TAG, "Lock activity will be restarted because of an unexpected event.");
            StringDecoder.postDelayed(100L, LockActivity.this::restartForegroundLock);
        } else if (isFinishing())
            releaseLock();
        // Cleared after the check, so one skip covers only one pause.
        skipNextRestart = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        lockActive = true;
        skipNextRestart = false;
        // When HomeWatcher is suppressed, the watcher restart is delayed by 1000 through
        // BackgroundExecutor and suppression is cleared. Otherwise the watcher restarts at once.
        if (homeWatcher != null)
            if (HomeWatcher.isSuppressed()) {
                BackgroundExecutor.runDelayed(LockActivity.this::refreshFingerprintState, 1000);
                HomeWatcher.setSuppressed(false);
            } else
                homeWatcher.start(this);

        if (pagerController != null)
            pagerController.addStateListener(fingerprintCallback);
        // Tells the service which package is locked; for this app's own package it clears the
        // stored lock-screen info instead.
        if (!getPackageName().equals(lockedPackage))
            ServiceCommands.sendWithPackage(this, "COMMAND_LOCK_FROM_ACTIVITY", lockedPackage);
        else
        // Reset the package name
            ServiceCommands.sendDirect(this, "COMMAND_CLEAR_LOCKED_SCREEN_INFO");
        if (powerReceiverHelper != null)
            powerReceiverHelper.start();
    }


    @Override
    public void onUserLeaveHint() {
        super.onUserLeaveHint();
        Log.d(TAG, "LockActivity onUserLeaveHint");
        if (!HomeWatcher.isSuppressed() && !shouldStayOnLeave()) {
            FingerprintController.cancel(this);
            finishAffinity();
        }
    }

    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The pending action runs once, on the first focus gain after it was set.
        if (hasFocus)
            if (pendingWindowFocusAction != null) {
                pendingWindowFocusAction.run();
                pendingWindowFocusAction = null;
            }
    }
}
