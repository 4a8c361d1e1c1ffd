package crosspromotiontypes;

import android.view.View;

import com.eldedex.applock.R;
import com.eldedex.applock.adapters.crosspromotion.viewholder.CrossPromotionViewHolder;

import crosspromotionitems.ColorSelectableItem;
import tellh.com.stickyheaderview_rv.adapter.StickyHeaderViewAdapter;
import tellh.com.stickyheaderview_rv.adapter.ViewBinder;

/**
 * Draws a suggestion card (an app to install or a feature to turn on) (ColorSelectableItem).
 */
public class CrossPromotionViewType extends ViewBinder<ColorSelectableItem, CrossPromotionViewHolder> {
    @Override
    public int getItemLayoutId(StickyHeaderViewAdapter adapter) {
        return R.layout.row_cross_promotion;
    }

    @Override
    public CrossPromotionViewHolder createViewHolder(View itemView) {
        return new CrossPromotionViewHolder(itemView);
    }

    @Override
    public void bind(StickyHeaderViewAdapter adapter, CrossPromotionViewHolder holder, int pos, ColorSelectableItem entity) {
        holder.bind(entity);
    }
}
