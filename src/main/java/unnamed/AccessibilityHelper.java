package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.eldedex.applock.utils.xiaomibackground.XiaomiPermissionActivity;

/**
 * MIUI's extra permission for showing windows while in the background, which the lock screen
 * needs on Xiaomi devices beside "display over other apps". The lock service prompts for it with
 * the app's own screen (XiaomiPermissionActivity, see AccessibilityPrompt).
 */
public final class AccessibilityHelper {

    private AccessibilityHelper() {
    }

    /** Whether the device has the extra permission at all (a Xiaomi device). */
    public static boolean isEnabled() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** Whether the permission is still missing, so the prompt should be shown. */
    public static boolean needsPermissionAction(@NonNull Context context) {
        return isEnabled() && DeviceUtils.isXiaomiOverlayNeeded(context);
    }

    /** The intent of the app's own prompt screen; the lock leaves that screen alone. */
    @Nullable
    public static Intent getOwnIntent(@NonNull Context context) {
        return new Intent(context, XiaomiPermissionActivity.class);
    }
}
