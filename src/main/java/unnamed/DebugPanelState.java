package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.syvano.core.BGNBaseActivity;
import com.syvano.core.LifecycleCallbacks;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * What the debug panel shows besides its switches: the extra info text (the app's own, else the
 * build and purchase facts) and who hears the switches change. One per process
 * ({@link BGNBaseActivity#getDebugPanelState()}).
 */
public final class DebugPanelState {
    private static final DebugPanelState INSTANCE = new DebugPanelState();

    private final List<CommonUtils.Callback<String>> infoObservers = new CopyOnWriteArrayList<>();
    private final List<CommonUtils.PairCallback<String, Boolean>> settingListeners = new CopyOnWriteArrayList<>();
    @Nullable
    private volatile String extraInfo;

    private DebugPanelState() {
    }

    @NonNull
    public static DebugPanelState getInstance() {
        return INSTANCE;
    }

    /** The app's extra info, else the version, the billing state and the premium state. */
    @NonNull
    public String getExtraInfo() {
        String info = extraInfo;
        if (!TextUtils.isEmpty(info)) return info;
        Context context = AppPrefs.getContext();
        if (context == null) return "";
        String version = "?";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionName + " (" + packageInfo.versionCode + ")";
        } catch (PackageManager.NameNotFoundException ignored) {
            // own package
        }
        return context.getPackageName() + " " + version
                + "\nBilling: " + PurchasesManager.getPurchaseState()
                + "\nPremium: " + PremiumState.INSTANCE.isPremium();
    }

    /** Replaces the extra info (null or "" for the default) and shows it on open panels. */
    public void setExtraInfo(@Nullable String info) {
        extraInfo = info;
        String shown = getExtraInfo();
        CommonUtils.runOnMainThread(() -> {
            for (CommonUtils.Callback<String> observer : infoObservers) observer.call(shown);
        });
    }

    /** The observer hears every new extra info on the main thread until the screen is destroyed. */
    public void observeExtraInfo(@NonNull BGNBaseActivity owner, @NonNull CommonUtils.Callback<String> observer) {
        infoObservers.add(observer);
        owner.addLifecycleCallbacks(new LifecycleCallbacks<BGNBaseActivity>() {
            @Override
            public void onDestroy(@NonNull BGNBaseActivity host) {
                infoObservers.remove(observer);
            }
        });
    }

    /** The listener hears each switch the panel changes (tag, new value). */
    public void addSettingListener(@NonNull CommonUtils.PairCallback<String, Boolean> listener) {
        settingListeners.add(listener);
    }

    public void removeSettingListener(@NonNull CommonUtils.PairCallback<String, Boolean> listener) {
        settingListeners.remove(listener);
    }

    void onSettingChanged(@NonNull String tag, boolean enabled) {
        for (CommonUtils.PairCallback<String, Boolean> listener : settingListeners) listener.call(tag, enabled);
    }
}
