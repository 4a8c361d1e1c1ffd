package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

/**
 * A Handler that runs its messages only while its condition holds: a message whose turn comes
 * while the condition is false is dropped, not kept for later.
 */
public class ConditionalHandler extends Handler {
    /** Asked on the handler's thread, once for each message. */
    public interface Condition {
        boolean isMet();
    }

    private final Condition condition;

    public ConditionalHandler(@NonNull Looper looper, @NonNull Condition condition) {
        super(looper);
        this.condition = condition;
    }

    @Override
    public void dispatchMessage(@NonNull Message msg) {
        if (condition.isMet()) {
            super.dispatchMessage(msg);
        }
    }
}
