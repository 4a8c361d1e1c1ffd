package text;

import android.content.Context;

import androidx.annotation.NonNull;

import models.LinkedText;

/**
 * A text step of the consent module: turns the raw words of a {@link LinkedText} into what a row
 * shows (e.g. LinkParser makes its links clickable).
 */
public abstract class ConfigRegistry {
    @NonNull
    public abstract CharSequence parse(@NonNull Context context, @NonNull LinkedText target, @NonNull CharSequence link);
}
