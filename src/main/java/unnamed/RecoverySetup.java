package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.eldedex.applock.activities.SetMailActivity;

/**
 * Opens the recovery e-mail screen in its lock-screen flow: the address the user saves there gets
 * a passcode mail, and the passcode screen follows.
 */
public final class RecoverySetup {
    public static final String ACTION_FROM_LOCK_SCREEN = "com.eldedex.applocker.FROM_LOCK_SCREEN";

    private RecoverySetup() {
    }

    /** @param redirectFrom the screen that sends the user there, for analytics; may be null */
    public static void open(@NonNull Context context, @Nullable String redirectFrom) {
        Intent intent = new Intent(context, SetMailActivity.class).setAction(ACTION_FROM_LOCK_SCREEN);
        if (redirectFrom != null) {
            intent.putExtra("redirect_from", redirectFrom);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
