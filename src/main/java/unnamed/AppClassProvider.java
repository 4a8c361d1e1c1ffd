package unnamed;

import android.content.Context;

import androidx.annotation.Nullable;

import com.eldedex.applock.AppClass;

/**
 * The app's Application (AppClass) behind a context; null where the process runs another one.
 */
public final class AppClassProvider {
    private AppClassProvider() {
    }

    @Nullable
    public static AppClass from(@Nullable Context context) {
        Context app = context != null ? context.getApplicationContext() : null;
        return app instanceof AppClass ? (AppClass) app : null;
    }
}
