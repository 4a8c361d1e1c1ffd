package unnamed;

import android.content.Intent;

/**
 * Looks at each activity start of a base activity before it happens and may swallow it.
 */
public interface IntentInterceptor {
    /** Returns true to drop this startActivity call. */
    boolean shouldIntercept(Intent intent);

    /** Returns true to drop this startActivityForResult call. */
    boolean shouldInterceptForResult(Intent intent, int requestCode);
}
