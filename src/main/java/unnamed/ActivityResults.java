package unnamed;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Hands activity results to the callbacks that asked for them.
 */
public final class ActivityResults {
    private ActivityResults() {
    }

    /**
     * The account chooser's answer (request {@link AccountPicker#REQUEST_CODE}): the chosen
     * account's name, or a cancel when none was chosen. Other request codes are left alone.
     */
    public static void dispatch(@NonNull AccountPicker.Callback callback, int requestCode, int resultCode,
                                @Nullable Intent data) {
        if (requestCode != AccountPicker.REQUEST_CODE) {
            return;
        }
        String account = data != null ? data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME) : null;
        if (resultCode == Activity.RESULT_OK && !TextUtils.isEmpty(account)) {
            callback.onAccountSelected(account);
        } else {
            callback.onCancelled();
        }
    }
}
