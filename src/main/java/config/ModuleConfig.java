package config;

import androidx.annotation.NonNull;

/**
 * Settings of the consent module that it needs before any screen exists. The host app's package
 * name is set by BGNConsentModuleProvider, which Android creates before Application.onCreate.
 */
public final class ModuleConfig {
    private static volatile String packageName = "";

    private ModuleConfig() {
    }

    public static void setPackageName(@NonNull String name) {
        packageName = name;
    }

    /** The host app's package ("" until the provider ran). */
    @NonNull
    public static String getPackageName() {
        return packageName;
    }
}
