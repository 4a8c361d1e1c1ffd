package unnamed;

import android.accounts.AccountManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.EditText;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;

import com.eldedex.applock.R;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Lets the user pick one of the device's accounts (its name is an e-mail address) with the system
 * account chooser, and checks typed e-mail addresses.
 */
public final class AccountPicker {
    /** Request code the chooser's result is reported with. */
    public static final int REQUEST_CODE = 4;

    private static final AtomicInteger NEXT_KEY = new AtomicInteger();

    /** Hears the chooser's result. onActivityResult gets the raw result (name in KEY_ACCOUNT_NAME). */
    public interface Callback {
        void onAccountSelected(String accountName);

        void onCancelled();

        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    private AccountPicker() {
    }

    /**
     * Opens the account chooser (Google accounts, whose names are e-mail addresses). The result
     * goes to callback.onActivityResult with {@link #REQUEST_CODE}; without a chooser on the
     * device, onCancelled is called instead.
     */
    @SuppressWarnings("deprecation")
    public static void pickAccount(@NonNull ComponentActivity activity, @NonNull Callback callback) {
        String[] types = {"com.google"};
        Intent intent = Build.VERSION.SDK_INT >= 23
                ? AccountManager.newChooseAccountIntent(null, null, types, null, null, null, null)
                : AccountManager.newChooseAccountIntent(null, null, types, false, null, null, null, null);
        @SuppressWarnings("unchecked")
        final ActivityResultLauncher<Intent>[] launcher = new ActivityResultLauncher[1];
        launcher[0] = activity.getActivityResultRegistry().register(
                "AccountPicker#" + NEXT_KEY.getAndIncrement(),
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    launcher[0].unregister();
                    callback.onActivityResult(REQUEST_CODE, result.getResultCode(), result.getData());
                });
        try {
            launcher[0].launch(intent);
        } catch (ActivityNotFoundException e) {
            launcher[0].unregister();
            callback.onCancelled();
        }
    }

    /** Whether the field holds an e-mail address; if not, the field shows why. */
    public static boolean isValidEmail(@NonNull EditText editText) {
        String text = editText.getText() == null ? "" : editText.getText().toString().trim();
        boolean valid = !TextUtils.isEmpty(text) && Patterns.EMAIL_ADDRESS.matcher(text).matches();
        if (!valid) {
            editText.setError(editText.getContext().getString(R.string.enter_valid_email));
        }
        return valid;
    }
}
