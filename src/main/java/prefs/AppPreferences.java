package prefs;

import androidx.annotation.NonNull;

import com.bumptech.glide.request.RequestOptions;

import unnamed.AppSettings;

/** The app's settings (unnamed.AppSettings) under the names the settings callbacks and the overlay listeners use. */
public final class AppPreferences {
    private AppPreferences() {
    }

    public static String getPatternPassword() {
        return AppSettings.getPattern();
    }

    public static String getPinPassword() {
        return AppSettings.getPin();
    }

    public static boolean isPinSet() {
        return AppSettings.isPinSet();
    }

    public static void setLockType(String lockType) {
        AppSettings.setLockType(lockType);
    }

    public static String getRecoveryEmail() {
        return AppSettings.getRecoveryEmail();
    }

    public static void setSecurityEmail(String email) {
        AppSettings.setRecoveryEmail(email);
    }

    /** Whether a new passcode mail may be sent now. */
    public static boolean isEmailSendAllowed() {
        return AppSettings.canSendEmail();
    }

    /** How the lock screens load app icons. */
    @NonNull
    public static RequestOptions getRequestOptions() {
        return AppSettings.getIconRequestOptions();
    }
}
