package unnamed;

import android.util.Base64;

import androidx.annotation.Nullable;

import java.nio.charset.StandardCharsets;

/**
 * How BGNBackupAgent keeps text in its preference file: Base64 of the UTF-8 bytes, so JSON and
 * names are stored as one plain token. It is an encoding, not a secret: it hides nothing.
 */
public final class StringCodec {
    private StringCodec() {
    }

    public static String encode(@Nullable String value) {
        if (value == null) return "";
        return Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /** The text {@link #encode} stored; "" for data it did not write. */
    public static String decode(@Nullable String value) {
        if (value == null || value.isEmpty()) return "";
        try {
            return new String(Base64.decode(value, Base64.NO_WRAP), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException notOurs) {
            return "";
        }
    }
}
