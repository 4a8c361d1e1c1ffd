package unnamed;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.eldedex.applock.R;

import java.util.Locale;

/**
 * The app's own language choice: the system's language or one of the languages the app ships
 * (res/values/arrays_main.xml, app_languages). The choice is stored in AppSettings and applied
 * by LocaleHelper when screens are created.
 */
public final class LanguageSettings {
    private LanguageSettings() {
    }

    /** Whether the app ships languages to choose from. */
    public static boolean isSelectable() {
        Context context = AppPrefs.getContext();
        return context != null && context.getResources().getStringArray(R.array.app_languages).length > 0;
    }

    /** The chosen language's name in that language, or "System default". */
    @NonNull
    public static String getCurrentLanguageName(@NonNull Context context) {
        return nameOf(context, AppSettings.getAppLanguage());
    }

    /**
     * Lets the user choose the language. The choice is stored, the callback gets its name and the
     * screen is created again in the new language.
     */
    public static void pickLanguage(@NonNull Activity activity, @NonNull CommonUtils.Callback<String> callback) {
        String[] shipped = activity.getResources().getStringArray(R.array.app_languages);
        String[] tags = new String[shipped.length + 1];
        String[] names = new String[tags.length];
        tags[0] = "";
        System.arraycopy(shipped, 0, tags, 1, shipped.length);
        int checked = 0;
        String current = AppSettings.getAppLanguage();
        for (int i = 0; i < tags.length; i++) {
            names[i] = nameOf(activity, tags[i]);
            if (tags[i].equals(current)) {
                checked = i;
            }
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.app_locker_settings_language_header)
                .setSingleChoiceItems(names, checked, (dialog, which) -> {
                    dialog.dismiss();
                    if (tags[which].equals(AppSettings.getAppLanguage())) {
                        return;
                    }
                    AppSettings.setAppLanguage(tags[which]);
                    callback.call(names[which]);
                    activity.recreate();
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private static String nameOf(Context context, String tag) {
        if (TextUtils.isEmpty(tag)) {
            return context.getString(R.string.language_system_default);
        }
        Locale locale = Locale.forLanguageTag(tag);
        String name = locale.getDisplayName(locale);
        return name.isEmpty() ? tag : Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }
}
