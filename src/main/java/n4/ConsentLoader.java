package n4;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.ump.UserMessagingPlatform;

import unnamed.AppPrefs;
import unnamed.CommonUtils;
import unnamed.OptionalValue;

/**
 * The ad consent form (User Messaging Platform) of the process: shown at most once per process,
 * and by the SDK only where consent is required.
 */
public final class ConsentLoader {
    private static final String KEY_PERSONALIZED_ADS = "personalized_ads";
    private static final ConsentLoader instance = new ConsentLoader();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean shown = false;

    private ConsentLoader() {
    }

    @NonNull
    public static ConsentLoader getInstance() {
        return instance;
    }

    /** Hands the loader to the callback on the next main-thread turn. */
    public void whenReady(@NonNull CommonUtils.Callback<ConsentLoader> callback) {
        mainHandler.post(() -> callback.call(this));
    }

    /** Whether the form was offered in this process already. */
    public boolean isShown() {
        return shown;
    }

    /** The loader passed through the mapper (for reading a setting of it). */
    @NonNull
    public <R> OptionalValue<R> map(@NonNull OptionalValue.Mapper<ConsentLoader, R> mapper) {
        return OptionalValue.of(this).map(mapper);
    }

    /** Whether the user allows ads chosen for them (personalized); off until chosen. */
    public boolean isPersonalizedAds() {
        return AppPrefs.isInitialized() && AppPrefs.getBoolean(KEY_PERSONALIZED_ADS, false);
    }

    /** Stores the user's choice on personalized ads; ad requests ask for non-personalized ads while off. */
    public void setPersonalized(@NonNull Context context, boolean personalized) {
        if (!AppPrefs.isInitialized()) {
            AppPrefs.initialize(context);
        }
        AppPrefs.putBoolean(KEY_PERSONALIZED_ADS, personalized);
    }

    /** Offers the consent form on the screen; the SDK shows it only if consent is required. */
    public void show(@NonNull Activity activity) {
        shown = true;
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, error -> {
            if (error != null) {
                Log.w("ConsentLoader", error.getErrorCode() + ": " + error.getMessage());
            }
        });
    }
}
