package unnamed;

import android.content.Context;

import androidx.annotation.NonNull;

import com.eldedex.applock.AppClass;

/** What the app starts once the user agreed to the data disclosure of the first-run setup. */
public final class AppInitializer {
    private AppInitializer() {
    }

    /** The consent flow has ended: the parts that waited for it (the ads) may be set up. */
    public static void initialize(@NonNull Context context) {
        Context app = context.getApplicationContext();
        if (app instanceof AppClass) {
            ((AppClass) app).onConsentFinished();
        }
    }
}
