package dg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.eldedex.applock.R;
import com.google.android.material.button.MaterialButton;
import com.syvano.analytics.Analytics;

import unnamed.OverlayPermission;
import unnamed.ThemeColors;
import unnamed.UsageAccess;

/**
 * A card laid over the main screen that walks the user through the lock's two permissions: usage
 * access first, then display over other apps. It closes by itself once both are granted, or when
 * the user closes it.
 */
public final class HomeOverlayHelper {

    /** Told about the card's progress. */
    public interface PermitListener {
        /** The card came on screen. */
        void onHomeOverlayShown();

        /** Both permissions were granted through the card; a good moment to ask for a rating. */
        void onRateRequested();
    }

    /** Told when the user closed the card without granting everything. */
    public interface DismissListener {
        void onOverlayDialogDismissed();
    }

    private final Context context;
    private final FrameLayout container;
    private final FragmentManager fragmentManager;
    private final String place;
    private final Runnable usageStep;
    private final Runnable overlayStep;
    @Nullable
    private PermitListener permitListener;
    @Nullable
    private DismissListener dismissListener;
    @Nullable
    private View card;

    private HomeOverlayHelper(Context context, FrameLayout container, FragmentManager fragmentManager,
                              String place, Runnable usageStep, Runnable overlayStep) {
        this.context = context;
        this.container = container;
        this.fragmentManager = fragmentManager;
        this.place = place;
        this.usageStep = usageStep;
        this.overlayStep = overlayStep;
    }

    /**
     * @param place       where the card is shown, for analytics (e.g. "Home")
     * @param usageStep   opens the usage access settings
     * @param overlayStep asks for the display-over-other-apps permission
     */
    @NonNull
    public static HomeOverlayHelper create(@NonNull Context context, @NonNull FrameLayout container,
                                           @NonNull FragmentManager fragmentManager, @NonNull String place,
                                           @NonNull Runnable usageStep, @NonNull Runnable overlayStep) {
        return new HomeOverlayHelper(context, container, fragmentManager, place, usageStep, overlayStep);
    }

    public void setPermitListener(@Nullable PermitListener listener) {
        this.permitListener = listener;
    }

    public void setDismissListener(@Nullable DismissListener listener) {
        this.dismissListener = listener;
    }

    public boolean isShowing() {
        return card != null && card.getParent() != null;
    }

    /** Puts the card on screen (not while the screen's state is saved). */
    public void show() {
        if (isShowing() || fragmentManager.isStateSaved()) {
            return;
        }
        card = LayoutInflater.from(container.getContext()).inflate(R.layout.home_permission_overlay, container, false);
        card.findViewById(R.id.homeOverlayClose).setOnClickListener(v -> close());
        card.findViewById(R.id.homeOverlayButton).setOnClickListener(v -> nextStep());
        // Touches on the dimmed area must not reach the screen below.
        card.setOnClickListener(v -> { });
        container.addView(card);
        container.setVisibility(View.VISIBLE);
        bind();
        Analytics.event(context, "permission_overlay_view").param("place", place).send();
        if (permitListener != null) {
            permitListener.onHomeOverlayShown();
        }
    }

    /** Back closes the card; true when it was up. */
    public boolean handleBackPressed() {
        if (!isShowing()) {
            return false;
        }
        close();
        return true;
    }

    /** Back from a settings screen: the card moves to the next step, or closes when all is granted. */
    public void onResume() {
        if (!isShowing()) {
            return;
        }
        if (UsageAccess.isGranted(context) && OverlayPermission.canDrawOverlays(context)) {
            hide();
            Analytics.event(context, "permission_overlay_done").param("place", place).send();
            if (permitListener != null) {
                permitListener.onRateRequested();
            }
        } else {
            bind();
        }
    }

    /** Takes the card away without telling anyone. */
    public void destroy() {
        hide();
        permitListener = null;
        dismissListener = null;
    }

    private void nextStep() {
        if (!UsageAccess.isGranted(context)) {
            usageStep.run();
        } else if (!OverlayPermission.canDrawOverlays(context)) {
            overlayStep.run();
        } else {
            onResume();
        }
    }

    private void close() {
        hide();
        if (dismissListener != null) {
            dismissListener.onOverlayDialogDismissed();
        }
    }

    private void hide() {
        if (card != null) {
            container.removeView(card);
            card = null;
        }
        if (container.getChildCount() == 0) {
            container.setVisibility(View.GONE);
        }
    }

    private void bind() {
        if (card == null) {
            return;
        }
        boolean usage = UsageAccess.isGranted(context);
        TextView step = card.findViewById(R.id.homeOverlayStep);
        MaterialButton button = card.findViewById(R.id.homeOverlayButton);
        step.setText(usage ? R.string.home_overlay_step_overlay : R.string.home_overlay_step_usage);
        button.setText(usage ? R.string.home_overlay_allow_overlay : R.string.home_overlay_allow_usage);
        int primary = ThemeColors.getPrimaryColor();
        button.setBackgroundTintList(android.content.res.ColorStateList.valueOf(primary));
        button.setTextColor(ThemeColors.getContrastColor(primary));
    }
}
