// Stand-in for RevenueCat's Purchases SDK (com.revenuecat.purchases): the customer's
// entitlements by identifier.
package com.revenuecat.purchases;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class EntitlementInfos {
    private final Map<String, EntitlementInfo> all;

    EntitlementInfos(@NonNull Map<String, EntitlementInfo> all) {
        this.all = Collections.unmodifiableMap(new LinkedHashMap<>(all));
    }

    @NonNull
    public Map<String, EntitlementInfo> getAll() {
        return all;
    }

    /** The entitlements that are active now. */
    @NonNull
    public Map<String, EntitlementInfo> getActive() {
        Map<String, EntitlementInfo> active = new LinkedHashMap<>();
        for (Map.Entry<String, EntitlementInfo> entry : all.entrySet()) {
            if (entry.getValue().isActive()) active.put(entry.getKey(), entry.getValue());
        }
        return Collections.unmodifiableMap(active);
    }

    @Nullable
    public EntitlementInfo get(@NonNull String identifier) {
        return all.get(identifier);
    }
}
