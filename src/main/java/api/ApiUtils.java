package api;

import androidx.annotation.NonNull;

/**
 * Base of the module's REST helpers: the server's base address (ending in a slash) and whether the
 * calls are made in debug mode.
 */
public class ApiUtils {
    @NonNull
    protected final String baseUrl;
    protected final boolean debug;

    public ApiUtils(@NonNull String baseUrl, boolean debug) {
        this.baseUrl = baseUrl;
        this.debug = debug;
    }
}
