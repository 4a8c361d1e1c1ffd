package unnamed;

import android.view.View;
import android.widget.TextView;

import com.eldedex.applock.R;

import tellh.com.stickyheaderview_rv.adapter.DataBean;
import tellh.com.stickyheaderview_rv.adapter.StickyHeaderViewAdapter;
import tellh.com.stickyheaderview_rv.adapter.ViewBinder;

/**
 * Draws the empty state of a lock attempts tab (EmptyFailedItem or EmptySuccessItem).
 */
public class EmptyStateDelegate extends ViewBinder<DataBean, EmptyStateDelegate.Holder> {
    @Override
    public int getItemLayoutId(StickyHeaderViewAdapter adapter) {
        return R.layout.row_lock_attempts_empty;
    }

    @Override
    public Holder createViewHolder(View itemView) {
        return new Holder(itemView);
    }

    @Override
    public void bind(StickyHeaderViewAdapter adapter, Holder holder, int pos, DataBean item) {
        holder.message.setText(item instanceof EmptySuccessItem
                ? R.string.lock_attempts_none_success : R.string.lock_attempts_none_failed);
    }

    public static class Holder extends ViewBinder.ViewHolder {
        final TextView message;

        public Holder(View itemView) {
            super(itemView);
            message = findViewById(R.id.emptyTextView);
        }
    }
}
