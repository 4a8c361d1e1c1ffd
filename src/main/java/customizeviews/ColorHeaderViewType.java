package customizeviews;

import android.view.View;

import com.eldedex.applock.R;
import com.eldedex.applock.adapters.customize.viewholder.LockPatternViewHolder;

import customizeitems.ColorHeaderItem;
import tellh.com.stickyheaderview_rv.adapter.StickyHeaderViewAdapter;
import tellh.com.stickyheaderview_rv.adapter.ViewBinder;

/**
 * Draws the customize tab's header row (the lock pattern preview).
 */
public class ColorHeaderViewType extends ViewBinder<ColorHeaderItem, LockPatternViewHolder> {
    @Override
    public int getItemLayoutId(StickyHeaderViewAdapter adapter) {
        return R.layout.item_customize_header;
    }

    @Override
    public LockPatternViewHolder createViewHolder(View itemView) {
        return new LockPatternViewHolder(itemView);
    }

    @Override
    public void bind(StickyHeaderViewAdapter adapter, LockPatternViewHolder holder, int position, ColorHeaderItem item) {
        holder.bind(item);
    }
}
