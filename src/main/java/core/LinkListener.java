package core;

import androidx.annotation.NonNull;

/** Hears a tap on a tagged link of the consent text (see LinkParser). */
public interface LinkListener {
    void onLinkClicked(@NonNull String tag);
}
