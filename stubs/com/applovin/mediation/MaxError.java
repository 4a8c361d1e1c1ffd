// Stand-in for the AppLovin MAX ads SDK (com.applovin.mediation), which is not used here: the
// error its load callbacks report.
package com.applovin.mediation;

public interface MaxError {
    /** AppLovin's "no fill" code. */
    int NO_FILL = 204;

    int getCode();

    String getMessage();
}
