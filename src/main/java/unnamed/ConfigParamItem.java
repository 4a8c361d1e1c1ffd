package unnamed;

import androidx.annotation.NonNull;

/**
 * A remote configuration value as a row of the parameters list.
 */
public final class ConfigParamItem implements ParamItem {
    @NonNull
    private final String key;
    @NonNull
    private final String value;

    public ConfigParamItem(@NonNull String key, @NonNull String value) {
        this.key = key;
        this.value = value;
    }

    @NonNull
    @Override
    public String getKey() {
        return key;
    }

    @NonNull
    @Override
    public String getValue() {
        return value;
    }
}
