package unnamed;

import android.view.View;

import androidx.annotation.NonNull;

/**
 * Attachment check that does not go through View.isAttachedToWindow, so views overriding that
 * method can call it from the override without recursing.
 */
public final class ViewAttachHelper {

    private ViewAttachHelper() {
    }

    /** A view has a window token exactly while it is attached to a window. */
    public static boolean isAttached(@NonNull View view) {
        return view.getWindowToken() != null;
    }
}
