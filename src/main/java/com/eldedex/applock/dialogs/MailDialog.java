package com.eldedex.applock.dialogs;

import android.app.Activity;

import androidx.annotation.NonNull;

import unnamed.MailDialogs;

/** The forgot-password mail popup (see MailDialogs) over a lock screen. */
public final class MailDialog {
    private MailDialog() {
    }

    public static void show(@NonNull Activity activity) {
        // The lock screen stays as it is when the popup closes.
        MailDialogs.showPopup(activity, dialog -> {
        });
    }
}
