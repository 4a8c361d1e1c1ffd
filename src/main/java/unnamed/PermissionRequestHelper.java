package unnamed;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

/**
 * Asks MIUI for its background window permission on behalf of a screen: when the screen first
 * resumes it opens MIUI's permission editor for this app; when the user comes back, the permission
 * is read again and the success or failure listener runs (once). The answer goes to
 * AccessibilityPrompt when the screen is destroyed.
 */
public final class PermissionRequestHelper {
    private static final String EDITOR_ACTION = "miui.intent.action.APP_PERM_EDITOR";

    private final AppCompatActivity activity;
    @Nullable
    private Runnable onSuccess;
    @Nullable
    private Runnable onFailure;
    private boolean editorOpened = false;
    @Nullable
    private Boolean result;

    public PermissionRequestHelper(@NonNull AppCompatActivity activity) {
        this.activity = activity;
        AccessibilityPrompt.onPromptShown(activity);
        activity.getLifecycle().addObserver((LifecycleEventObserver) (owner, event) -> {
            if (event == Lifecycle.Event.ON_RESUME) {
                onResumed();
            } else if (event == Lifecycle.Event.ON_DESTROY) {
                AccessibilityPrompt.onPromptClosed(activity, result);
            }
        });
    }

    public void setOnSuccessListener(@Nullable Runnable listener) {
        onSuccess = listener;
    }

    public void setOnFailureListener(@Nullable Runnable listener) {
        onFailure = listener;
    }

    private void onResumed() {
        boolean granted = !DeviceUtils.isXiaomiOverlayNeeded(activity);
        if (editorOpened || granted) {
            deliver(granted);
            return;
        }
        editorOpened = true;
        if (!openEditor()) {
            deliver(false);
        }
    }

    private boolean openEditor() {
        Intent editor = new Intent(EDITOR_ACTION).putExtra("extra_pkgname", activity.getPackageName());
        Intent explicit = new Intent(editor)
                .setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
        return IntentUtils.tryStartActivity(activity, explicit) || IntentUtils.tryStartActivity(activity, editor);
    }

    private void deliver(boolean granted) {
        if (result != null) {
            return;
        }
        result = granted;
        Runnable listener = granted ? onSuccess : onFailure;
        if (listener != null) {
            listener.run();
        }
    }
}
