// Stand-in for the maker's mail relay, which the app used to e-mail recovery passcodes and which
// can't be reached from here: each mail is delivered as a text file into an outbox folder, the one
// the setting "mail_outbox_folder" names (the app's own files folder when it is not set), where the
// passcode can be read.
package unnamed;

import android.content.Context;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

public final class MailTransport {
    /** The setting (in the app's preferences) that names the outbox folder. */
    public static final String KEY_OUTBOX_FOLDER = "mail_outbox_folder";

    private static final AtomicInteger sequence = new AtomicInteger();

    private MailTransport() {
    }

    /** The folder the mails go to. */
    @NonNull
    public static File getOutbox(@NonNull Context context) {
        if (!AppPrefs.isInitialized()) {
            AppPrefs.initialize(context);
        }
        String folder = AppPrefs.getString(KEY_OUTBOX_FOLDER, "");
        return folder.isEmpty() ? context.getFilesDir() : new File(folder);
    }

    /** Delivers a plain-text mail into the outbox and returns its file; blocks, so call it off the main thread. */
    @NonNull
    public static File send(@NonNull Context context, String to, String subject, String body) throws IOException {
        File outbox = getOutbox(context);
        if (!outbox.isDirectory() && !outbox.mkdirs()) {
            throw new IOException("The outbox folder cannot be made: " + outbox);
        }
        File mail = new File(outbox, "mail-" + System.currentTimeMillis() + "-" + sequence.incrementAndGet() + ".txt");
        try (Writer out = new OutputStreamWriter(new FileOutputStream(mail), StandardCharsets.UTF_8)) {
            out.write("To: " + to + "\nSubject: " + subject + "\n\n" + body + "\n");
        } catch (IOException e) {
            mail.delete();
            throw e;
        }
        return mail;
    }
}
