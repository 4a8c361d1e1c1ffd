/*
 * Debug-panel row with a label and an on/off switch. bind restores the switch from the boolean
 * preference under the item's key, then stores each later toggle back there and reports it through
 * onValueChanged. The lock state from DebugSettings.isLocked is handed to the activity handler for
 * this row. Tapping anywhere in the row toggles the switch, which goes through the same listener.
 */
package com.syvano.core.debugpanel.items;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import com.syvano.core.R;
import com.syvano.core.debugpanel.BGNDebugPanelActivityHandler;

import unnamed.CommonUtils;
import unnamed.DebugItem;
import unnamed.DebugSettings;

public class BGNSwitchDebugItem extends DebugItem<Boolean> {
    public SwitchCompat switchView;

    public BGNSwitchDebugItem(@NonNull String text, @Nullable CommonUtils.Callback<Boolean> listener) {
        super(text, listener);
    }

    @Override
    public void unbind() {
        if (switchView != null) switchView.setOnCheckedChangeListener(null);

        switchView = null;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.com_syvano_core_debug_item_switch;
    }

    @Override
    public void bind(View view, SharedPreferences preferences) {
        if (!TextUtils.isEmpty(text)) {
            TextView textView = view.findViewById(R.id.com_syvano_core_debug_item_text);
            textView.setText(text);
        }

        switchView = view.findViewById(R.id.com_syvano_core_debug_item_switch);

        // A missing preference reads as false. The old listener is removed before setChecked, so
        // restoring the stored value neither writes it back nor reports it as a change.
        if (!TextUtils.isEmpty(key)) {
            final boolean value = preferences.getBoolean(key, false);
            switchView.setOnCheckedChangeListener(null);
            switchView.setChecked(value);
        }

        switchView.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // A change while the switch is disabled is dropped: it is neither saved nor reported.
            if (!buttonView.isEnabled()) return;

            if (!TextUtils.isEmpty(key)) {
                preferences.edit().putBoolean(key, isChecked).apply();
            }

            onValueChanged(isChecked);
        });

        BGNDebugPanelActivityHandler.setRowLocked(switchView, key, DebugSettings.isLocked(key));

        // Toggle the switch when the entire container is pressed.
        final View container = view.findViewById(R.id.com_syvano_core_debug_item_container);
        container.setOnClickListener(v -> switchView.toggle());
    }
}
