// Stand-in for the Moloco SDK's HTTP upload of crash reports: no report server is reachable from
// here, so every upload fails and the report stays stored.
package com.moloco.sdk.internal.error.crash.delivery;

import java.io.IOException;

public final class CrashReportTransport {
    /** Sends the report's JSON to its reporting URL; always fails here. */
    public void upload(String reportingUrl, String reportJson) throws IOException {
        throw new IOException("no crash report server is reachable");
    }
}
