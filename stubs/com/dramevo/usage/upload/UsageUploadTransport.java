// Stand-in for the usage SDK's upload backend (com.dramevo.usage.upload), which can't be reached:
// every send is refused, so the recorded usage stays on the device.
package com.dramevo.usage.upload;

import android.content.Context;

import java.io.IOException;

final class UsageUploadTransport {
    private UsageUploadTransport() {
    }

    /** Sends the JSON body to the backend; here always refused. */
    static void send(Context context, String body) throws IOException {
        throw new IOException("the usage upload server is not reachable");
    }
}
