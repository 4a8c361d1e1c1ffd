package resulttypes;

import android.view.View;

import com.eldedex.applock.R;
import com.eldedex.applock.adapters.afterlock.viewholder.ItemViewHolder;

import resultitems.ActionCardItem;
import tellh.com.stickyheaderview_rv.adapter.StickyHeaderViewAdapter;
import tellh.com.stickyheaderview_rv.adapter.ViewBinder;

/**
 * The action card rows of a result screen (ActionCardItem).
 */
public class ActionCardViewType extends ViewBinder<ActionCardItem, ItemViewHolder> {
    @Override
    public int getItemLayoutId(StickyHeaderViewAdapter adapter) {
        return R.layout.row_result_action_card;
    }

    @Override
    public ItemViewHolder createViewHolder(View itemView) {
        return new ItemViewHolder(itemView);
    }

    @Override
    public void bind(StickyHeaderViewAdapter adapter, ItemViewHolder holder, int pos, ActionCardItem entity) {
        holder.bind(entity);
    }
}
