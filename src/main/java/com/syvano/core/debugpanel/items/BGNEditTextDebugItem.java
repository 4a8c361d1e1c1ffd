/*
 * Debug-panel row with an editable text field. bind shows the item's text and registers this item
 * as the field's TextWatcher. After that, every edit is stored as a string under the item's key in
 * the preferences passed to bind and is also reported through onValueChanged. unbind removes the
 * watcher and drops both the view and the preferences.
 */
package com.syvano.core.debugpanel.items;

import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.syvano.core.R;

import unnamed.CommonUtils;
import unnamed.DebugItem;

public class BGNEditTextDebugItem extends DebugItem<String> implements TextWatcher {
    public EditText editText;
    public SharedPreferences preferences;

    public BGNEditTextDebugItem(@Nullable String key, @Nullable CommonUtils.Callback<String> listener) {
        super(key, listener);
    }

    @Override
    public int getLayoutResource() {
        return R.layout.com_syvano_core_debug_item_edit_text;
    }

    @Override
    public void bind(View view, SharedPreferences preferences) {
        this.preferences = preferences;
        editText = view.findViewById(R.id.com_syvano_core_debug_item_edit_text);

        // Only non-empty text is put in the field; otherwise the field keeps whatever the layout
        // gives it.
        if (!TextUtils.isEmpty(text)) {
            editText.setText(text);
        }

        // Removing before adding stops a repeated bind from registering this watcher twice, which
        // would store and report each edit twice.
        editText.removeTextChangedListener(this);
        editText.addTextChangedListener(this);
    }

    @Override
    public void unbind() {
        if (editText != null) editText.removeTextChangedListener(this);

        editText = null;
        preferences = null;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable s) {
        final String value = s.toString();

        // With no preferences or an empty key the edit is only reported, not stored.
        if (preferences != null && !TextUtils.isEmpty(key)) {
            preferences.edit().putString(key, value).apply();
        }

        onValueChanged(s.toString());
    }
}
