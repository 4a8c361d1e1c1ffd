// Stand-in for the AppLovin MAX ads SDK (com.applovin.mediation), which is not used here: hands the
// stand-in's "no fill" error to the ad classes.
package com.applovin.mediation;

public final class MaxErrors {
    private MaxErrors() {
    }

    public static MaxError noFill() {
        return NoFillError.INSTANCE;
    }
}
