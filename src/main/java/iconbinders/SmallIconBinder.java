package iconbinders;

import android.view.View;

import com.eldedex.applock.R;
import com.eldedex.applock.adapters.lockattemptscreen.viewholder.SmallIconViewHolder;

import lockattemptitems.SmallIconItem;

import tellh.com.stickyheaderview_rv.adapter.StickyHeaderViewAdapter;
import tellh.com.stickyheaderview_rv.adapter.ViewBinder;

/**
 * Binds the app icons of a folded day on the lock attempts screen.
 */
public class SmallIconBinder extends ViewBinder<SmallIconItem, SmallIconViewHolder> {
    @Override
    public int getItemLayoutId(StickyHeaderViewAdapter adapter) {
        return R.layout.row_small_icon;
    }

    @Override
    public SmallIconViewHolder createViewHolder(View itemView) {
        return new SmallIconViewHolder(itemView);
    }

    @Override
    public void bind(StickyHeaderViewAdapter adapter, SmallIconViewHolder holder, int pos, SmallIconItem entity) {
        holder.bind(entity);
    }
}
