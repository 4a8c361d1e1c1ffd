package models;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A consent text with the links inside it. */
public class LinkedText {
    private final String text;
    private final List<LinkSpan> linkSpans;

    public LinkedText(@Nullable String text, @Nullable List<LinkSpan> linkSpans) {
        this.text = text == null ? "" : text;
        this.linkSpans = linkSpans == null ? Collections.emptyList() : new ArrayList<>(linkSpans);
    }

    public LinkedText(@Nullable String text) {
        this(text, null);
    }

    @NonNull
    public String getText() {
        return text;
    }

    @NonNull
    public List<LinkSpan> getLinkSpans() {
        return linkSpans;
    }
}
