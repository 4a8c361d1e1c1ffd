package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.Locale;

/**
 * Applies the language chosen in the app's settings to a screen's context. With no language
 * chosen (the default) the system language is kept and the context is returned as it is.
 */
public final class LocaleHelper {
    private LocaleHelper() {
    }

    @NonNull
    public static Context wrap(@NonNull Context base) {
        if (!AppPrefs.isInitialized()) return base;
        String language = AppSettings.getAppLanguage();
        if (TextUtils.isEmpty(language)) return base;

        Locale locale = Locale.forLanguageTag(language);
        Configuration current = base.getResources().getConfiguration();
        Locale currentLocale = Build.VERSION.SDK_INT >= 24 ? current.getLocales().get(0) : current.locale;
        if (locale.equals(currentLocale)) return base;

        Locale.setDefault(locale);
        Configuration config = new Configuration(current);
        config.setLocale(locale);
        return base.createConfigurationContext(config);
    }
}
