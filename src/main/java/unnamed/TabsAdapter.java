package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.eldedex.applock.R;

import java.util.List;

/**
 * The private browser's open tabs as cards (title, page preview, close button). It shows
 * BrowserTabManager's tabs unless given another list; it also takes the previews and closes tabs.
 */
public class TabsAdapter extends RecyclerView.Adapter<TabsAdapter.TabHolder> {
    /** Preview bitmaps are this fraction of the tab's size. */
    private static final float PREVIEW_SCALE = 0.4f;

    /** Told about taps on a tab card and on its close button. */
    public interface Listener {
        void onTabClicked(int position);

        void onTabClosed(int position);
    }

    @NonNull
    private List<BrowserTab> tabs = BrowserTabManager.tabs;
    @Nullable
    private Listener listener;

    public void setListener(@Nullable Listener listener) {
        this.listener = listener;
    }

    /** Shows these tabs (the manager's list is read live, so a refresh after changes is enough). */
    public void setTabs(@NonNull List<BrowserTab> tabs) {
        this.tabs = tabs;
        notifyDataSetChanged();
    }

    /**
     * Keeps a small picture of the tab's page for the tab list. A view not laid out yet gives none;
     * {@code tag} names the caller in the log.
     */
    public void saveTabPreview(int tabId, @NonNull View view, @NonNull String tag) {
        BrowserTab tab = BrowserTabManager.findTab(tabId);
        int width = Math.round(view.getWidth() * PREVIEW_SCALE);
        int height = Math.round(view.getHeight() * PREVIEW_SCALE);
        if (tab == null || width <= 0 || height <= 0) {
            return;
        }
        try {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            canvas.scale(PREVIEW_SCALE, PREVIEW_SCALE);
            view.draw(canvas);
            tab.setPreview(bitmap);
        } catch (RuntimeException | OutOfMemoryError e) {
            AppLogger.warn(tag, "no preview of tab " + tabId, e);
        }
    }

    /** Closes the tab at the position (drops it from BrowserTabManager). */
    public void removeTab(int position) {
        if (BrowserTabManager.removeTab(position) != null && tabs == BrowserTabManager.tabs) {
            notifyItemRemoved(position);
        }
    }

    @NonNull
    @Override
    public TabHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_browser_tab, parent, false);
        return new TabHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TabHolder holder, int position) {
        BrowserTab tab = tabs.get(position);
        holder.titleView.setText(tab.getTitle());
        if (tab.getPreview() != null) {
            holder.previewView.setImageBitmap(tab.getPreview());
        } else {
            holder.previewView.setImageDrawable(null);
        }
        holder.itemView.setOnClickListener(v -> {
            int at = holder.getBindingAdapterPosition();
            if (listener != null && at != RecyclerView.NO_POSITION) {
                listener.onTabClicked(at);
            }
        });
        holder.closeView.setOnClickListener(v -> {
            int at = holder.getBindingAdapterPosition();
            if (listener != null && at != RecyclerView.NO_POSITION) {
                listener.onTabClosed(at);
            }
        });
    }

    @Override
    public int getItemCount() {
        return tabs.size();
    }

    static final class TabHolder extends RecyclerView.ViewHolder {
        final TextView titleView;
        final ImageView previewView;
        final View closeView;

        TabHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.browserTabTitle);
            previewView = itemView.findViewById(R.id.browserTabPreview);
            closeView = itemView.findViewById(R.id.browserTabClose);
        }
    }
}
