/*
 * Lets the user type or pick a recovery email and saves it through AppSettings. The launching
 * intent's action decides what happens after a save and on back. From startup, the app jumps to
 * the launcher activity. From the lock screen, it sends mail through MailSender and then opens the
 * passcode screen. Any other action simply closes the screen. When no email is stored yet, the
 * device account picker opens by itself shortly after the views are bound.
 */
package com.eldedex.applock.activities;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.IBinder;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;

import com.google.android.material.textfield.TextInputLayout;
import com.eldedex.applock.R;
import com.eldedex.applock.activities.abstracts.AppLockerBaseActivity;

import unnamed.AccountPicker;
import unnamed.AppSettings;
import unnamed.DimensionUtils;
import unnamed.LaunchTargetProvider;
import unnamed.MailSender;
import unnamed.ThemeColors;
import unnamed.ToastUtils;
import unnamed.WindowInsetsHelper;

public class SetMailActivity extends AppLockerBaseActivity {
    /**
     * Compared with the startup and lock-screen action strings in the save and back handlers. It
     * stays empty when the intent or its action is missing, so those comparisons never see null
     * and fall to their default branch.
     */
    public String intentAction = "";
    /**
     * Points at this activity until finish or onDestroy clears it. The mail callbacks test it
     * before finishing, so a screen that has already finished is not finished again.
     */
    @Nullable
    public SetMailActivity activeInstance = this;
    // Views
    public EditText mailEditText;
    public TextInputLayout mailEditTextContainer;
    public AppCompatButton saveButton;
    public AppCompatButton useDeviceEmailButton;
    public ViewGroup setMailContainer;
    public TextView descriptionTextView;
    public TextView emailTextView;
    public LinearLayout loadingContent;

    @Override
    public boolean shouldInitializeBillingClient() {
        return false;
    }

    private void hideSoftKeyboard() {
        // When nothing has focus, a new unattached View is used. Its window token is null because
        // it belongs to no window.
        View view = getCurrentFocus();
        if (view == null) {
            view = new View(this);
        }
        IBinder token = view.getWindowToken();
        ((InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(token, 0);
    }

    private void bindListeners() {
        // Save button
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On an invalid address nothing happens at all: no message is shown and the
                // buttons keep their state.
                if (AccountPicker.isValidEmail(mailEditText)) {
                    // The trimmed text is saved before branching, so every flow keeps the email
                    // even if the later mail send fails.
                    AppSettings.setRecoveryEmail(mailEditText.getText().toString().trim());
                    if (intentAction.equals("com.eldedex.applocker.FROM_STARTUP_ACTIVITY")) {
                        ToastUtils.show(v.getContext(), R.string.email_saved);
                        // The launcher class comes from LaunchTargetProvider. CLEAR_TOP brings an
                        // existing instance forward and removes the activities above it, and this
                        // screen finishes right after.
                        startActivity(new Intent(v.getContext(), LaunchTargetProvider.getLauncherActivity())
                                .setAction("com.eldedex.applocker.SKIP_LOCK_SCREEN")
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        finish();
                    } else if (intentAction.equals("com.eldedex.applocker.FROM_LOCK_SCREEN")) {
                        View focusedView = getCurrentFocus();
                        // The keyboard is hidden only when an edit field holds focus. Any
                        // exception while hiding is swallowed so the send still starts.
                        if (focusedView instanceof EditText || focusedView instanceof TextInputLayout) {
                            try {
                                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                            } catch (Exception ignored) {
                            }
                        }
                        // Both buttons are disabled and the loading view is shown while the send
                        // runs, so the buttons cannot start a second send. Only the onStarted and
                        // onFailure callbacks re-enable them.
                        disableButtons();
                        DimensionUtils.show(loadingContent);

                        MailSender.send(getApplicationContext(), new MailSender.Callback() {
                            @Override
                            public void onStarted() {
                                // Reports the email as saved and re-enables the buttons before the
                                // outcome of the send is known.
                                ToastUtils.show(SetMailActivity.this, R.string.email_saved);
                                enableButtons();
                            }

                            @Override
                            public void onSuccess() {
                                ToastUtils.show(getApplicationContext(), R.string.mail_sent);
                                // Opens the passcode screen with the source tag "mail_screen",
                                // then finishes this screen only if finish has not already cleared
                                // activeInstance.
                                PasscodeActivity.launch(SetMailActivity.this, "mail_screen");
                                if (activeInstance != null) {
                                    finish();
                                    activeInstance = null;
                                }
                            }

                            @Override
                            public void onFailure(Throwable t) {
                                // On failure the error is logged and the user is told, yet the
                                // screen still closes. The email saved earlier remains stored.
                                Log.e("SetMailActivity", "Error while sending mail.", t);
                                enableButtons();
                                ToastUtils.show(getApplicationContext(), R.string.mail_cannot_be_sent);
                                if (activeInstance != null) {
                                    finish();
                                    activeInstance = null;
                                }
                            }
                        });

                    } else {
                        finish();
                    }
                }
            }
        });


        // Device mail button
        useDeviceEmailButton.setOnClickListener(v -> pickDeviceAccount());

        mailEditText.setOnEditorActionListener((v, actionId, event) -> {
            boolean handled = false;
            // Covers both the IME Done action and an Enter key event. The event is null when the
            // action does not come from a key, hence the null check.
            if (actionId == EditorInfo.IME_ACTION_DONE
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                saveButton.callOnClick();
                handled = true;
            }
            return handled;
        });

        mailEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Every Enter event, down and up, is reported as handled. Save fires only on the
                // up event, and only while the save button is enabled.
                boolean handled = keyCode == KeyEvent.KEYCODE_ENTER;
                if (handled && event.getAction() == KeyEvent.ACTION_UP && saveButton.isEnabled()) {
                    saveButton.callOnClick();
                }
                return handled;
            }
        });
    }

    /**
     * Paired with enableButtons around the lock-screen mail send.
     */
    public final void disableButtons() {
        this.useDeviceEmailButton.setEnabled(false);
        this.saveButton.setEnabled(false);
    }

    public final void enableButtons() {
        this.useDeviceEmailButton.setEnabled(true);
        this.saveButton.setEnabled(true);
    }

    private void bindViews() {
        mailEditText = findViewById(R.id.mailEditText);
        mailEditTextContainer = findViewById(R.id.mailEditTextContainer);
        setMailContainer = findViewById(R.id.set_mail_container);
        saveButton = findViewById(R.id.saveButton);
        useDeviceEmailButton = findViewById(R.id.useDeviceEmailButton);
        descriptionTextView = findViewById(R.id.descriptionTextView);
        emailTextView = findViewById(R.id.emailTextView);
        loadingContent = findViewById(R.id.loadingContent);

        // Set the security email (if any).
        String securityEmail = AppSettings.getRecoveryEmail();
        // The email-address variation asks the keyboard for an email layout.
        mailEditText.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        mailEditText.setText(securityEmail);

        // Request the device's email address (if needed).
        if (TextUtils.isEmpty(securityEmail)) {
            // The picker is posted to run 500 ms later on the main thread rather than opening
            // during onCreate. It opens only when the stored email is null or empty.
            postDelayedToMainThread(() -> pickDeviceAccount(), 500L);
        }

        // Insets are applied to the parent of the save button and to the parent of the email
        // container.
        View buttonRoot = (View) saveButton.getParent();
        View contentRoot = (View) mailEditTextContainer.getParent();
        WindowInsetsHelper.applyInsets(this, buttonRoot, contentRoot, -12);
    }

    private void applyTheme() {
        // Plain text uses the background's contrast colour. The save button's text instead
        // contrasts with the accent it is tinted with, and the device-email button is tinted with
        // the secondary colour and labelled in the accent.
        int backgroundColor = ThemeColors.getBackgroundColor();
        int accentColor = ThemeColors.getAccentColor();
        int textColor = ThemeColors.getContrastColor(backgroundColor);

        ColorStateList accentTint = ThemeColors.toColorStateList(accentColor);
        ColorStateList lighterTint = ThemeColors.toColorStateList(ThemeColors.getSecondaryColor());

        setMailContainer.setBackgroundColor(backgroundColor);
        this.mailEditTextContainer.setBoxStrokeColor(textColor);
        this.mailEditTextContainer.setHintTextColor(ColorStateList.valueOf(textColor));
        saveButton.setTextColor(ThemeColors.getContrastColor(accentColor));
        useDeviceEmailButton.setTextColor(accentColor);
        descriptionTextView.setTextColor(textColor);
        emailTextView.setTextColor(textColor);
        mailEditText.setTextColor(textColor);
        DimensionUtils.setBackgroundTint(saveButton, accentTint);
        DimensionUtils.setBackgroundTint(useDeviceEmailButton, lighterTint);

        mailEditTextContainer.requestFocus();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_set_mail);
        // Retrieve optional parameters.
        intentAction = getIntent() != null && getIntent().getAction() != null ? getIntent().getAction() : "";
        // Order matters: bindListeners and applyTheme use the view fields that bindViews assigns.
        bindViews();
        bindListeners();
        applyTheme();
    }

    public final void pickDeviceAccount() {
        AccountPicker.pickAccount(SetMailActivity.this, new AccountPicker.Callback() {
            @Override
            public void onAccountSelected(String accountName) {
            }

            @Override
            public void onCancelled() {
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                // Only a successful result for request code 4 that carries data changes anything.
                // The account name is copied into the field without saving, so the user still has
                // to press save.
                if (requestCode == 4 && resultCode == Activity.RESULT_OK && data != null) {
                    String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    mailEditText.setText(accountName);
                }
            }
        });
    }

    @Override
    public void finish() {
        // The keyboard is hidden on every finish path, including the mail callbacks, before the
        // window goes away.
        hideSoftKeyboard();
        super.finish();
        activeInstance = null;
    }

    @Override
    public String getScreenName() {
        return "enter_mail_screen";
    }

    @Override
    public void onBackPressed() {
        // In the startup and lock-screen flows, back never closes this screen; the whole task is
        // moved to the background instead. Other flows pop the fragment back stack first, else use default back.
        if (!"com.eldedex.applocker.FROM_STARTUP_ACTIVITY".equals(intentAction)
                && !intentAction.equals("com.eldedex.applocker.FROM_LOCK_SCREEN")) {
            if (!getSupportFragmentManager().popBackStackImmediate()) {
                super.onBackPressed();
            }
            return;
        }
        // The keyboard is hidden before the task, with this screen still on top, moves to the
        // background.
        hideSoftKeyboard();
        moveTaskToBack(true);
    }

    @Override
    public void onDestroy() {
        // Cleared before the base teardown, so mail callbacks arriving after destruction do not
        // call finish.
        this.activeInstance = null;
        super.onDestroy();
    }
}
