package files;

import java.io.File;

import androidx.annotation.NonNull;

import unnamed.ImageFileLoader;

/** Callbacks of the app's file loads (see ImageFileLoader). */
public final class FileCallbacks {
    private FileCallbacks() {
    }

    /** Receives the loaded file on the main thread. */
    public abstract static class Callback implements ImageFileLoader.Callback {
        public abstract void onFileReady(File file);

        @Override
        public void onLoaded(@NonNull File file) {
            onFileReady(file);
        }
    }
}
