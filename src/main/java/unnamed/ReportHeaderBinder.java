package unnamed;

import android.view.View;

import com.eldedex.applock.R;
import com.eldedex.applock.adapters.dailyreport.viewholder.ManageViewHolder;

import tellh.com.stickyheaderview_rv.adapter.StickyHeaderViewAdapter;
import tellh.com.stickyheaderview_rv.adapter.ViewBinder;

import reportitems.ManageItem;

/**
 * Binds the head card of the daily report, which leads to managing the report.
 */
public class ReportHeaderBinder extends ViewBinder<ManageItem, ManageViewHolder> {
    @Override
    public int getItemLayoutId(StickyHeaderViewAdapter adapter) {
        return R.layout.row_report_header;
    }

    @Override
    public ManageViewHolder createViewHolder(View itemView) {
        return new ManageViewHolder(itemView);
    }

    @Override
    public void bind(StickyHeaderViewAdapter adapter, ManageViewHolder holder, int pos, ManageItem entity) {
        holder.bind(entity);
    }
}
