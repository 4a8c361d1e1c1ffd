/*
 * Offers to lock a newly detected app whose package name arrives in the fragment arguments.
 * onViewCreated2 reads the package, binds the views and starts loading. The app label and icon
 * file are fetched off the main thread, the icon is decoded in a further background task, and the
 * result is posted back to setData. setData fills the text and icon and only then wires the
 * buttons. With no package name the fragment removes itself at once.
 */
package com.eldedex.applock.dialogs;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.syvano.analytics.Analytics;
import com.syvano.core.FragmentHelper;
import com.google.android.material.button.MaterialButton;
import com.eldedex.applock.R;
import com.eldedex.applock.fragments.AsyncBaseFragment;

import java.io.File;

import unnamed.AppSettings;
import unnamed.CommonUtils;
import unnamed.DimensionUtils;
import unnamed.ImageFileLoader;
import unnamed.LockPopupListener;
import unnamed.OptionalValue;
import unnamed.ThemeColors;

/**
 * Popup asking whether to lock a newly detected app. Lock and skip are reported only to a
 * LockPopupListener host.
 */
public class DialogLockAppPopup extends AsyncBaseFragment {

    /**
     * Key written by setPackageName and read in onViewCreated2; both must use this same key.
     */
    private static final String PACKAGE_NAME_EXTRA = "a";

    private ImageView appIconImageView;
    private TextView descriptionTextView;
    private MaterialButton notNowButton;
    private MaterialButton lockButton;

    private String packageName;


    /**
     * Reached through post after loading; returns early once the fragment is no longer added,
     * because getString and the bound views need an attached fragment. The button listeners are
     * set here, so until loading finishes the buttons do nothing and only the root-view tap skips.
     */
    private void setData(String label, Bitmap bitmap) {
        if (!isAdded()) return;

        String description = getString(R.string.dialog_lock_app_description, label);
        descriptionTextView.setText(description);

        // A failed decode yields a null bitmap, which falls back to the default icon.
        if (bitmap == null) {
            appIconImageView.setImageResource(R.drawable.default_app_icon);
        } else {
            appIconImageView.setImageBitmap(bitmap);
        }

        // On detach the drawable is cleared before the bitmap is recycled, so the view never holds
        // a recycled bitmap.
        DimensionUtils.runOnDetach(appIconImageView, true, () -> {
            if (appIconImageView != null) appIconImageView.setImageDrawable(null);
            if (bitmap != null) bitmap.recycle();
        });

        notNowButton.setOnClickListener(view -> skip());
        lockButton.setOnClickListener(view -> {
            // Marks the package locked in AppSettings first, then hands this fragment, the package
            // and the loaded label to the host.
            if (!isAdded() || !(getActivity() instanceof LockPopupListener)) return;

            Analytics.event(getActivity(), "new_app_lock")
                    .param("place", "new_app_detected_popup")
                    .send();
            AppSettings.setLocked(packageName, true);
            ((LockPopupListener)getActivity()).onAppUnlocked(this, packageName, label);
        });
    }

    /**
     * Shared by the not-now button and a tap on the root view.
     */
    private void skip() {
        if (!isAdded() || !(getActivity() instanceof LockPopupListener)) return;
        ((LockPopupListener)getActivity()).onFragmentClosed(this, packageName);
    }

    private void startLoading() {
        if (getActivity() == null) return;
        // Covers both null and an empty string; commitNowAllowingStateLoss removes the fragment
        // synchronously even after state is saved, and any exception from it is swallowed.
        if (TextUtils.isEmpty(packageName)) {
            if (getActivity() != null) {
                try {
                    getActivity().getSupportFragmentManager().beginTransaction().remove(this).commitNowAllowingStateLoss();
                } catch (Exception ignored) { }
            }
        } else {
            // Taken from the activity before going to the background, so the background lambdas
            // hold the Application rather than the activity.
            Application application = getActivity().getApplication();
            CommonUtils.runInBackground(() -> {
                // The label is looked up once and carried into the icon callback, so the text and
                // icon are applied together.
                final String appLabel = AppSettings.getAppName(application, packageName);

                // Load the icon.
                ImageFileLoader.loadAppIcon(application, packageName, new ImageFileLoader.Callback() {
                    private void decodeAndApply(File imageFile, String label) {
                        final Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
                        post(() -> applyData(label, bitmap));
                    }

                    private void applyData(String label, Bitmap bitmap) {
                        setData(label, bitmap);
                    }

                    @Override
                    public void onLoaded(File imageFile) {
                        // Decoding goes to another background task; its result returns to the main
                        // thread via post.
                        CommonUtils.runInBackground(() -> decodeAndApply(imageFile, appLabel));
                    }
                });
            });
        }
    }

    @Override
    public void onViewCreated2(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated2(view, savedInstanceState);
        // Absent arguments or a missing key give null, which startLoading treats as empty.
        this.packageName = OptionalValue.of(getArguments())
                .map(bundle -> bundle.getString(PACKAGE_NAME_EXTRA))
                .orElse(null);

        appIconImageView = view.findViewById(R.id.app_icon);
        descriptionTextView = view.findViewById(R.id.description_text);
        notNowButton = view.findViewById(R.id.not_now_button);
        lockButton = view.findViewById(R.id.lock_button);

        view.setOnClickListener(view2 -> skip());

        // Loading starts only after the view fields are bound, since setData writes to them.
        startLoading();
    }

    @Override
    protected Context getThemedContext() {
        return ThemeColors.wrap(getContext());
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_lock_app;
    }

    @Override
    public String getScreenName() {
        return "new_app_detected_popup";
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * Replaces any existing arguments with a fresh Bundle; it must run before onViewCreated2 reads
     * the key. Returns this for chaining.
     */
    public DialogLockAppPopup setPackageName(String packageName) {
        Bundle arguments = new Bundle();
        arguments.putString(PACKAGE_NAME_EXTRA, packageName);
        setArguments(arguments);
        return this;
    }

    @Override
    public void dispatchLifecycleEvent(CommonUtils.FragmentEvent event) {
        super.dispatchLifecycleEvent(event);
    }

    @Override
    public void executeIfAlive(Runnable runnable) {
        FragmentHelper.executeIfAlive(this, runnable);
    }
}
