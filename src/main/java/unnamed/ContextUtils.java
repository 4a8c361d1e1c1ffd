package unnamed;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;

import androidx.annotation.Nullable;

/**
 * Helpers for the Context chains that views and windows are given.
 */
public final class ContextUtils {

    private ContextUtils() {
    }

    /**
     * Strips the wrappers (themes, locales) around a context down to the component that owns it:
     * the first Activity, Service or Application in the chain. A chain without one gives its
     * innermost context.
     */
    @Nullable
    public static Context unwrap(@Nullable Context context) {
        Context current = context;
        while (current instanceof ContextWrapper
                && !(current instanceof Activity)
                && !(current instanceof Service)
                && !(current instanceof Application)) {
            Context base = ((ContextWrapper) current).getBaseContext();
            if (base == null || base == current) {
                break;
            }
            current = base;
        }
        return current;
    }
}
