/*
 * A screen for entering a numeric passcode before resetting the lock. onCreate reads an optional
 * package name, binds and themes the views, and starts a countdown that polls AppSettings once a
 * second to show when the passcode expires and when a new one can be mailed. The verify button
 * checks the input against AppSettings.getPasscode. A correct, unexpired code sets a static flag
 * that is read once through consumePasscodeVerified, then replaces the task with the pattern or
 * PIN reset screen. Leaving without verifying sends one self-lock broadcast, from either the back
 * handler or onDestroy.
 */
package com.eldedex.applock.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.textfield.TextInputLayout;
import com.eldedex.applock.R;
import com.eldedex.applock.activities.abstracts.AppLockerBaseActivity;

import unnamed.ViewAttachHelper;
import unnamed.CommandBus;
import unnamed.DimensionUtils;
import unnamed.MailSender;
import unnamed.AppSettings;
import unnamed.ThemeColors;
import unnamed.ToastUtils;
import androidx.core.content.ContextCompat;

public class PasscodeActivity extends AppLockerBaseActivity {
    private Toolbar toolbar;
    private EditText passcodeInput;
    private TextInputLayout passcodeInputLayout;
    private ViewGroup passcodeContainer;
    private TextView descriptionTextView, sendAgainTextView, timeoutTextView;
    private Button verifyButton;
    /**
     * The no-argument Handler constructor binds both handlers to the creating thread's looper.
     * cancelHandler only re-arms the double-back check, and timerHandler drives the countdown.
     * finish and onDestroy clear both.
     */
    private final Handler cancelHandler = new Handler(), timerHandler = new Handler();
    /**
     * getStringExtra returns null when the launching intent has no package extra, so this can be
     * null when the self-lock broadcast is built.
     */
    private String packageName = "";
    /**
     * selfLockSent makes the self-lock broadcast one-shot. verified, passcodeExpired and
     * exitingByBack decide what it carries. emailSending pauses the countdown while a mail is in
     * flight.
     */
    private boolean backPressedOnce = false, selfLockSent = false, verified = false,
        passcodeExpired = false, exitingByBack = false, emailSending = false;

    /**
     * Static, so it outlives this activity and can be read by whichever screen resumes next.
     */
    private static boolean passcodeVerified = false;

    /**
     * @return true if the passcode has been verified on the last passcode screen, false otherwise
     */

    public static boolean consumePasscodeVerified() {
        // Read-and-clear: a second call returns false until another successful verification.
        final boolean result = passcodeVerified;
        passcodeVerified = false;
        return result;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is added only for non-Activity contexts, which cannot start an
     * activity without a new task.
     */
    public static void launch(final Context context, final String redirectClassName) {
        context.startActivity(new Intent(context, PasscodeActivity.class)
                                  .putExtra("redirect_from", redirectClassName)
                                  .addFlags(context instanceof Activity ? 0 : Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Same as launch, but also passes the package name that goes into the self-lock broadcast.
     */
    public static void launchWithPackage(final Context context, final String redirectClassName, final String packageName) {
        context.startActivity(new Intent(context, PasscodeActivity.class)
                                  .putExtra("redirect_from", redirectClassName)
                                  .putExtra("com.eldedex.applock.PACKAGE_EXTRA", packageName)
                                  .addFlags(context instanceof Activity ? 0 : Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    public boolean shouldInitializeBillingClient() {
        return false;
    }

    @Override
    public String getScreenName() {
        return "passcode_screen";
    }

    @Override
    public void onCreate(final @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent() != null) {
            packageName = getIntent().getStringExtra("com.eldedex.applock.PACKAGE_EXTRA");
        }

        setContentView(R.layout.activity_passcode);
        bindViews();
        setListeners();
        applyTheme();
        // Started here so the expiry and retry state is shown as soon as the screen opens.
        startCountdown();

        CommandBus.send(this, "COMMAND_CLEAR_LOCKED_SCREEN_INFO");
    }

    private void bindViews() {
        passcodeInput = findViewById(R.id.passcodeEditText);
        passcodeInputLayout = findViewById(R.id.passcodeTextInputLayout);
        passcodeContainer = findViewById(R.id.passcode_container);
        descriptionTextView = findViewById(R.id.descriptionTextView);
        verifyButton = findViewById(R.id.verifyButton);
        toolbar = findViewById(R.id.toolbar);
        sendAgainTextView = findViewById(R.id.sendAgainTextView);
        timeoutTextView = findViewById(R.id.timeoutTextView);

        // The underline makes the text look like a link; it is removed whenever the link is
        // disabled.
        sendAgainTextView.setPaintFlags(sendAgainTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        passcodeInputLayout.requestFocus();
    }

    private void setListeners() {
        verifyButton.setOnClickListener(v -> {
            final String passcode = passcodeInput.getText().toString();

            if (isPasscodeCorrect(passcode)) {
                // Stops the countdown so later ticks cannot change passcodeExpired or the texts
                // after this decision.
                timerHandler.removeCallbacksAndMessages(null);

                // passcodeExpired comes from the last countdown tick, so a correct code entered
                // after expiry is still rejected.
                if (!passcodeExpired) {
                    verified = true;

                    // Also set verified, so sendSelfLockBroadcast sends nothing when this screen
                    // finishes.
                    passcodeVerified = true;

                    // Called in both the expired and the unexpired branch whenever the code
                    // matches.
                    AppSettings.consumeLastPasscodeRequest();
                    ToastUtils.showSuccessToast(PasscodeActivity.this, getString(R.string.passcode_verified));

                    // A lock type of exactly "pattern_lock" opens ResetPatternActivity; any other
                    // value opens ResetPINActivity. CLEAR_TASK with NEW_TASK makes the reset
                    // screen the root of a fresh task.
                    final Intent intent = new Intent(PasscodeActivity.this,
                                                     AppSettings.getLockType().equals("pattern_lock")
                                                     ? ResetPatternActivity.class : ResetPINActivity.class)
                        .setAction("com.eldedex.applock.FINISH_AFFINITY")
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                                  | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                } else {
                    AppSettings.consumeLastPasscodeRequest();
                    ToastUtils.showErrorToast(PasscodeActivity.this, getString(R.string.passcode_has_expired));
                    verified = false;
                }
            } else {
                ToastUtils.showErrorToast(PasscodeActivity.this, getString(R.string.passcode_invalid));
            }
        });

        sendAgainTextView.setOnClickListener(v -> {
            // While this is true, each countdown tick returns without rescheduling, so the loop
            // stops until onSuccess calls startCountdown again.
            emailSending = true;

            sendAgainTextView.setEnabled(false);
            sendAgainTextView.setPaintFlags(sendAgainTextView.getPaintFlags() & (~Paint.UNDERLINE_TEXT_FLAG));
            sendAgainTextView.setText(R.string.sending_email);

            DimensionUtils.hide(timeoutTextView);

            MailSender.send(PasscodeActivity.this, new MailSender.Callback() {
                @Override
                public void onSuccess() {
                    emailSending = false;

                    AppSettings.onPasscodeMailSent();
                    ToastUtils.showIconToast(PasscodeActivity.this, getString(R.string.mail_sent),
                          R.drawable.ic_lock_png, ThemeColors.adjustColor(ThemeColors.getAccentColor(), 25f));

                    // Restarts the loop so it shows the expiry and retry times after
                    // onPasscodeMailSent.
                    startCountdown();
                }

                @Override
                public void onNotSent() {
                    ToastUtils.showGenericErrorToast(PasscodeActivity.this);

                    sendAgainTextView.setEnabled(true);
                    sendAgainTextView.setPaintFlags(sendAgainTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                    sendAgainTextView.setText(R.string.send_again);
                }

                @Override
                public void onFailure(final Throwable throwable) {
                    Log.e("PasscodeActivity", "Error while sending mail.", throwable);

                    emailSending = false;
                    sendAgainTextView.setEnabled(true);
                    sendAgainTextView.setPaintFlags(sendAgainTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                    sendAgainTextView.setText(R.string.send_again);
                    ToastUtils.showIconToast(PasscodeActivity.this, getString(R.string.mail_cannot_be_sent),
                          R.drawable.ic_lock_png, ThemeColors.adjustColor(ThemeColors.getAccentColor(), 25f));
                }
            });
        });

        passcodeInput.setOnEditorActionListener((view, actionId, event) -> {
            // Only the Done action triggers a verify. Other actions return false so the keyboard's
            // default handling still runs.
            boolean eventHandled = actionId == EditorInfo.IME_ACTION_DONE;

            if (eventHandled) {
                verifyButton.performClick();
            }

            return eventHandled;
        });
    }

    private void startCountdown() {
        // Clearing first means repeated calls, from onCreate and after each mail, never leave two
        // loops running.
        timerHandler.removeCallbacksAndMessages(null);
        timerHandler.post(new Runnable() {
            @Override
            public void run() {
                // A tick that returns here does not reschedule itself, which ends the loop.
                if (timeoutTextView == null || emailSending) return;

                if (!AppSettings.isPasscodeExpired()) {
                    // A passcode sent again after the last one expired is valid anew.
                    passcodeExpired = false;
                    // A value above 0 disables the link and shows the wait. For example, 30 shows
                    // the "retry available" text without underline, while 0 or less shows "send
                    // again", enabled and underlined.
                    final int expirationCountdown = AppSettings.getRetryRemainingTime();
                    final String timeoutDescription = getString(R.string.passcode_will_be_expired_in, AppSettings.getPasscodeExpirationTime());
                    final String sendAgainDescription = expirationCountdown > 0
                                                        ? getString(R.string.retry_will_be_available_in, AppSettings.getRetryAvailableTime())
                                                        : getString(R.string.send_again);

                    timeoutTextView.setText(timeoutDescription);
                    DimensionUtils.show(timeoutTextView);

                    if (sendAgainTextView != null) {
                        sendAgainTextView.setText(sendAgainDescription);
                        sendAgainTextView.setEnabled(expirationCountdown <= 0);
                        sendAgainTextView.setPaintFlags(expirationCountdown > 0
                                                        ? (sendAgainTextView.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG)
                                                        : sendAgainTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                    }

                    // Rescheduled only while the passcode is unexpired. After expiry the loop
                    // stops and passcodeExpired stays true until startCountdown runs again.
                    timerHandler.postDelayed(this, 1000);
                } else {
                    timeoutTextView.setText(R.string.passcode_has_expired);

                    // This makes the verify button reject even a correct code.
                    passcodeExpired = true;
                }
            }
        });
    }

    /**
     * At most one broadcast, because selfLockSent is set in every branch; both onBackPressed and
     * onDestroy call this. Verified: nothing is sent. Unverified, unexpired and not leaving by
     * back: the stored package name is sent. Expired or leaving by back: the RESET_LAST_PACKAGE
     * marker is sent instead.
     */
    private void sendSelfLockBroadcast() {
        if (!selfLockSent) {
            if (!verified) {
                if (!passcodeExpired && !exitingByBack) {
                    LocalBroadcastManager.getInstance(PasscodeActivity.this)
                        .sendBroadcast(new Intent("com.eldedex.applock.ACTION_SELF_LOCK")
                                           .putExtra("com.eldedex.applock.SELF_LOCK_PACKAGE_NAME", packageName));
                } else {
                    LocalBroadcastManager.getInstance(PasscodeActivity.this)
                        .sendBroadcast(new Intent("com.eldedex.applock.ACTION_SELF_LOCK")
                                           .putExtra("com.eldedex.applock.SELF_LOCK_PACKAGE_NAME",
                                                     "com.eldedex.applock.RESET_LAST_PACKAGE"));
                }
            }

            selfLockSent = true;
        }
    }

    private void applyTheme() {
        final int themeColor = ThemeColors.getPrimaryColor();
        // The verify button and the mail toasts both use this adjusted accent, so they match.
        final int accentColor = ThemeColors.adjustColor(ThemeColors.getAccentColor(), 25f);
        // Contrast colours keep text readable on the primary background and on the accent-tinted
        // button.
        final int contrastPrimaryColor = ThemeColors.getContrastColor(themeColor);
        final int contrastAccentColor = ThemeColors.getContrastColor(accentColor);

        passcodeContainer.setBackgroundColor(themeColor);
        passcodeInputLayout.setBoxStrokeColor(contrastPrimaryColor);
        passcodeInputLayout.setHintTextColor(ColorStateList.valueOf(contrastPrimaryColor));
        verifyButton.setTextColor(contrastAccentColor);
        descriptionTextView.setTextColor(contrastPrimaryColor);
        passcodeInput.setTextColor(contrastPrimaryColor);

        DimensionUtils.setBackgroundTint(verifyButton, ColorStateList.valueOf(accentColor));

        // On a light primary background, the link is drawn in blue and the timeout text in dark
        // red.
        if (ThemeColors.isLightColor(themeColor)) {
            sendAgainTextView.setTextColor(Color.BLUE);
            timeoutTextView.setTextColor(ContextCompat.getColor(this, R.color.md_red_700));
        }
    }

    private boolean isPasscodeCorrect(final String inputPasscode) {
        // Empty input is rejected before parsing.
        if (inputPasscode.isEmpty()) return false;

        try {
            // Non-numeric or out-of-int-range input throws and returns false. Parsing is numeric,
            // so "0123" matches a stored 123.
            final int insertedPasscode = Integer.parseInt(inputPasscode);
            final int realPasscode = AppSettings.getPasscode();
            // A stored -1 rejects every input.
            return realPasscode != -1 && insertedPasscode == realPasscode;
        } catch (NumberFormatException ignored) {
            return false;
        }
    }

    private void hideKeyboard() {
        final View view = getCurrentFocus();
        // With nothing focused, a new View stands in so getWindowToken has an object to call.
        IBinder windowToken = (view != null ? view : new View(this)).getWindowToken();
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(windowToken, 0);
    }

    @Override
    public void onBackPressed() {
        // The first press arms the flag and posts a reset after 2000 ms, and a second press inside
        // that window exits. If postDelayed returns false, the flag is cleared at once so the next
        // press warns again.
        if (!backPressedOnce) {
            backPressedOnce = true;
            ToastUtils.showInfoToast(this, R.string.touch_one_more_to_cancel);
            if (!cancelHandler.postDelayed(() -> backPressedOnce = false, 2000L)) {
                backPressedOnce = false;
            }
        } else if (!getSupportFragmentManager().popBackStackImmediate()) {
            // Makes the self-lock broadcast carry the reset marker instead of the package name.
            exitingByBack = true;
            sendSelfLockBroadcast();
            finish();
        }
    }

    @Override
    public boolean shouldLockOnPause() {
        return false;
    }

    @Override
    public void onDestroy() {
        // Set again here, as well as in finish, for destruction that does not go through finish.
        AppSettings.setPasscodeScreenClosed(true);

        cancelHandler.removeCallbacksAndMessages(null);
        timerHandler.removeCallbacksAndMessages(null);

        // A configuration change recreates the activity, so no self-lock is sent for it.
        if (!isChangingConfigurations()) {
            sendSelfLockBroadcast();
        }

        super.onDestroy();
    }

    @Override
    public void finish() {
        AppSettings.setPasscodeScreenClosed(true);

        timerHandler.removeCallbacksAndMessages(null);
        cancelHandler.removeCallbacksAndMessages(null);
        // Hides the keyboard before super.finish, while this window still exists.
        hideKeyboard();

        super.finish();
    }
}
