package com.eldedex.applock.utils.alertdialog;

import android.content.DialogInterface;

import androidx.annotation.Nullable;

/**
 * What a yes/no dialog shows and does; a {@link YesNoLayoutView} takes it through setTo().
 */
public final class DialogBuilder {

    private DialogBuilder() {
    }

    public static final class DialogOptions {
        @Nullable
        public CharSequence title;
        @Nullable
        public CharSequence message;
        @Nullable
        public CharSequence positiveText;
        @Nullable
        public CharSequence negativeText;
        @Nullable
        public DialogInterface.OnClickListener positiveButtonListener;
        @Nullable
        public DialogInterface.OnClickListener negativeButtonListener;
        @Nullable
        public DialogInterface.OnDismissListener onDismissListener;
        @Nullable
        public DialogInterface.OnCancelListener onCancelListener;
        /** Whether a click on the button also dismisses the dialog. */
        public boolean autoDismissPositive = true;
        public boolean autoDismissNegative = true;
        /** Maximum width in dp; 0 or less means the view's default. */
        public int maxWidthDp = 0;
        /** Whether a tap outside or back dismisses it. */
        public boolean cancelable = true;
        /** Whether a close image is shown, and which of the two layouts' close images. */
        public boolean closeImageEnabled = false;
        public boolean closeImageAlternate = false;
    }
}
