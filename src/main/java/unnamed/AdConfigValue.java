package unnamed;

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
}
