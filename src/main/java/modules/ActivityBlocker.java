package modules;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import models.LinkedText;

/**
 * One module of the consent text (the consent module's model; not com.syvano.core.ActivityBlocker):
 * a title, a body, and children. A category that can expand shows a drop-down row for its title;
 * expanding it shows its body and its children, collapsing hides them again.
 */
public class ActivityBlocker {
    @Nullable
    private final LinkedText title;
    @Nullable
    private final ModuleBody body;
    private final List<ActivityBlocker> children;
    private final boolean category;
    private final boolean expandable;
    private boolean visible;

    public ActivityBlocker(@Nullable LinkedText title, @Nullable ModuleBody body, @Nullable List<ActivityBlocker> children,
                           boolean category, boolean expandable, boolean visible) {
        this.title = title;
        this.body = body;
        this.children = children == null ? Collections.emptyList() : new ArrayList<>(children);
        this.category = category;
        this.expandable = expandable;
        this.visible = visible;
        for (ActivityBlocker child : this.children) child.visible = visible;
    }

    /** A plain module: a title above a text. */
    @NonNull
    public static ActivityBlocker of(@Nullable String title, @Nullable String body) {
        return new ActivityBlocker(new LinkedText(title), new ModuleBody(body, null, null, null), null, false, false, true);
    }

    /** Plain modules from title/body pairs (e.g. the sections of the consent text). */
    @NonNull
    public static List<ActivityBlocker> fromSections(@NonNull List<String[]> sections) {
        List<ActivityBlocker> modules = new ArrayList<>(sections.size());
        for (String[] section : sections) modules.add(of(section[0], section.length > 1 ? section[1] : ""));
        return modules;
    }

    @Nullable
    public LinkedText getTitle() {
        return title;
    }

    @Nullable
    public ModuleBody getBody() {
        return body;
    }

    @NonNull
    public List<ActivityBlocker> getChildren() {
        return children;
    }

    public boolean isCategory() {
        return category;
    }

    public boolean isExpandable() {
        return expandable;
    }

    /** For a category: expanded. */
    public boolean isVisible() {
        return visible;
    }

    /** Expands or collapses the category: its children follow. */
    public void toggleVisibility() {
        visible = !visible;
        for (ActivityBlocker child : children) child.visible = visible;
    }

    /** The rows expanding adds below the drop-down row (own body rows and the children's rows). */
    public int getChildCount() {
        int rows = bodyRows();
        for (ActivityBlocker child : children) rows += child.titleRows() + child.bodyRows();
        return rows;
    }

    /** The rows collapsing removes below the drop-down row. */
    public int getExpandedCount() {
        return visible ? getChildCount() : 0;
    }

    private int titleRows() {
        return (category && expandable) || (title != null && !title.getText().isEmpty()) ? 1 : 0;
    }

    private int bodyRows() {
        if (body == null) return 0;
        return (body.getText().isEmpty() ? 0 : 1) + body.getBulletPoints().size()
                + (body.getSecondaryText() == null || body.getSecondaryText().isEmpty() ? 0 : 1);
    }
}
