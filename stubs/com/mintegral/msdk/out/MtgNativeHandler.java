// Stand-in for the old Mintegral SDK (com.mintegral.msdk, not served): loads native ads. No ad
// server is reachable here, so every load reports no fill.
package com.mintegral.msdk.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class MtgNativeHandler {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Object> properties;
    private NativeListener.NativeAdListener listener;
    private boolean mustBrowser = true;

    public MtgNativeHandler(Map<String, Object> properties, Context context) {
        this.properties = properties;
    }

    /** The load properties of a unit: its id under "unit_id"; callers add options like "ad_num". */
    public static Map<String, Object> getNativeProperties(String unitId) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("unit_id", unitId);
        return properties;
    }

    public void setAdListener(NativeListener.NativeAdListener listener) {
        this.listener = listener;
    }

    /** Whether clicks open the browser (true) or the store. */
    public void setMustBrowser(boolean mustBrowser) {
        this.mustBrowser = mustBrowser;
    }

    /** Asks for ads; the answer (here always no fill) comes on the main thread. */
    public void load() {
        mainHandler.post(() -> {
            NativeListener.NativeAdListener current = listener;
            if (current != null) {
                current.onAdLoadError("no fill for unit " + properties.get("unit_id"));
            }
        });
    }

    /** Drops the listener: no callback reaches it after this. */
    public void release() {
        listener = null;
    }
}
