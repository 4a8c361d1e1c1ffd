package models;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import config.ModuleConfig;

/**
 * A link inside a consent text: the words that become the link, where it points and an optional
 * tag that names it to a LinkListener. "{package}" in the address stands for the host app's
 * package (ModuleConfig), e.g. a store page link.
 */
public class LinkSpan {
    private final String text;
    private final String url;
    @Nullable
    private final String tag;

    public LinkSpan(@NonNull String text, @NonNull String url, @Nullable String tag) {
        this.text = text;
        this.url = url;
        this.tag = tag;
    }

    @NonNull
    public String getText() {
        return text;
    }

    @NonNull
    public String getUrl() {
        return url.replace("{package}", ModuleConfig.getPackageName());
    }

    @Nullable
    public String getTag() {
        return tag;
    }
}
