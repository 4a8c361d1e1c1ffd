// Stand-in for the AppLovin MAX ads SDK (com.applovin.mediation), which is not used here: the
// error every load reports, because no ad network is reached.
package com.applovin.mediation;

final class NoFillError implements MaxError {
    static final NoFillError INSTANCE = new NoFillError();

    private NoFillError() {
    }

    @Override
    public int getCode() {
        return NO_FILL;
    }

    @Override
    public String getMessage() {
        return "No fill: no ad network is reached in this build";
    }
}
