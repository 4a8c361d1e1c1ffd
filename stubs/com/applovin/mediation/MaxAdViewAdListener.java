// Stand-in for the AppLovin MAX ads SDK (com.applovin.mediation), which is not used here: the
// banner callbacks.
package com.applovin.mediation;

public interface MaxAdViewAdListener extends MaxAdListener {
    void onAdExpanded(MaxAd ad);

    void onAdCollapsed(MaxAd ad);
}
