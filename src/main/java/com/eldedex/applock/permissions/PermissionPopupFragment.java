/*
 * Shows a bottom-anchored, non-cancelable dialog that walks the user through a list of permission
 * steps, one at a time. setPermissions must be called before the view is created: it supplies the
 * step texts (string resource ids), the runnable that requests each step, and a checker per
 * runnable. onViewCreated themes the panel, builds a numbered strip of step circles (only when
 * there is more than one step) and wires the permit button to the current step's runnable. Callers
 * then advance with switchToNextPermission, which ticks the finished step and highlights the next.
 * If the lists are empty when the view comes up, the dialog flags lost state and dismisses itself.
 */
package com.eldedex.applock.permissions;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.DialogFragment;

import com.eldedex.applock.R;
import com.eldedex.applock.utils.PermissionChecker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import unnamed.DeviceUtils;
import unnamed.ThemeColors;

import unnamed.DimensionUtils;

public class PermissionPopupFragment extends DialogFragment {
    @Nullable
    private DialogInterface.OnDismissListener onDismissListener;
    /**
     * Root view, set only in onViewCreated once state is intact; findViewById returns null while
     * this is unset.
     */
    @Nullable
    private View view;
    /**
     * Keys of the permissions map are string resource ids, passed straight to
     * TextView.setText(int) for the current step.
     */
    private List<Integer> ids = new ArrayList<>();
    private List<Runnable> runnables = new ArrayList<>();
    /**
     * Looked up by the runnable stored at the same position in runnables, so a step with no entry
     * here is never pre-marked as given.
     */
    private Map<Runnable, PermissionChecker<Boolean>> permissionCheckers = new HashMap<>();

    private String eventPrefix = "";
    /**
     * True when the fragment reached its view with no steps; every view-touching method returns
     * early while it holds.
     */
    private boolean isStateLost = false;

    private TextView permissionTextView;

    @Nullable
    private PermissionHandler handler;

    /**
     * Position of the current step, shared by ids, runnables and the step strip; it grows only
     * through switchToNextPermission.
     */
    private int index = 0;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.permission_container, container, false);

        return rootView;
    }

    @Nullable
    private <T extends View> T findViewById(@IdRes int id) {
        return view == null ? null : view.findViewById(id);
    }

    private Context getParentContext(){
        // A non-Activity ContextThemeWrapper is unwrapped to its base context, so the night-mode
        // check below looks past the dialog's own theme.
        return getContext() instanceof ContextThemeWrapper &&
                !(getContext() instanceof Activity) ? ((ContextThemeWrapper) getContext()).getBaseContext() : getContext();
    }

    private String getPermissionStringByIndex(){
        // Steps are named from 1, so with prefix "X" and index 0 this gives "X_PW1".
        int permissionRelatedIndex = getIndex() + 1;
        return eventPrefix + "_PW" + permissionRelatedIndex;
    }

    private void handleOpening(){
        if (view != null && !isStateLost) {
            Animation animation = AnimationUtils.loadAnimation(view.getContext(), com.eldedex.applock.R.anim.anim_bottom_in);
            view.startAnimation(animation);
        }
    }

    /**
     * Swaps the step's number for the check icon, leaving its selected state untouched.
     */
    private void markPermissionGivenOnIndex(int index){
        if (isStateLost) return;
        LinearLayout container = findViewById(com.eldedex.applock.R.id.container);

        if (container != null){
            // Steps are separated by margin views, so each step sits at an even child index.
            View v = container.getChildAt(index * 2);
            if (v != null) {
                DimensionUtils.show(v.findViewById(com.eldedex.applock.R.id.given_ic));
                DimensionUtils.hide(v.findViewById(com.eldedex.applock.R.id.number));
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onViewCreated, which computes the same flag; here the lost state leads to an
        // immediate dismissal instead of a half-built dialog.
        isStateLost = ids.size() == 0 || runnables.size() == 0 || permissionCheckers.size() == 0;

        if (isStateLost){
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Keeps this instance, with its lists and handler, across configuration changes; the style
        // is set before super.onCreate so the dialog is built with it.
        setRetainInstance(true);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.BottomSheetDialog);
        setCancelable(false);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        handler = null;
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // The lists are cleared along with the view, so a later view creation finds them empty and
        // takes the lost-state path.
        view = null;
        permissionTextView = null;

        if (ids != null) {
            ids.clear();
        }
        if (runnables != null) {
            runnables.clear();
        }
        if (permissionCheckers != null) {
            permissionCheckers.clear();
        }
        super.onDestroyView();
    }

    private void performWindowAttrs(Dialog dialog){
        Window window = dialog.getWindow();

        Objects.requireNonNull(window);

        WindowManager.LayoutParams attrs = window.getAttributes();
        // Bottom gravity plus a transparent window background lets the layout's own shape sit at
        // the screen's bottom edge.
        attrs.gravity = Gravity.BOTTOM;
        window.setAttributes(attrs);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private void populatePermissions(){
        if (isStateLost) return;
        ViewGroup container = findViewById(R.id.container);

        if (container != null) {
            // A single step needs no numbered strip, so the container is hidden and only the step
            // text is set.
            if (ids.size() == 1) {
                DimensionUtils.hide(container);
            } else {
                // Steps are inflated only once the container is attached; otherwise a one-shot
                // listener does it on attach and then unregisters itself.
                if (ViewCompat.isAttachedToWindow(container)) {
                    populatePermissionsInternal(container);
                } else {
                    container.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                        @Override
                        public void onViewAttachedToWindow(View v) {
                            populatePermissionsInternal(container);
                            v.removeOnAttachStateChangeListener(this);
                        }

                        @Override
                        public void onViewDetachedFromWindow(View v) { }
                    });
                }
            }
        }

        // Shows the current step's text whether or not the strip was built.
        permissionTextView.setText(ids.get(index));
    }

    private void populatePermissionsInternal(ViewGroup container) {
        if (isStateLost) return;

        // Also guards the deferred path: by the time the attach callback fires the fragment may no
        // longer be added or have a view.
        if (ids.size() == 1 || !isAdded() || getView() == null) {
            return;
        }

        View permitContainer = findViewById(R.id.container);
        View permissionStepsTitle = findViewById(R.id.permission_description);

        if (ids.size() == 1) {
            DimensionUtils.hide(container);
            DimensionUtils.setTopMargin(permitContainer,
                    getResources().getDimensionPixelSize(R.dimen.default_padding));
            DimensionUtils.setTopMargin(permissionStepsTitle,
                    getResources().getDimensionPixelSize(R.dimen.default_padding_with_step_title));
        } else {
            DimensionUtils.show(container);
            DimensionUtils.setTopMargin(permitContainer,
                    getResources().getDimensionPixelSize(R.dimen.default_padding_with_steps));
            DimensionUtils.setTopMargin(permissionStepsTitle,
                    getResources().getDimensionPixelSize(R.dimen.default_padding_with_step_title_and_steps));

            LayoutInflater inflater = getLayoutInflater();

            // Each step after the first is preceded by a margin view, so step i lands at child
            // 2*i; with three steps the children are step, margin, step, margin, step.
            for (int i = 0; i < ids.size(); i++){
                if (i > 0){
                    container.addView(inflater.inflate(R.layout.permission_step_margin_layout, container, false));
                }

                View root = inflater.inflate(R.layout.permission_step_layout, container, false);
                TextView rank = root.findViewById(R.id.number);

                // The selected circle is tinted with the primary color; SRC_IN keeps the circle's
                // shape and replaces its color.
                Drawable selectedDrawable = ContextCompat.getDrawable(inflater.getContext(), R.drawable.circle_bg_selected);
                if (selectedDrawable != null) {
                    selectedDrawable.setColorFilter(new PorterDuffColorFilter(ThemeColors.getPrimaryColor(),
                            PorterDuff.Mode.SRC_IN));
                }

                Drawable normalDrawable = ContextCompat.getDrawable(inflater.getContext(), R.drawable.circle_bg);
                if (selectedDrawable != null && normalDrawable != null) {
                    StateListDrawable stateDrawable = new StateListDrawable();
                    // StateListDrawable picks the first matching state set, and the empty set
                    // matches everything, so the selected entry must be added before it.
                    stateDrawable.addState(new int[]{
                            android.R.attr.state_selected
                    }, selectedDrawable);
                    stateDrawable.addState(new int[]{ }, normalDrawable);

                    root.setBackground(stateDrawable);
                }
                root.setSelected(i == index);
                rank.setText(String.valueOf(i + 1));
                // The selected circle carries the primary color, so its number takes that color's
                // contrast color; other numbers are white.
                rank.setTextColor(i == index ? ThemeColors.getContrastColor(ThemeColors.getPrimaryColor()) : 0xffffffff);

                container.addView(root);

                PermissionChecker<Boolean> permissionChecker = permissionCheckers.get(runnables.get(i));

                // A step whose checker already reports true is shown as given when the strip is
                // first built.
                if (permissionChecker != null && permissionChecker.call()) {
                    markPermissionGivenOnIndex(i);
                }
            }

            container.invalidate();
            container.requestLayout();
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onDismissListener != null) {
            onDismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Computed here as well as in onActivityCreated because this runs first and the lost state
        // must stop the setup below.
        isStateLost = ids.size() == 0 || runnables.size() == 0 || permissionCheckers.size() == 0;

        if (isStateLost) return;

        this.view = view;
        permissionTextView = findViewById(R.id.permission_description);

        View iconView = findViewById(R.id.view_background);
        TextView description = findViewById(R.id.description);
        ViewGroup descriptionTextContainer = findViewById(R.id.description_text_container);
        AppCompatButton permitButton = findViewById(R.id.permit_button);
        ImageView dismissButton = findViewById(R.id.dismiss_button);

        if (DeviceUtils.isTablet(view.getContext())) {
            description.setGravity(Gravity.CENTER);
        }

        // Night mode uses a fixed dark gray instead of the primary color; text and the dismiss
        // icon then take the contrast color of whichever background was chosen.
        int backgroundColor=ThemeColors.isNightMode(getParentContext()) ? Color.parseColor("#292929") : ThemeColors.getPrimaryColor();

        descriptionTextContainer.getBackground().setColorFilter(new PorterDuffColorFilter(
                backgroundColor, PorterDuff.Mode.SRC_IN));

        description.setTextColor(ThemeColors.getContrastColor(backgroundColor));

        iconView.getBackground().setColorFilter(new PorterDuffColorFilter(
                ThemeColors.getSecondaryColor(), PorterDuff.Mode.SRC_IN));

        ImageViewCompat.setImageTintList(dismissButton, ColorStateList.valueOf(ThemeColors.getContrastColor(backgroundColor)));
        ThemeColors.setRippleColor(dismissButton, ThemeColors.getRippleColor(backgroundColor));

        // The close button ends the popup with dismissAllowingStateLoss, so it also works after
        // the host's state has been saved.
        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });

        permitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runPermitRunnable();
            }
        });

        populatePermissions();
        handleOpening();
    }

    public PermissionPopupFragment setPermissions(PermissionHandler handler, Map<Integer, Runnable> permissions, Map<Runnable,
            PermissionChecker<Boolean>> permissionCheckers) {
        // keySet and values of the same map iterate in matching order, so position i pairs a text
        // id with its runnable.
        this.ids = new ArrayList<>(permissions.keySet());
        this.runnables = new ArrayList<>(permissions.values());
        this.handler = handler;
        this.permissionCheckers = permissionCheckers;
        return this;
    }

    /**
     * Runs the current step's runnable and reports it to the handler; the index is not advanced
     * here, that is left to switchToNextPermission.
     */
    private void runPermitRunnable(){
        if (isStateLost) return;

        if (index >= 0 && index < runnables.size()) {
            Runnable runnable = runnables.get(index);

            runnable.run();

            if (handler != null) {
                handler.onPermitted(runnable);
            }
        }
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void setupDialog(@NonNull Dialog dialog, int style) {
        super.setupDialog(dialog, style);

        // The window may not exist yet; if so, the bottom placement is applied when the dialog is
        // shown.
        if (dialog.getWindow() != null) {
            performWindowAttrs(dialog);
        } else {
            dialog.setOnShowListener(dialog1 -> performWindowAttrs(dialog));
        }
    }

    /**
     * Relies on the strip's step-then-margin layout to reach each step view at child 2*i, and it
     * recolors step numbers the same way populatePermissionsInternal does.
     */
    private void setSelectedIndex(int newIndex){
        if (isStateLost) return;

        LinearLayout container = findViewById(R.id.container);

        if (container != null){
            for (int i = 0; i < ids.size(); i++){
                View v = container.getChildAt(i * 2);

                TextView rank = v.findViewById(R.id.number);

                v.setSelected(i == newIndex);
                rank.setTextColor(i == newIndex ? ThemeColors.getContrastColor(ThemeColors.getPrimaryColor()) : 0xffffffff);
            }
        }

        permissionTextView.setText(ids.get(newIndex));
    }

    /**
     * Returns true when another step is now current; e.g. with two steps, index 0 becomes 1, step
     * 0 is ticked and true is returned, while the next call makes it 2 and returns false without
     * touching the views.
     */
    public boolean switchToNextPermission(){
        // With lost state it reports true without moving, so the caller does not treat the flow as
        // finished.
        if (isStateLost) return true;

        index++;

        if (index < ids.size()){
            markPermissionGivenOnIndex(index - 1);
            setSelectedIndex(index);

            return true;
        }

        return false;
    }

    public int getIndex() {
        return index;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new Dialog(requireContext(), getTheme()) {
            @Override
            public void onBackPressed() {
                onDismiss(this);
            }
        };
    }

    public PermissionPopupFragment setEventPrefix(String eventPrefix) {
        this.eventPrefix = eventPrefix;
        return this;
    }

    public PermissionPopupFragment setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
        return this;
    }
}
