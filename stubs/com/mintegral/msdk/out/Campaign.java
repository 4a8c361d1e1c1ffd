// Stand-in for the old Mintegral SDK (com.mintegral.msdk, not served): one native ad campaign.
package com.mintegral.msdk.out;

/** A native ad the SDK delivered. The stand-in never delivers one (every load reports no fill). */
public class Campaign {
    private final String appName;
    private final String appDesc;
    private final String adCall;

    public Campaign(String appName, String appDesc, String adCall) {
        this.appName = appName;
        this.appDesc = appDesc;
        this.adCall = adCall;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppDesc() {
        return appDesc;
    }

    public String getAdCall() {
        return adCall;
    }
}
