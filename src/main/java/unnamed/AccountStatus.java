package unnamed;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.eldedex.applock.R;

/**
 * State of the user's subscription as the store reports it.
 */
public enum AccountStatus {
    /** No subscription. */
    NONE(R.string.subscription_none_title, R.string.subscription_none_message),
    /** Paid and running. */
    ACTIVE(R.string.subscription_active_title, R.string.subscription_active_message),
    /** Paused by the user in the store; premium returns when it resumes. */
    PAUSED(R.string.subscription_paused, R.string.subscription_paused_message),
    /** A payment failed; premium stays on for a few days while the store retries. */
    GRACE_PERIOD(R.string.subscription_grace_period, R.string.grace_period_explanation),
    /** The payment could not be taken; premium is off until the payment method is fixed. */
    ACCOUNT_HOLD(R.string.subscription_account_hold, R.string.subscription_account_hold_message);

    @StringRes
    private final int title;
    @StringRes
    private final int message;

    AccountStatus(@StringRes int title, @StringRes int message) {
        this.title = title;
        this.message = message;
    }

    @NonNull
    public String getTitle(@NonNull Context context) {
        return context.getString(title);
    }

    @StringRes
    public int getMessage() {
        return message;
    }
}
