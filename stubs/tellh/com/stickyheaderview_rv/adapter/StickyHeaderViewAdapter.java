// Stand-in for TellH's RecyclerStickyHeaderView (tellh.com.stickyheaderview_rv), which is not
// served: a RecyclerView adapter over a list of DataBean items, each drawn by the binder
// registered for its layout. The sticking of header rows (the library's StickyHeaderView
// container) is not part of the stand-in: headers scroll with the list.
package tellh.com.stickyheaderview_rv.adapter;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class StickyHeaderViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** Told when rows are taken out of the list. */
    public interface DataSetChangeListener {
        void remove(int index);

        void onClearAll();
    }

    protected List<DataBean> displayList;
    private final SparseArray<ViewBinder> binders = new SparseArray<>();
    private DataSetChangeListener dataSetChangeListener;

    public StickyHeaderViewAdapter(List<? extends DataBean> displayList) {
        this.displayList = displayList == null ? new ArrayList<>() : new ArrayList<>(displayList);
    }

    /** Registers the binder for its row layout. */
    public StickyHeaderViewAdapter RegisterItemType(ViewBinder binder) {
        binders.put(binder.getItemLayoutId(this), binder);
        return this;
    }

    public void setDataSetChangeListener(DataSetChangeListener listener) {
        this.dataSetChangeListener = listener;
    }

    public List<DataBean> getDisplayList() {
        return displayList;
    }

    /** Shows a new list in place of the current one. */
    public void refresh(List<? extends DataBean> items) {
        displayList = new ArrayList<>(items);
        notifyDataSetChanged();
    }

    /** Adds rows at the end. */
    public void append(List<? extends DataBean> items) {
        int start = displayList.size();
        displayList.addAll(items);
        notifyItemRangeInserted(start, items.size());
    }

    /** The row at the position. */
    public DataBean get(int position) {
        return displayList.get(position);
    }

    /** Adds one row at the end. */
    public void append(DataBean item) {
        displayList.add(item);
        notifyItemInserted(displayList.size() - 1);
    }

    /** Removes the row at the position. */
    public void delete(int position) {
        if (position < 0 || position >= displayList.size()) {
            return;
        }
        displayList.remove(position);
        notifyItemRemoved(position);
        if (dataSetChangeListener != null) {
            dataSetChangeListener.remove(position);
        }
    }

    /** Removes every row. */
    public void clear() {
        displayList.clear();
        notifyDataSetChanged();
        if (dataSetChangeListener != null) {
            dataSetChangeListener.onClearAll();
        }
    }

    @Override
    public int getItemViewType(int position) {
        return displayList.get(position).getItemLayoutId(this);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ViewBinder binder = binders.get(viewType);
        if (binder == null) {
            throw new IllegalStateException("No binder registered for layout 0x" + Integer.toHexString(viewType));
        }
        View itemView = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        return binder.createViewHolder(itemView);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        DataBean item = displayList.get(position);
        binders.get(item.getItemLayoutId(this)).bind(this, holder, position, item);
    }

    @Override
    public int getItemCount() {
        return displayList.size();
    }
}
