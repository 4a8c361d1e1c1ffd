package unnamed;

import com.google.gson.Gson;

/** The shared Gson instance for plain JSON (de)serialisation. */
public final class JsonUtils {
    public static final Gson gson = new Gson();

    private JsonUtils() {
    }
}
