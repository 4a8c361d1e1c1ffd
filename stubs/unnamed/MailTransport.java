// Stand-in for the maker's mail relay, which the app used to e-mail recovery passcodes and which
// can't be reached from here: every send fails with an IOException.
package unnamed;

import java.io.IOException;

public final class MailTransport {

    private MailTransport() {
    }

    /** Sends a plain-text mail; blocks, so call it off the main thread. */
    public static void send(String to, String subject, String body) throws IOException {
        throw new IOException("The mail relay cannot be reached");
    }
}
