package com.syvano.core;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Lifecycle events of a {@link LifecycleHost}, delivered by the base activity and the base
 * fragments. Every method has an empty default, so implementations override only what they need.
 * Activities deliver onCreate .. onDestroy, onKeyEvent, onBackPressed and onFinishing; fragments
 * also deliver onActivityCreated, onViewCreated, onDestroyView and onDetach.
 */
@SuppressWarnings("rawtypes")
public interface LifecycleCallbacks<T extends LifecycleHost> {
    default void onCreate(@NonNull T host, @Nullable Bundle savedInstanceState) {}

    default void onActivityCreated(@NonNull T host) {}

    default void onViewCreated(@NonNull T host, @Nullable Bundle savedInstanceState) {}

    default void onStart(@NonNull T host) {}

    default void onResume(@NonNull T host) {}

    default void onPause(@NonNull T host) {}

    default void onStop(@NonNull T host) {}

    default void onDestroyView(@NonNull T host) {}

    default void onDestroy(@NonNull T host) {}

    default void onDetach(@NonNull T host) {}

    /** The host is finishing (an activity's finish() or a pause/stop while finishing). */
    default void onFinishing(@NonNull T host) {}

    default void onSaveInstanceState(@NonNull T host, @NonNull Bundle outState) {}

    default void onRestoreInstanceState(@NonNull T host, @NonNull Bundle savedInstanceState) {}

    default void onActivityResult(@NonNull T host, int requestCode, int resultCode, @Nullable Intent data) {}

    default void onRequestPermissionsResult(@NonNull T host, int requestCode,
                                            @NonNull String[] permissions, @NonNull int[] grantResults) {}

    default void onWindowFocusChanged(@NonNull T host, boolean hasFocus) {}

    /** Back was pressed and no fragment consumed it. */
    default void onBackPressed(@NonNull T host) {}

    /** Returns true to consume the key event before the host and later callbacks see it. */
    default boolean onKeyEvent(@NonNull T host, @NonNull KeyEvent event) {
        return false;
    }

    /** A fragment host was attached to its context. */
    default void onAttach(@NonNull T host) {}

    /** A dialog host was dismissed. */
    default void onDismiss(@NonNull T host) {}
}
