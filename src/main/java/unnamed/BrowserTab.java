package unnamed;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * One open tab of the private browser: its id, the title shown in the tab list, the last preview
 * of its page (taken when the tab list opens) and the fragment that shows it. Kept in memory only.
 */
public final class BrowserTab {
    private final int tabId;
    @NonNull
    private String title;
    @Nullable
    private Bitmap preview;
    @NonNull
    private final BrowserTabFragment fragment;

    public BrowserTab(int tabId, @NonNull String title, @Nullable Bitmap preview, @NonNull BrowserTabFragment fragment) {
        this.tabId = tabId;
        this.title = title;
        this.preview = preview;
        this.fragment = fragment;
    }

    public int getTabId() {
        return tabId;
    }

    @NonNull
    public String getTitle() {
        return title;
    }

    public void setTitle(@NonNull String title) {
        this.title = title;
    }

    @Nullable
    public Bitmap getPreview() {
        return preview;
    }

    public void setPreview(@Nullable Bitmap preview) {
        this.preview = preview;
    }

    @NonNull
    public BrowserTabFragment getFragment() {
        return fragment;
    }
}
