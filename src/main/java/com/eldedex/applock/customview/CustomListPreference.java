/*
 * Replaces the preference's default dialog: a click builds an AlertDialog whose checked row
 * follows the stored value, and shows it through DialogUtils. A new pick is saved only when the
 * change listener accepts it.
 */
package com.eldedex.applock.customview;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.ListPreference;

import unnamed.DialogUtils;

public class CustomListPreference extends ListPreference {
    public CustomListPreference(Context context) {
        super(context);
    }

    public CustomListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomListPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomListPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Shows the entries in a single-choice dialog with a cancel button.
     */
    @Override
    public void onClick() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setTitle(getDialogTitle());

        // findIndexOfValue returns -1 when the current value has no matching entry, so then no row
        // starts checked.
        builder.setSingleChoiceItems(getEntries(), findIndexOfValue(getValue()),
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The clicked index is used to read the entry value at the same index, so entries
                // and entryValues must line up. The dialog closes on any row click, even when the
                // listener rejects the change.
                if (which >= 0) {
                    String selectedValue = getEntryValues()[which].toString();
                    if (callChangeListener(selectedValue)) {
                        setValue(selectedValue);
                    }
                }

                dialog.dismiss();
            }
        });

        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        DialogUtils.show(builder);
    }
}
