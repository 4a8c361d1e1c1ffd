// Stand-in for the AppLovin MAX ads SDK (com.applovin.mediation), which is not used here: a loaded
// ad. No ad is ever loaded by the stand-in.
package com.applovin.mediation;

public interface MaxAd {
    String getAdUnitId();

    MaxAdFormat getFormat();
}
