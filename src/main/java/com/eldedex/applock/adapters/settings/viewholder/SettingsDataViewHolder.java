/*
 * Binds one settings row made of an optional switch, title, description and a spacer between title
 * and description. The switch starts either from the boolean stored under the item's preference
 * key or from the item's own checked value. Toggling it writes the new value back and then runs
 * the item's click action. A tap on the row toggles the switch when there is one, otherwise it
 * runs the click action directly. isSwitchChecked reads the live switch, so it is only meaningful
 * after bind.
 */
package com.eldedex.applock.adapters.settings.viewholder;

import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;

import com.eldedex.applock.R;
import com.eldedex.applock.adapters.core.BaseViewHolder;

import unnamed.SettingsItem;

import unnamed.DimensionUtils;

import unnamed.AppPrefs;

public class SettingsDataViewHolder extends BaseViewHolder<SettingsItem> implements holders.SettingViewHolder {
    /**
     * Last bound item, kept so that isSwitchChecked can tell whether this row has a switch at all.
     */
    private SettingsItem data;

    private final SwitchCompat preferenceSwitch;
    private final TextView titleTextView;
    private final TextView descriptionTextView;
    private final View marginView;

    public SettingsDataViewHolder(@NonNull View itemView) {
        super(itemView);
        preferenceSwitch = itemView.findViewById(R.id.preference_switch);
        titleTextView = itemView.findViewById(R.id.title_text_view);
        descriptionTextView = itemView.findViewById(R.id.description_text_view);
        marginView = itemView.findViewById(R.id.margin_view);
    }

    // Links inside the text only become clickable with a LinkMovementMethod.
    private void manageTextView(TextView textView, CharSequence text) {
        textView.setText(text);
        // A plain string, or spanned text without a URLSpan, clears the movement method, so a
        // recycled view does not keep link handling from an earlier item.
        if (!(text instanceof Spanned)
                || ((Spanned) text).getSpans(0, text.length(), URLSpan.class).length == 0) {
            textView.setMovementMethod(null);
        } else {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    @Override
    public void bind(SettingsItem data) {
        this.data = data;

        DimensionUtils.setVisibility(preferenceSwitch, data.hasSwitch() ? View.VISIBLE : View.GONE);
        DimensionUtils.setVisibility(titleTextView, data.hasTitle() ? View.VISIBLE : View.GONE);
        DimensionUtils.setVisibility(descriptionTextView, data.hasDescription() ? View.VISIBLE : View.GONE);
        // The spacer appears only when both title and description are shown.
        DimensionUtils.setVisibility(marginView, data.hasTitle() && data.hasDescription() ? View.VISIBLE : View.GONE);

        // A description shown without a title above it keeps at least two lines; under a title,
        // one line is enough.
        if (marginView.getVisibility() != View.VISIBLE) {
            descriptionTextView.setMinLines(2);
        } else {
            descriptionTextView.setMinLines(1);
        }

        if (data.hasSwitch()) {
            // The old listener is removed before setChecked, because otherwise setting the state
            // in code would fire the previous item's listener, writing a preference and running a
            // click action for the wrong item.
            preferenceSwitch.setOnCheckedChangeListener(null);
            preferenceSwitch.setChecked(data.usesPreference()
                    ? AppPrefs.getBoolean(data.getPreferenceKey(), data.getPreferenceDefault())
                    : data.isChecked());
        }

        if (data.hasTitle()) {
            manageTextView(titleTextView, data.getTitle());
        }

        if (data.hasDescription()) {
            manageTextView(descriptionTextView, data.getDescription());
        }


        // With a switch, a row tap only toggles it; the click action then runs from the
        // checked-change listener, so it runs once, after the new value has been stored.
        if (data.hasClickAction() || data.hasSwitch()) {
            itemView.setClickable(true);
            itemView.setOnClickListener(v -> {
                if (data.hasSwitch()) {
                    preferenceSwitch.toggle();
                } else if (data.hasClickAction()) {
                    data.getClickListener().onItemClick(data, this);
                } else {
                    throw new IllegalStateException("Click listener should be null.");
                }
            });

            if (data.hasSwitch()) {
                preferenceSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    // The value is stored before the callback runs, so the preference already
                    // holds the new state when the click action executes.
                    AppPrefs.putBoolean(data.getPreferenceKey(), isChecked);

                    if (data.hasClickAction()) {
                        data.getClickListener().onItemClick(data, this);
                    }
                });
            }
        } else {
            // Rows with neither a switch nor an action drop any listener left over from recycling.
            itemView.setClickable(false);
            itemView.setOnClickListener(null);
        }
    }

    public boolean isSwitchChecked() {
        // Returns false for a row without a switch, whatever state its hidden switch keeps; bind
        // must have run first, since data is set there.
        return this.data.hasSwitch() && preferenceSwitch.isChecked();
    }
}
