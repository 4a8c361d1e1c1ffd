package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Adapter of {@link BaseViewHolder} rows: binding a row calls its holder's bind(), and holders
 * hear when their row is attached to or detached from the window. Subclasses whose rows show
 * items supply the item of each position.
 */
public abstract class BaseAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {
    @Nullable
    private RecyclerView recyclerView;

    /**
     * The item shown at the position. Adapters of fixed rows whose holders take no item (they
     * extend BaseViewHolder directly) have none to give.
     */
    public T getItem(int position) {
        throw new UnsupportedOperationException(getClass().getSimpleName() + " has no items");
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        holder.bind();
    }

    @Override
    public void onViewAttachedToWindow(@NonNull BaseViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        holder.setAttached(true);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull BaseViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        holder.setAttached(false);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        if (this.recyclerView == recyclerView) {
            this.recyclerView = null;
        }
    }

    /** The holder showing the position now, or null when that row is not laid out. */
    @Nullable
    public final RecyclerView.ViewHolder findViewHolder(int position) {
        return recyclerView != null ? recyclerView.findViewHolderForAdapterPosition(position) : null;
    }
}
