/*
 * Shows the license management screen, where the user activates a license key or deactivates the
 * current one. The view fields are bound in onCreate, and refreshLicenseState then matches the
 * button label, the key field and the status text to the stored flag in AppSettings. Each click
 * calls activate or deactivate on LicenseApi, and the callback reports the outcome in a toast.
 * After success the screen reads the stored state again.
 */
package com.eldedex.applock.activities;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;

import unnamed.DimensionUtils;

import com.eldedex.applock.R;
import com.eldedex.applock.activities.abstracts.AppLockerBaseActivity;
import com.eldedex.applock.api.LicenseApi;
import com.eldedex.applock.api.LicenseCallback;

import unnamed.ToastUtils;

import unnamed.ThemeColors;

import unnamed.AppSettings;

public class ManageLicenseActivity extends AppLockerBaseActivity implements View.OnClickListener   {

    private EditText keyField;
    private TextView statusText;
    private AppCompatButton actionButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_manage_license);

        keyField = (EditText) findViewById(R.id.edit_text_key);
        statusText = (TextView) findViewById(R.id.edit_text_status);

        actionButton = findViewById(R.id.btn_action);
        actionButton.setOnClickListener(this);
        // Tints the button with the theme's primary color, the same color used for the toolbar and
        // the status bar.
        ViewCompat.setBackgroundTintList(actionButton, ThemeColors.toColorStateList(ThemeColors.getPrimaryColor()));

        Toolbar toolbar = (Toolbar) findViewById(com.ironsource.adqualitysdk.sdk.R.id.toolbar);
        toolbar.setBackgroundColor(ThemeColors.getPrimaryColor());
        toolbar.setTitleTextColor(ThemeColors.getContrastColor(ThemeColors.getPrimaryColor()));
        setSupportActionBar(toolbar);
        applyStatusBarStyle();

        // This must run after the three view fields are bound, because refreshLicenseState uses
        // all of them.
        refreshLicenseState();
    }

    private void applyStatusBarStyle() {
        Window window = getWindow();
        // Android applies setStatusBarColor only when the translucent flag is cleared and the
        // window draws the system bar backgrounds.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ThemeColors.getPrimaryColor());
        int flags = window.getDecorView().getSystemUiVisibility();
        // On a light primary color, the light-status-bar flag makes the icons dark. Otherwise the
        // flag is cleared so that a value left over does not put dark icons on a dark bar.
        if (ThemeColors.isLightColor(ThemeColors.getPrimaryColor())) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        window.getDecorView().setSystemUiVisibility(flags);
    }

    /**
     * When active, the field and its parent are disabled and the stored key is shown. When
     * inactive, the field is editable again but its text is left unchanged.
     */
    private void refreshLicenseState() {
        if (AppSettings.isLicenseActivated()) {
            actionButton.setText(R.string.deactivate_license);
            keyField.setEnabled(false);
            ((View) keyField.getParent()).setEnabled(false);
            DimensionUtils.show(statusText);
            keyField.setText(AppSettings.getLicenseKey());
        } else {
            actionButton.setText(R.string.activate_license);
            keyField.setEnabled(true);
            ((View) keyField.getParent()).setEnabled(true);
            DimensionUtils.hide(statusText);
        }
    }

    @Override
    public String getScreenName() {
        return "manage_license_screen";
    }

    @Override
    public void onClick(View view) {

        // The mode comes from the stored flag at click time, not from the button label. The view
        // argument is ignored because the button is the only registered listener.
        final boolean activate = !AppSettings.isLicenseActivated();
        if (activate) {
            String license = keyField.getText().toString().trim();
            // The key is trimmed before the check, so " " plus 32 characters passes. A key of 31
            // or 33 characters only shows the info toast.
            if (license.length() == 32) {
                LicenseApi.activate(this, license, new LicenseCallback() {
                    @Override
                    public void onError(String error) {
                        ToastUtils.showErrorToast(asContext(), error);
                    }

                    @Override
                    public void onSuccess() {
                        ToastUtils.showSuccessToast(asContext(), getString(R.string.license_activated_successfully));
                        // Reads AppSettings again, so the UI follows whatever state the stored
                        // flag now holds.
                        refreshLicenseState();
                    }
                });
            } else {
                ToastUtils.showInfoToast(asContext(), R.string.enter_a_valid_license_key);
            }
        } else {
            LicenseApi.deactivate(this, new LicenseCallback() {
                @Override
                public void onError(String error) {
                    ToastUtils.showErrorToast(asContext(), error);
                }

                @Override
                public void onSuccess() {
                    ToastUtils.showSuccessToast(asContext(), getString(R.string.license_deactivated_successfully));
                    // Same refresh as after activation. The key field becomes editable but still
                    // shows the old key text.
                    refreshLicenseState();
                }
            });
        }
    }
}
