package unnamed;

import android.view.View;

import com.eldedex.applock.R;
import com.eldedex.applock.adapters.dailyreport.viewholder.IntrudersViewHolder;

import tellh.com.stickyheaderview_rv.adapter.StickyHeaderViewAdapter;
import tellh.com.stickyheaderview_rv.adapter.ViewBinder;

import reportitems.IntrudersItem;

/**
 * Binds the intruders card of the daily report: a strip of the photos; the head opens the
 * intruders list.
 */
public class IntruderPhotosBinder extends ViewBinder<IntrudersItem, IntrudersViewHolder> {
    @Override
    public int getItemLayoutId(StickyHeaderViewAdapter adapter) {
        return R.layout.row_report_intruders;
    }

    @Override
    public IntrudersViewHolder createViewHolder(View itemView) {
        return new IntrudersViewHolder(itemView);
    }

    @Override
    public void bind(StickyHeaderViewAdapter adapter, IntrudersViewHolder holder, int pos, IntrudersItem entity) {
        holder.bind(entity);
    }
}
