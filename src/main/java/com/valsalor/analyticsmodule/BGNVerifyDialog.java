/*
 * Shows a verifying state, then, when showResult is called on the main thread, replaces it with a
 * success or failure message. showResultFromResource resolves a string resource and passes it to
 * showResult. showResult cross-fades the verifying container out and the message container in over
 * 300 ms and fades in a close button. It then makes the dialog cancelable and dismisses it
 * automatically. Both methods return false and change nothing when the fragment has no activity;
 * showResult also returns false when the fragment is not added or has no view.
 */
package com.valsalor.analyticsmodule;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import unnamed.AppLogger;
import unnamed.BaseDialogFragment;
import unnamed.DimensionUtils;

/**
 * This class is a dialog which shows a loading state to the user.
 */
@SuppressWarnings("ALL")
public class BGNVerifyDialog extends BaseDialogFragment {

    /**
     * {@inheritDoc}
     */
    @Override
    public int getLayoutResource(@Nullable Context context) {
        return R.layout.com_valsalor_analyticsmodule_verify_dialog;
    }

    /**
     * Sets the loading state to success or failure.
     *
     * @param msgRes The string resource to show as a message.
     * @param isSuccess Whether the dialog should be shown as success or failure.
     */
    public boolean showResultFromResource(@StringRes final int msgRes, final boolean isSuccess) {
        // getString needs an attached activity; without one, false is returned and no result is
        // shown.
        if (getActivity() != null) {
            return showResult(getString(msgRes), isSuccess);
        } else {
            return false;
        }
    }

    /**
     * Sets the loading state to success or failure.
     *
     * @param message The string to show as a message.
     * @param isSuccess Whether the dialog should be shown as success or failure.
     */
    public boolean showResult(final String message, final boolean isSuccess) {
        // Views and animations are only touched on the main thread, so a call from another thread
        // throws instead of returning false.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("This function must be called from the UI thread.");
        }

        AppLogger.info("BGNVerifyDialog", String.format("Set result as %1$s, message: %2$s", isSuccess, message));
        // Without an added fragment, a view and an activity, nothing is changed and false is
        // returned.
        if (isAdded() && getView() != null && getActivity() != null) {
            View view = getView();
            final View verifyingContainer = view.findViewById(R.id.com_valsalor_analyticsmodule_VerifyingContainer);
            final View messageContainer = view.findViewById(R.id.com_valsalor_analyticsmodule_MessageContainer);
            View closeImage = view.findViewById(R.id.com_valsalor_analyticsmodule_CloseImageView);
            ImageView resultImageView = view.findViewById(R.id.com_valsalor_analyticsmodule_ResultImageView);
            TextView messageTextView = view.findViewById(R.id.com_valsalor_analyticsmodule_MessageTextView);

            // A missing image or text view is skipped; the rest of the result state still runs.
            if (resultImageView != null) {
                resultImageView.setImageResource(isSuccess
                        ? R.drawable.com_valsalor_analyticsmodule_ic_loading_success
                        : R.drawable.com_valsalor_analyticsmodule_ic_loading_failure);
            }

            if (messageTextView != null) {
                messageTextView.setText(message);
            }

            AlphaAnimation verifyingContainerAnim = new AlphaAnimation(1f, 0f);
            AlphaAnimation messageContainerAnim = new AlphaAnimation(0f, 1f);
            verifyingContainerAnim.setDuration(300);
            messageContainerAnim.setDuration(300);

            verifyingContainerAnim.setAnimationListener(new AlphaAnimation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Makes sure the fade-out is visible even if the container was hidden. On end,
                    // GONE removes it from the layout so the message container takes its place.
                    if (verifyingContainer.getVisibility() == View.GONE) {
                        verifyingContainer.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    verifyingContainer.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            messageContainerAnim.setAnimationListener(new AlphaAnimation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // The message container becomes visible as its fade-in starts, so it appears
                    // from alpha 0.
                    messageContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            verifyingContainer.startAnimation(verifyingContainerAnim);
            messageContainer.startAnimation(messageContainerAnim);

            // The close icon fades in over the same 300 ms, and tapping it dismisses at once
            // without waiting for the timer.
            DimensionUtils.animateIn(closeImage, 300, null);
            closeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismissDialog();
                }
            });

            // A Handler with no looper uses the current thread's looper, which the check above
            // makes the main one. After the 300 ms fade the dialog becomes cancelable. The inner
            // delay then dismisses it at 5.3 s in total for success or 7.8 s for failure.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setCancelable(true);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismissDialog();
                        }
                    }, isSuccess ? 5000 : 7500);
                }
            }, 300);

            return true;
        }
        return false;
    }
}
