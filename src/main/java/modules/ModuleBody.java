package modules;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import models.LinkSpan;
import models.LinkedText;

/**
 * The body of a consent module: its main text (with links), bullet points below it and a
 * secondary text after them.
 */
public class ModuleBody extends LinkedText {
    @Nullable
    private final String secondaryText;
    private final List<LinkedText> bulletPoints;

    public ModuleBody(@Nullable String text, @Nullable List<LinkSpan> linkSpans,
                      @Nullable List<LinkedText> bulletPoints, @Nullable String secondaryText) {
        super(text, linkSpans);
        this.bulletPoints = bulletPoints == null ? Collections.emptyList() : new ArrayList<>(bulletPoints);
        this.secondaryText = secondaryText;
    }

    @Nullable
    public String getSecondaryText() {
        return secondaryText;
    }

    @NonNull
    public List<LinkedText> getBulletPoints() {
        return bulletPoints;
    }
}
