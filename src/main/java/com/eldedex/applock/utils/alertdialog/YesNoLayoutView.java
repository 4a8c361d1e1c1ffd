/*
 * Renders a yes/no prompt with a title, message, two buttons and an optional close icon. It runs
 * either inside an AlertDialog or as a panel whose parent ViewGroup is faded in and out. setTo
 * copies the options, setAlertDialog attaches a host dialog, and onAttachedToWindow binds the
 * child views and click handlers, so both must come before attach. Dismissal always goes through
 * performDismiss, which marks the dismiss as dispatched. onDetachedFromWindow uses that flag to
 * decide whether cancel and dismiss listeners still have to be fired. A local broadcast can also
 * close matching instances.
 */
package com.eldedex.applock.utils.alertdialog;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.eldedex.applock.R;
import com.eldedex.applock.activities.BaseLockActivity;

import unnamed.ViewAttachHelper;
import unnamed.AppLogger;
import unnamed.DimensionUtils;
import unnamed.ButtonWrapper;
import unnamed.CommonUtils;

@Keep
public class YesNoLayoutView extends FrameLayout implements DialogInterface {

   private static final String TAG = YesNoLayoutView.class.getSimpleName();

   private static final float BACKGROUND_ALPHA = 0.6f;
   private static final int FADE_ANIM_DURATION = 200;
   public static final String DIALOG_DISMISS_ACTION = "com.eldedex.applock_DIALOG_DISMISS";
   public static final String DIALOG_DISMISS_TITLE_EXTRA = "com.eldedex.applock_DIALOG_TITLE_EXTRA";

   /**
    * Maximum width of the FrameLayout, in dp.
    */
   public static final int MAX_WIDTH_DP = 600;

   /**
    * Registered in onAttachedToWindow and unregistered in onDetachedFromWindow. A
    * DIALOG_DISMISS_ACTION broadcast with no title extra, or an empty one, closes every attached
    * instance. Otherwise only instances whose title text equals the extra are closed, and one with
    * a null title never matches.
    */
   private final BroadcastReceiver dialogDismissReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(final Context context, final Intent intent) {
         final String titleExtra = intent != null ? intent.getStringExtra(DIALOG_DISMISS_TITLE_EXTRA) : null;
         final CharSequence thisViewTitle = title;

         if (TextUtils.isEmpty(titleExtra)
             || (thisViewTitle != null && thisViewTitle.toString().equals(titleExtra))) {
            performDismiss();
         }
      }
   };

   private CharSequence title;
   private CharSequence message;

   private CharSequence positiveText;
   private DialogInterface.OnClickListener positiveButtonListener;
   private boolean autoDismissEnabledForPositiveButton = false;

   private CharSequence negativeText;
   private DialogInterface.OnClickListener negativeButtonListener;
   private boolean autoDismissEnabledForNegativeButton = false;

   private DialogInterface.OnDismissListener onDismissListener;
   private DialogInterface.OnCancelListener onCancelListener;
   private DialogInterface.OnClickListener onCloseListener;
   /**
    * Set by adjustToParent for LinearLayout and FrameLayout parents, and read by onMeasure to cap
    * the width.
    */
   private boolean useMaxWidthMeasurement = false;

   private TextView titleTextView;
   private TextView messageTextView;
   private TextView positiveButtonTextView;
   private TextView negativeButtonTextView;

   private AlertDialog alertDialog;
   private boolean isAnimating = false;
   /**
    * True once performDismiss has run on the main thread; onAttachedToWindow resets it to false.
    */
   private boolean dismissDispatched = false;
   private boolean isCancelable = false;
   private ButtonWrapper positiveButton;
   private ButtonWrapper negativeButton;
   private View closeImageView;

   private ViewPropertyAnimator lastAnimator;
   private int closeImageViewId = -1;
   /**
    * Pixel cap from setTo; it stays 0 until setTo runs.
    */
   private int maxWidth = 0;

   public YesNoLayoutView(@NonNull final Context context) {
      // Saving is turned off so the framework never saves or restores this view's state.
      super(context);
      setSaveEnabled(false);
   }

   public YesNoLayoutView(@NonNull final Context context, @Nullable final AttributeSet attrs) {
      super(context, attrs);
      setSaveEnabled(false);
   }

   public YesNoLayoutView(
       @NonNull final Context context,
       @Nullable final AttributeSet attrs,
       final int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      setSaveEnabled(false);
   }

   @TargetApi(Build.VERSION_CODES.LOLLIPOP)
   public YesNoLayoutView(
       @NonNull final Context context,
       @Nullable final AttributeSet attrs,
       final int defStyleAttr,
       final int defStyleRes) {
      super(context, attrs, defStyleAttr, defStyleRes);
      setSaveEnabled(false);
   }

   /**
    * Cancelling before each new fade keeps show, hide and remove animations on the parent from
    * overlapping.
    */
   private void cancelLastAnimator() {
      CommonUtils.ifNotNull(lastAnimator, animator -> {
         animator.cancel();
         lastAnimator = null;
      });
   }

   private void ensureBackgroundAlpha(final View view) {
      // The parent's background alpha is derived from BACKGROUND_ALPHA and written only when it
      // differs. This needs a non-null background on the view passed in.
      final int alphaUnit = (int) CommonUtils.lerp(0, 255, BACKGROUND_ALPHA);
      if (view.getBackground().getAlpha() == alphaUnit) {
         return;
      }
      view.getBackground().setAlpha(alphaUnit);
   }

   private void performDismiss() {
      // Does nothing when there is no host dialog or the view isn't attached, so panel use needs
      // hideYourself or removeYourself instead.
      if (alertDialog != null && ViewAttachHelper.isAttached(this)) {
         new Handler(Looper.getMainLooper()).post(() -> {
            try {
               // Checked again inside the posted task because an earlier queued dismiss may
               // already have run cleanup and cleared the dialog, so a second queued run is a
               // no-op.
               if (alertDialog != null) {
                  // Set before the dialog is dismissed and the view detaches, so
                  // onDetachedFromWindow does not fire the cancel and dismiss listeners a second
                  // time.
                  dismissDispatched = true;
                  if (alertDialog.isShowing()) {
                     try {
                        alertDialog.dismiss();
                     } catch (Exception ignored) {
                     }
                  }

                  if (onDismissListener != null) {
                     onDismissListener.onDismiss(YesNoLayoutView.this);
                  }

                  // Clears the dialog reference, so later dismiss calls do nothing until
                  // setAlertDialog is called again.
                  cleanup();
               }
            } catch (Exception ignored) {
            }
         });
      }
   }

   public void adjustToParent() {
      // Returns early when the context resolves to an Activity other than BaseLockActivity; when
      // no Activity is found, the view is still adjusted.
      final Activity findActivity = CommonUtils.findContext(getContext(), Activity.class);
      if (findActivity != null && !(findActivity instanceof BaseLockActivity)) {
         return;
      }
      if (getParent() instanceof ViewGroup) {
         final ViewGroup parent = (ViewGroup) getParent();
         if (parent instanceof ConstraintLayout) {
            final ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) getLayoutParams();
            layoutParams.matchConstraintMaxWidth = maxWidth;
            // A width of 0 is match-constraint, so the width follows the four connections added
            // below and matchConstraintMaxWidth caps it.
            layoutParams.width = 0;
            final ConstraintSet constraintSet = new ConstraintSet();
            // Cloning first keeps the parent's existing constraints, and applyTo writes them back
            // with this view's new connections.
            constraintSet.clone((ConstraintLayout) parent);
            constraintSet.connect(getId(), 6, 0, 6, 0);
            constraintSet.connect(getId(), 7, 0, 7, 0);
            constraintSet.connect(getId(), 3, 0, 3, 0);
            constraintSet.connect(getId(), 4, 0, 4, 0);
            constraintSet.applyTo((ConstraintLayout) parent);
         } else if (getLayoutParams() instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) getLayoutParams()).gravity = Gravity.CENTER;
            useMaxWidthMeasurement = true;
         } else if (getLayoutParams() instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) getLayoutParams()).gravity = Gravity.CENTER;
            useMaxWidthMeasurement = true;
         } else {
            AppLogger.warn(TAG, "Illegal parent type: " + getParent());
            return;
         }
         // Acts as the outside-tap handler. isCancelable is read at click time, so setCancelable
         // takes effect here without re-running this method.
         parent.setOnClickListener(v -> {
            if (isCancelable) {
               onOutsideTouch();
            }
         });
      }
   }

   public void alignMargins(final Rect curClip, final Rect prevClip) {
      // The tag makes the margins apply only once per view. For example, curClip.right 1000 and
      // prevClip.right 1080 give a right margin of 80.
      if (!Boolean.TRUE.equals(getTag(R.id.app_locker_view_margin_tag))) {
         DimensionUtils.setLeftMargin(this, curClip.left);
         DimensionUtils.setRightMargin(this, prevClip.right - curClip.right);
         setTag(R.id.app_locker_view_margin_tag, true);
      }
   }

   /**
    * Goes straight to performDismiss, while dismiss() goes through safeDismiss's exception guard.
    */
   @Override
   public void cancel() {
      performDismiss();
   }

   public void cleanup() {
      try {
         if (alertDialog != null) {
            // The listeners are removed before dismissing so this dialog dismissal is not
            // forwarded to onCancelListener through the handler from setAlertDialog.
            alertDialog.setOnDismissListener(null);
            alertDialog.setOnCancelListener(null);
            alertDialog.setOnShowListener(null);

            if (alertDialog.isShowing()) {
               try {
                  alertDialog.dismiss();
               } catch (Exception ignored) {
               }
            }

            alertDialog = null;
         }
      } catch (Exception ignored) {
      }
   }

   @Override
   public void dismiss() {
      safeDismiss();
   }

   @Override
   public boolean dispatchKeyEvent(final KeyEvent event) {
      // Back key-down is always consumed. When not cancelable it is simply swallowed, and when
      // cancelable it closes the prompt through onOutsideTouch. Back key-up and all other keys go
      // to the default dispatch.
      if (!isCancelable) {
         if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            return true;
         } else {
            return super.dispatchKeyEvent(event);
         }
      }

      if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
         onOutsideTouch();
         return true;
      } else {
         return super.dispatchKeyEvent(event);
      }
   }

   /**
    * Inside an AlertDialog of a host Activity, it goes through the dialog dismiss path. Otherwise
    * (a panel in a layout) it fades the parent out over 200 ms.
    */
   public void hideYourself() {
      final Activity findActivity = CommonUtils.findContext(getContext(), Activity.class);
      if (findActivity != null && alertDialog != null && ViewAttachHelper.isAttached(this)) {
         performDismiss();
      } else {
         if (getParent() instanceof ViewGroup) {
            final ViewGroup parent = (ViewGroup) getParent();
            ensureBackgroundAlpha(parent);
            cancelLastAnimator();
            // Fades the parent to 0 over FADE_ANIM_DURATION. Only at the end is the parent made
            // non-clickable and non-focusable, and both views hidden, so taps still reach it
            // during the fade.
            lastAnimator = parent.animate()
                .setDuration(FADE_ANIM_DURATION)
                .alphaBy(1f)
                .alpha(0f)
                .withStartAction(() -> isAnimating = true)
                .withEndAction(() -> {
                   isAnimating = false;
                   parent.setClickable(false);
                   parent.setFocusable(false);
                   DimensionUtils.hide(YesNoLayoutView.this);
                   DimensionUtils.hide(parent);
                });
            lastAnimator.start();
         } else {
            Log.w(TAG, "hideYourself: Failed to execute, view is not attached to a parent.");
         }
      }
   }

   @Override
   public void onAttachedToWindow() {
      super.onAttachedToWindow();
      // Re-attaching after a dismiss re-arms the listener logic in onDetachedFromWindow.
      dismissDispatched = false;
      // The title, both button labels and both buttons are used without null checks, so the
      // inflated layout must contain those ids. The message view is optional.
      titleTextView = findViewById(R.id.titleTextView);
      messageTextView = findViewById(R.id.messageTextView);
      positiveButtonTextView = findViewById(R.id.positiveButtonTextView);
      negativeButtonTextView = findViewById(R.id.negativeButtonTextView);
      positiveButton = findViewById(R.id.permitButton);
      negativeButton = findViewById(R.id.negativeButton);
      // The id chosen by setTo is looked up here, so a later setTo changes the close icon only on
      // the next attach. When no view matches, no close handler is set.
      closeImageView = findViewById(closeImageViewId);

      titleTextView.setText(title);
      if (messageTextView != null) {
         messageTextView.setText(message);
      }
      positiveButtonTextView.setText(positiveText);
      negativeButtonTextView.setText(negativeText);

      positiveButton.setOnClickListener(v -> {
         if (positiveButtonListener != null) {
            positiveButtonListener.onClick(this, AlertDialog.BUTTON_POSITIVE);
         }

         if (autoDismissEnabledForPositiveButton) {
            performDismiss();
         }
      });

      negativeButton.setOnClickListener(v -> {
         if (negativeButtonListener != null) {
            negativeButtonListener.onClick(this, AlertDialog.BUTTON_NEGATIVE);
         }

         if (autoDismissEnabledForNegativeButton) {
            performDismiss();
         }
      });

      if (closeImageView != null) {
         closeImageView.setOnClickListener(v -> {
            if (onCloseListener != null) {
               // The close listener gets 0 as its button value, and the dismiss follows whatever
               // it does.
               onCloseListener.onClick(this, 0);
            }
            performDismiss();
         });
      }

      // This choice is fixed at attach time. Calling setCancelable later changes back-key and
      // outside-tap handling, but not taps on this view, until it is re-attached.
      if (isCancelable) {
         setOnClickListener(v -> performDismiss());
      } else {
         setOnClickListener(null);
         setClickable(false);
      }

      LocalBroadcastManager.getInstance(getContext())
          .registerReceiver(dialogDismissReceiver, new IntentFilter(DIALOG_DISMISS_ACTION));
   }

   @Override
   public void onDetachedFromWindow() {
      super.onDetachedFromWindow();

      // A dialog can still be showing when the view is removed some other way, for example by
      // removeYourself; its dismissal here does not call performDismiss.
      if (alertDialog != null && alertDialog.isShowing()) {
         alertDialog.dismiss();
      }

      // Detaching without a prior performDismiss counts as a cancel. The cancel listener fires
      // first, then the dismiss listener, and both get the dialog, which may be null.
      if (!dismissDispatched && onCancelListener != null) {
         onCancelListener.onCancel(alertDialog);
      }

      if (!dismissDispatched && onDismissListener != null) {
         onDismissListener.onDismiss(alertDialog);
      }

      titleTextView = null;
      messageTextView = null;
      positiveButtonTextView = null;
      negativeButtonTextView = null;

      // The button references are kept so reset and the loading-mode methods can still reach them
      // after detach, while the text views are dropped.
      positiveButton.setOnClickListener(null);
      negativeButton.setOnClickListener(null);

      LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(dialogDismissReceiver);
   }

   @Override
   public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
      if (useMaxWidthMeasurement) {
         // The parent's width spec is replaced with AT_MOST maxWidth. With maxWidth 1500 px the
         // view measures at most 1500 px wide, even inside a wider parent, and with maxWidth 0 it
         // measures 0 wide.
         super.onMeasure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST), heightMeasureSpec);
         return;
      }

      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
   }

   /**
    * Both the back key and parent taps route here when cancelable.
    */
   public void onOutsideTouch() {
      hideYourself();
   }

   /**
    * Removing the view detaches it, and onDetachedFromWindow then fires the cancel and dismiss
    * listeners unless performDismiss already ran.
    */
   public void removeYourself() {
      if (getParent() instanceof ViewGroup) {
         final ViewGroup parent = (ViewGroup) getParent();
         ensureBackgroundAlpha(parent);
         cancelLastAnimator();
         lastAnimator = parent.animate()
             .setDuration(FADE_ANIM_DURATION)
             .alphaBy(1f)
             .alpha(0f)
             .withStartAction(() -> isAnimating = true)
             .withEndAction(() -> {
                isAnimating = false;
                parent.removeView(YesNoLayoutView.this);
             });
         lastAnimator.start();
      } else {
         Log.w(TAG, "removeYourself: Failed to execute, view is not attached to a parent.");
      }
   }

   public void reset() {
      final ViewGroup parent = (ViewGroup) getParent();
      if (parent != null) {
         // Leaves the parent transparent and hidden so the next showYourself fades up from 0. The
         // buttons are re-enabled in case loading mode was left on; cancelability is not restored.
         parent.setAlpha(0f);
         DimensionUtils.hide(parent);
      }
      DimensionUtils.hide(this);
      if (positiveButton != null) {
         positiveButton.asView().setEnabled(true);
         positiveButton.asView().setAlpha(1.0f);
      }
      if (negativeButton != null) {
         negativeButton.asView().setEnabled(true);
         negativeButton.asView().setAlpha(1.0f);
      }
   }

   public void safeDismiss() {
      try {
         // Both the attached check and performDismiss run inside the try, so any exception is
         // printed instead of reaching the caller.
         if (alertDialog != null && ViewAttachHelper.isAttached(this)) {
            performDismiss();
         }
      } catch (final Exception e) {
         e.printStackTrace();
      }
   }

   public void setAlertDialog(final AlertDialog alertDialog) {
      this.alertDialog = alertDialog;

      // The value at call time counts, so setCancelable or setTo must come first for the dialog to
      // block back and outside taps.
      if (!isCancelable) {
         alertDialog.setCancelable(false);
         alertDialog.setCanceledOnTouchOutside(false);
      }

      // The dialog's own cancel is forwarded to whatever onCancelListener is set when the cancel
      // happens.
      alertDialog.setOnCancelListener(dialogInterface -> {
         if (onCancelListener != null) {
            onCancelListener.onCancel(dialogInterface);
         }
      });
   }

   public void setCancelable(final boolean cancelable) {
      isCancelable = cancelable;
   }

   /**
    * Needs the buttons bound by a prior attach. Turning cancelable off makes back and parent taps
    * inert at once, while the tap handler installed at attach stays as it was.
    */
   public void setLoadingMode(final String message, final TextView textView) {
      if (textView != null) {
         textView.setText(message);
      }

      positiveButton.asView().setEnabled(false);
      negativeButton.asView().setEnabled(false);
      positiveButton.asView().setAlpha(0.5f);
      negativeButton.asView().setAlpha(0.5f);
      setCancelable(false);
   }

   /**
    * The reverse of setLoadingMode, plus relabeling the positive button. It always leaves the
    * prompt cancelable, whatever the options said.
    */
   public void setMessageAndExitLoadingMode(final String message, final String buttonMessage, final TextView textView) {
      if (textView != null) {
         textView.setText(message);
      }

      positiveButton.asView().setEnabled(true);
      negativeButton.asView().setEnabled(true);
      positiveButton.asView().setAlpha(1.0f);
      negativeButton.asView().setAlpha(1.0f);

      if (positiveButtonTextView != null) {
         positiveButtonTextView.setText(buttonMessage);
      }

      setCancelable(true);
   }

   public void setTo(final DialogBuilder.DialogOptions dialogOptions) {
      title = dialogOptions.title;
      message = dialogOptions.message;
      positiveText = dialogOptions.positiveText;
      negativeText = dialogOptions.negativeText;

      positiveButtonListener = dialogOptions.positiveButtonListener;
      negativeButtonListener = dialogOptions.negativeButtonListener;

      onDismissListener = dialogOptions.onDismissListener;
      onCancelListener = dialogOptions.onCancelListener;
      // Cleared on every setTo, and nothing shown here sets it again, so the close icon only
      // dismisses.
      onCloseListener = null;
      autoDismissEnabledForPositiveButton = dialogOptions.autoDismissPositive;
      autoDismissEnabledForNegativeButton = dialogOptions.autoDismissNegative;
      maxWidth = DimensionUtils.resolveMaxWidth(dialogOptions.maxWidthDp, MAX_WIDTH_DP);
      isCancelable = dialogOptions.cancelable;

      // The three flag combinations choose among three layout ids, and the view is looked up on
      // the next attach.
      if (dialogOptions.closeImageEnabled) {
         if (dialogOptions.closeImageAlternate) {
            closeImageViewId = R.id.closeImageView;
         } else {
            closeImageViewId = R.id.closeImageView2;
         }
      } else {
         closeImageViewId = R.id.closeImageView3;
      }
   }

   public void showYourself() {
      if (getParent() instanceof ViewGroup) {
         final ViewGroup parent = (ViewGroup) getParent();
         ensureBackgroundAlpha(parent);
         // The alpha is set to 0 before showing so the parent never flashes at full opacity. The
         // fade is posted so it starts after the views just made visible have been laid out.
         parent.setAlpha(0f);
         DimensionUtils.show(parent);
         DimensionUtils.show(this);
         cancelLastAnimator();
         parent.post(() -> {
            lastAnimator = parent.animate()
                .setDuration(FADE_ANIM_DURATION)
                .alphaBy(0f)
                .alpha(1f)
                .withStartAction(() -> {
                   // Made clickable at fade start so outside taps reach the listener installed by
                   // adjustToParent.
                   parent.setClickable(true);
                   parent.setFocusable(true);
                   isAnimating = true;
                })
                .withEndAction(() -> isAnimating = false);
            lastAnimator.start();
         });
      } else {
         Log.w(TAG, "showYourself: Failed to execute, view is not attached to a parent.");
      }
   }
}
