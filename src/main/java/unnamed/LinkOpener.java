package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.eldedex.applock.R;
import com.syvano.analytics.Analytics;

/** Opens a web link in the browser, sending an analytics event for the click first. */
public final class LinkOpener {
    private LinkOpener() {
    }

    /** @param event analytics event name for the click, or null for none. */
    public static void openLink(@NonNull Context context, @NonNull String url, @Nullable String event) {
        if (event != null) {
            Analytics.event(context, event).send();
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w("LinkOpener", "No app can open " + url, e);
            ToastUtils.show(context, R.string.no_browser_found);
        }
    }
}
