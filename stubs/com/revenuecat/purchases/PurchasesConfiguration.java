// Stand-in for RevenueCat's Purchases SDK (com.revenuecat.purchases): the configuration holder.
package com.revenuecat.purchases;

import android.content.Context;

import androidx.annotation.NonNull;

public class PurchasesConfiguration {
    private final Context context;
    private final String apiKey;

    protected PurchasesConfiguration(Builder builder) {
        this.context = builder.context;
        this.apiKey = builder.apiKey;
    }

    @NonNull
    public Context getContext() {
        return context;
    }

    @NonNull
    public String getApiKey() {
        return apiKey;
    }

    public static class Builder {
        private final Context context;
        private final String apiKey;

        public Builder(@NonNull Context context, @NonNull String apiKey) {
            this.context = context.getApplicationContext();
            this.apiKey = apiKey;
        }

        @NonNull
        public PurchasesConfiguration build() {
            return new PurchasesConfiguration(this);
        }
    }
}
