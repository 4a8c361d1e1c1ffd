package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * The private browser's open tabs, in the order they were opened. They live in memory only, for
 * one browser screen (main thread only): initialize() when it opens, release() when it closes.
 */
public final class BrowserTabManager {
    /** The open tabs; the browser screen reads them by position. */
    public static final List<BrowserTab> tabs = new ArrayList<>();
    private static boolean active = false;

    private BrowserTabManager() {
    }

    /** A browser screen opens: tabs left from an earlier one are dropped. */
    public static void initialize() {
        tabs.clear();
        active = true;
    }

    /** The browser screen is closed: its tabs are dropped. */
    public static void release() {
        tabs.clear();
        active = false;
    }

    public static void addTab(@NonNull BrowserTab tab) {
        tabs.add(tab);
    }

    /** Removes the tab at the position; returns it, or null for a position out of range. */
    @Nullable
    public static BrowserTab removeTab(int position) {
        return position >= 0 && position < tabs.size() ? tabs.remove(position) : null;
    }

    public static int tabCount() {
        return tabs.size();
    }

    public static void clearTabs() {
        tabs.clear();
    }

    /** The open tab with the id, or null once it is closed (or the browser screen is gone). */
    @Nullable
    public static BrowserTab findTab(int tabId) {
        if (!active) {
            return null;
        }
        for (BrowserTab tab : tabs) {
            if (tab.getTabId() == tabId) {
                return tab;
            }
        }
        return null;
    }
}
