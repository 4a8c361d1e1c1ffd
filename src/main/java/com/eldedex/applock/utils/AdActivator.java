/*
 * When a broadcast's data string contains a fixed marker, creates an empty "ignorepurchases" file
 * in the app's private files directory and shows a short toast. Any other broadcast is ignored.
 */
package com.eldedex.applock.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

public class AdActivator extends BroadcastReceiver {
    private static final String PKG_POSTFIX = "277562523";
    @Override
    public void onReceive(Context context, Intent intent) {
        String data = "";

        if (intent != null && intent.getDataString() != null) {
            data = intent.getDataString();
        }

        // A missing intent or data string leaves data empty, and an empty string never contains
        // the marker.
        if (context != null && data.contains(PKG_POSTFIX)) {
            File activeFile = new File(context.getFilesDir(), "ignorepurchases");

            try {
                if (!activeFile.exists()) {
                    // If createNewFile reports that it did not create the file, the toast is
                    // skipped.
                    if (!activeFile.createNewFile()) {
                        return;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }

            // Toast failures are swallowed, so the receiver never throws after the file exists.
            try {
                Toast.makeText(context, "Purchases are ignored in App Lock.", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                // Ignored deliberately
            }
        }
    }
}
