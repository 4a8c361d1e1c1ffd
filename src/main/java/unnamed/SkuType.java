package unnamed;

import androidx.annotation.NonNull;

/**
 * The subscriptions the premium screens sell, by store product id.
 */
public enum SkuType {
    /** Three months. */
    SHORT_SKU("premium_quarterly"),
    /** One year. */
    LONG_SKU("premium_annual"),
    /** One year that starts with a free trial. */
    TRIAL("premium_annual_trial"),
    /** The one-time offer: lifetime premium for one payment. */
    ONETIME("premium_one_time");

    private final String sku;

    SkuType(String sku) {
        this.sku = sku;
    }

    @NonNull
    public String getSku() {
        return sku;
    }
}
