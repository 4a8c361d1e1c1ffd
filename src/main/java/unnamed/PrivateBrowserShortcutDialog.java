package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.eldedex.applock.R;
import com.eldedex.applock.activities.privatebrowser.PrivateBrowserActivity;
import com.eldedex.applock.utils.alertdialog.AlertDialogBuilder;
import com.syvano.analytics.Analytics;

/**
 * Offers to put a shortcut of the private browser on the home screen. Once the launcher takes
 * the request, the offer is not made again (AppSettings.isPrivateBrowserAdded).
 */
public final class PrivateBrowserShortcutDialog {
    private static final String SHORTCUT_ID = "private_browser";

    private PrivateBrowserShortcutDialog() {
    }

    public static void show(@NonNull Activity activity) {
        if (activity.isFinishing() || !ShortcutManagerCompat.isRequestPinShortcutSupported(activity)) {
            return;
        }
        AlertDialogBuilder.create(activity)
                .setTitle(R.string.private_browser_shortcut_title)
                .setMessage(R.string.private_browser_shortcut_message)
                .setPositiveButton(R.string.private_browser_shortcut_add, (dialog, which) -> addShortcut(activity))
                .setNegativeButton(R.string.private_browser_shortcut_later)
                .show();
    }

    private static void addShortcut(@NonNull Context context) {
        Intent intent = new Intent(context, PrivateBrowserActivity.class)
                .setAction(Intent.ACTION_MAIN)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context, SHORTCUT_ID)
                .setShortLabel(context.getString(R.string.private_browser_title))
                .setIcon(IconCompat.createWithResource(context, R.drawable.ic_private_browser_launcher))
                .setIntent(intent)
                .build();
        boolean requested = ShortcutManagerCompat.requestPinShortcut(context, shortcut, null);
        if (requested) {
            AppSettings.setPrivateBrowserAdded(true);
        }
        Analytics.event(context, "private_browser_shortcut_add").param("requested", requested).send();
    }
}
