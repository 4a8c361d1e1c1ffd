package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

/**
 * The prompt for MIUI's background window permission (see AccessibilityHelper): the app's screen
 * XiaomiPermissionActivity, whose PermissionRequestHelper opens MIUI's permission editor and
 * reports the answer here when the screen closes.
 */
public final class AccessibilityPrompt {
    @Nullable
    private static PermissionCallback pendingCallback;
    private static WeakReference<Activity> visiblePrompt = new WeakReference<>(null);
    private static int visibleCount = 0;

    private AccessibilityPrompt() {
    }

    /** How many prompt screens are open now. */
    public static synchronized int getVisibleCount() {
        return visibleCount;
    }

    /** Opens the prompt; the callback hears its outcome once. */
    public static void show(@NonNull Context context, @NonNull PermissionCallback callback) {
        synchronized (AccessibilityPrompt.class) {
            pendingCallback = callback;
        }
        Intent intent = AccessibilityHelper.getOwnIntent(context);
        if (intent == null || !IntentUtils.tryStartActivity(context, intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION))) {
            onPromptClosed(null, null);
        }
    }

    /** The home screen came to the front: an open prompt was left, so it closes unanswered. */
    public static void onHomeDetected() {
        Activity prompt;
        synchronized (AccessibilityPrompt.class) {
            prompt = visiblePrompt.get();
        }
        if (prompt != null && !prompt.isFinishing()) {
            prompt.runOnUiThread(prompt::finish);
        }
    }

    /** A prompt screen opened. */
    static synchronized void onPromptShown(@NonNull Activity prompt) {
        visibleCount++;
        visiblePrompt = new WeakReference<>(prompt);
    }

    /** A prompt screen closed with the answer, or null without one. */
    static void onPromptClosed(@Nullable Activity prompt, @Nullable Boolean granted) {
        PermissionCallback callback;
        synchronized (AccessibilityPrompt.class) {
            if (prompt != null) {
                visibleCount = Math.max(0, visibleCount - 1);
                if (visiblePrompt.get() == prompt) {
                    visiblePrompt = new WeakReference<>(null);
                }
            }
            callback = pendingCallback;
            pendingCallback = null;
        }
        if (callback == null) {
            return;
        }
        if (granted != null) {
            callback.onResult(granted);
        } else {
            callback.onDismissed();
        }
    }
}
