/*
 * Debug-panel row with a single button labelled with the item's text. bind finds the button and
 * sends its clicks to the inherited onClick, and unbind detaches them again.
 */
package com.syvano.core.debugpanel.items;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import androidx.annotation.Nullable;

import com.syvano.core.R;

import unnamed.CommonUtils;
import unnamed.DebugItem;

public class BGNButtonDebugItem extends DebugItem<Void> {
    public Button button;

    public BGNButtonDebugItem(@Nullable CommonUtils.Callback<Void> listener) {
        super(null, listener);
    }

    @Override
    public void unbind() {
        // Clearing the click listener and the field means the view no longer calls into this item
        // and the item keeps no view after unbinding.
        if (button != null) button.setOnClickListener(null);
        button = null;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.com_syvano_core_debug_item_button;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void bind(View view, SharedPreferences preferences) {
        button = view.findViewById(R.id.com_syvano_core_debug_item_button);

        if (!TextUtils.isEmpty(text)) {
            button.setText(text);
        } else {
            // An empty or null text shows the literal word "null" rather than leaving the button
            // blank.
            button.setText("null");
        }

        button.setOnClickListener(v -> onClick());
    }
}
