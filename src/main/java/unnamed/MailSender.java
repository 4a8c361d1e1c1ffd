package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;

import androidx.annotation.NonNull;

import com.eldedex.applock.R;

import java.io.IOException;
import java.security.SecureRandom;

/**
 * E-mails a new recovery passcode to the recovery address. The passcode is kept (see
 * AppSettings.getPasscode) only once the mail went out; the passcode screen checks it.
 */
public final class MailSender {
    private static final SecureRandom RANDOM = new SecureRandom();

    private MailSender() {
    }

    /** Results of {@link #send}, all on the main thread. */
    public interface Callback {
        /** The mail is on its way to the relay. */
        default void onStarted() {
        }

        void onSuccess();

        /** Nothing was tried, because the device is offline. */
        default void onNotSent() {
            onFailure(new IOException("No network connection"));
        }

        void onFailure(Throwable error);
    }

    public static void send(@NonNull Context context, @NonNull Callback callback) {
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        final String address = AppSettings.getRecoveryEmail();
        if (address.isEmpty()) {
            CommonUtils.runOnMainThread(() -> callback.onFailure(new IllegalStateException("No recovery e-mail is set")));
            return;
        }
        if (!isOnline(app)) {
            CommonUtils.runOnMainThread(callback::onNotSent);
            return;
        }
        final int passcode = 100000 + RANDOM.nextInt(900000);
        final String subject = app.getString(R.string.passcode_mail_subject);
        final String body = app.getString(R.string.passcode_mail_body, String.valueOf(passcode),
                AppSettings.PASSCODE_VALID_MINUTES);
        CommonUtils.runOnMainThread(callback::onStarted);
        CommonUtils.runInBackground(() -> {
            try {
                MailTransport.send(app, address, subject, body);
            } catch (Exception e) {
                CommonUtils.runOnMainThread(() -> callback.onFailure(e));
                return;
            }
            AppSettings.setPasscode(passcode);
            AppSettings.onPasscodeMailSent();
            CommonUtils.runOnMainThread(callback::onSuccess);
        });
    }

    @SuppressWarnings("deprecation")
    private static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= 23) {
            Network network = manager.getActiveNetwork();
            NetworkCapabilities capabilities = network != null ? manager.getNetworkCapabilities(network) : null;
            return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        }
        android.net.NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
