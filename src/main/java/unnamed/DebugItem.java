package unnamed;

import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Base of the debug panel's rows (button, text field, switch). {@code key} names the row's value
 * in the panel's preferences (none for a button); {@code text} is the row's label, the key unless
 * {@link #setText} gives another. The listener hears clicks and value changes.
 */
public abstract class DebugItem<T> implements DebugPanelItem {
    @Nullable
    public final String key;
    @Nullable
    public String text;
    @Nullable
    private final CommonUtils.Callback<T> listener;

    protected DebugItem(@Nullable String key, @Nullable CommonUtils.Callback<T> listener) {
        this.key = key;
        this.text = key;
        this.listener = listener;
    }

    /** The label of the row. */
    @NonNull
    public DebugItem<T> setText(@Nullable String text) {
        this.text = text;
        return this;
    }

    @LayoutRes
    public abstract int getLayoutResource();

    /** Shows the item in its inflated row and hooks the row's input up. */
    public abstract void bind(View view, SharedPreferences preferences);

    /** Lets go of the row (it left the window). */
    public abstract void unbind();

    /** The row was clicked (buttons). */
    public void onClick() {
        if (listener != null) listener.call(null);
    }

    /** The row's value changed. */
    public void onValueChanged(T value) {
        if (listener != null) listener.call(value);
    }

    @Override
    public void addTo(@NonNull ViewGroup container, @NonNull SharedPreferences preferences) {
        View row = LayoutInflater.from(container.getContext()).inflate(getLayoutResource(), container, false);
        container.addView(row);
        bind(row, preferences);
        DimensionUtils.runOnDetach(row, true, this::unbind);
    }
}
