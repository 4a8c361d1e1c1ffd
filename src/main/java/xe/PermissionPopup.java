package xe;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;

import com.eldedex.applock.R;
import com.google.android.material.button.MaterialButton;

import unnamed.DimensionUtils;
import unnamed.OverlayPermission;
import unnamed.ThemeColors;
import unnamed.UsageAccess;

/**
 * The popup that asks for the two permissions the lock needs: usage access (to see which app is
 * in front) and display over other apps (to draw the lock screen). A granted permission is ticked
 * off; while permissionless mode is offered, the user may go on without them.
 */
public class PermissionPopup extends AppCompatDialog {

    /** What the host does for the popup's buttons and state. */
    public interface Listener {
        /** "Grant" on usage access: the host opens the usage access settings. */
        void onStartPermissions();

        /** "Grant" on display over other apps: the host asks for the overlay permission. */
        void onFirstPopupPermit();

        /** The user closed the popup without granting everything. */
        void onOverlayDialogDismissed();

        /** The popup was shown (true) or went away (false). */
        void onPopupStateChanged(boolean shown);
    }

    private final Activity activity;
    private final Listener listener;
    private boolean permissionlessEnabled;
    private MaterialButton usageButton;
    private MaterialButton overlayButton;
    private TextView permissionlessButton;

    public PermissionPopup(@NonNull Activity activity, boolean permissionlessEnabled, @NonNull Listener listener) {
        super(activity);
        this.activity = activity;
        this.permissionlessEnabled = permissionlessEnabled;
        this.listener = listener;
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        setOnShowListener(d -> listener.onPopupStateChanged(true));
        setOnDismissListener(d -> listener.onPopupStateChanged(false));
        setOnCancelListener(d -> listener.onOverlayDialogDismissed());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_permission_popup);
        usageButton = findViewById(R.id.permissionUsageButton);
        overlayButton = findViewById(R.id.permissionOverlayButton);
        permissionlessButton = findViewById(R.id.permissionlessButton);
        View close = findViewById(R.id.permissionCloseButton);
        usageButton.setOnClickListener(v -> listener.onStartPermissions());
        overlayButton.setOnClickListener(v -> listener.onFirstPopupPermit());
        permissionlessButton.setOnClickListener(v -> listener.onOverlayDialogDismissed());
        close.setOnClickListener(v -> listener.onOverlayDialogDismissed());
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
        refresh();
    }

    /** Offers (or stops offering) going on without the permissions. */
    public void setPermissionlessEnabled(boolean enabled) {
        permissionlessEnabled = enabled;
    }

    /**
     * Redraws the popup for the current permissions and theme colours: granted rows are ticked
     * and disabled. Once both are granted the popup closes.
     */
    public void refresh() {
        if (usageButton == null) {
            return;
        }
        boolean usage = UsageAccess.isGranted(activity);
        boolean overlay = OverlayPermission.canDrawOverlays(activity);
        if (usage && overlay && isShowing()) {
            dismiss();
            return;
        }
        int primary = ThemeColors.getPrimaryColor();
        int background = ThemeColors.isDarkTheme() ? ThemeColors.getDarkBackgroundColor() : Color.WHITE;
        GradientDrawable card = new GradientDrawable();
        card.setColor(background);
        card.setCornerRadius(DimensionUtils.dpToPx(activity, 16));
        View root = findViewById(R.id.permissionPopupRoot);
        if (root != null) {
            root.setBackground(card);
        }
        int text = ThemeColors.getContrastColor(background);
        TextView title = findViewById(R.id.permissionTitle);
        TextView usageText = findViewById(R.id.permissionUsageText);
        TextView overlayText = findViewById(R.id.permissionOverlayText);
        if (title != null) {
            title.setTextColor(text);
        }
        if (usageText != null) {
            usageText.setTextColor(text);
        }
        if (overlayText != null) {
            overlayText.setTextColor(text);
        }
        bindRow(usageButton, usage, primary);
        bindRow(overlayButton, overlay, primary);
        permissionlessButton.setVisibility(permissionlessEnabled ? View.VISIBLE : View.GONE);
        permissionlessButton.setTextColor(ThemeColors.withAlpha(text, 0.7f));
    }

    private void bindRow(MaterialButton button, boolean granted, int primary) {
        button.setEnabled(!granted);
        button.setText(granted ? R.string.permission_granted_short : R.string.permission_grant);
        button.setBackgroundTintList(ColorStateList.valueOf(granted ? ThemeColors.withAlpha(primary, 0.3f) : primary));
        button.setTextColor(ThemeColors.getContrastColor(primary));
    }

}
