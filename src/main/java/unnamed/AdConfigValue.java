package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * One value of the app's remote configuration, as text (the way the config server sends it).
 */
public final class AdConfigValue {
    @Nullable
    private final String rawValue;

    public AdConfigValue(@Nullable String rawValue) {
        this.rawValue = rawValue;
    }

    /** The value as text; null when the key has no value. */
    @Nullable
    public String getRawValue() {
        return rawValue;
    }

    /** The value as text; empty when the key has no value. */
    @NonNull
    public String asString() {
        return rawValue == null ? "" : rawValue;
    }

    /**
     * The value as a whole number; 0 when the key has no value.
     *
     * @throws NumberFormatException when the value is no whole number
     */
    public long asLong() {
        return rawValue == null ? 0L : Long.parseLong(rawValue.trim());
    }
}
