// Stand-in for the Embrace SDK's click hooks (io.embrace.android.embracesdk), which are not served:
// the taps they report are kept as breadcrumbs in Logcat.
package io.embrace.android.embracesdk;

import android.content.res.Resources;
import android.util.Log;
import android.view.View;

public final class ViewSwazzledHooks {
    private ViewSwazzledHooks() {
    }

    public static final class OnClickListener {
        private OnClickListener() {
        }

        /** Called before a click listener runs: records which view was tapped. */
        public static void _preOnClick(View.OnClickListener listener, View view) {
            Log.d("Embrace", "tap: " + describe(view) + " by " + listener.getClass().getName());
        }
    }

    private static String describe(View view) {
        if (view == null) {
            return "null";
        }
        if (view.getId() != View.NO_ID) {
            try {
                return view.getResources().getResourceEntryName(view.getId());
            } catch (Resources.NotFoundException ignored) {
                // an id made in code
            }
        }
        return view.getClass().getSimpleName();
    }
}
