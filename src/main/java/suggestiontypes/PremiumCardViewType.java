package suggestiontypes;

import android.view.View;

import com.eldedex.applock.R;
import com.eldedex.applock.adapters.suggestions.viewholder.PremiumCardViewHolder;

import suggestionitems.PremiumCardItem;
import tellh.com.stickyheaderview_rv.adapter.StickyHeaderViewAdapter;
import tellh.com.stickyheaderview_rv.adapter.ViewBinder;

/**
 * Draws the premium card of the suggestions screen (PremiumCardItem).
 */
public class PremiumCardViewType extends ViewBinder<PremiumCardItem, PremiumCardViewHolder> {
    @Override
    public int getItemLayoutId(StickyHeaderViewAdapter adapter) {
        return R.layout.row_suggestions_premium_card;
    }

    @Override
    public PremiumCardViewHolder createViewHolder(View itemView) {
        return new PremiumCardViewHolder(itemView);
    }

    @Override
    public void bind(StickyHeaderViewAdapter adapter, PremiumCardViewHolder holder, int pos, PremiumCardItem entity) {
        holder.bind(entity);
    }
}
