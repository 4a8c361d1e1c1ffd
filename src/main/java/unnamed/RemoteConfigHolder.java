package unnamed;

import androidx.annotation.NonNull;

import java.util.Map;

/**
 * Holds the app's remote configuration (the Application does): its values by key.
 */
public interface RemoteConfigHolder {
    @NonNull
    Map<String, AdConfigValue> configs();
}
