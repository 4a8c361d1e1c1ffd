package com.syvano.core;

import android.content.Intent;

/**
 * Registered on a base fragment, it may stop the fragment's activity starts: a start it blocks is
 * dropped without an error.
 */
public interface ActivityBlocker {
    /** Returns true to drop this startActivity call. */
    boolean blocksStartActivity(Intent intent);

    /** Returns true to drop this startActivityForResult call. */
    boolean blocksStartActivityForResult(Intent intent, int requestCode);
}
