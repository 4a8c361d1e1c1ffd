package unnamed;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * A task that is also a Context (the one it was made with), so its body can pass itself where a
 * Context is asked for.
 */
public abstract class ContextRunnable extends ContextWrapper implements Runnable {

    public ContextRunnable(Context base) {
        super(base);
    }
}
