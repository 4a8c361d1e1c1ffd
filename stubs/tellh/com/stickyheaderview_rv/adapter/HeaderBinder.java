// Stand-in for TellH's RecyclerStickyHeaderView (tellh.com.stickyheaderview_rv), which is not
// served: what a StickyHeaderViewAdapter asks of a registered binder.
package tellh.com.stickyheaderview_rv.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public interface HeaderBinder<T extends DataBean, VH extends RecyclerView.ViewHolder> {
    /** The row layout this binder creates holders for. */
    int getItemLayoutId(StickyHeaderViewAdapter adapter);

    VH createViewHolder(View itemView);

    void bind(StickyHeaderViewAdapter adapter, VH holder, int pos, T entity);
}
