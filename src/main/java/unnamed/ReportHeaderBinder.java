package unnamed;

import android.view.View;
import android.widget.TextView;

import com.eldedex.applock.R;

import tellh.com.stickyheaderview_rv.adapter.StickyHeaderViewAdapter;
import tellh.com.stickyheaderview_rv.adapter.ViewBinder;

/**
 * Draws the head of the daily lock report with today's date.
 */
public class ReportHeaderBinder extends ViewBinder<ReportHeaderItem, ReportHeaderBinder.Holder> {
    @Override
    public int getItemLayoutId(StickyHeaderViewAdapter adapter) {
        return R.layout.row_report_header;
    }

    @Override
    public Holder createViewHolder(View itemView) {
        return new Holder(itemView);
    }

    @Override
    public void bind(StickyHeaderViewAdapter adapter, Holder holder, int pos, ReportHeaderItem entity) {
        holder.date.setText(DateFormats.getDateFormat().format(System.currentTimeMillis()));
    }

    public static class Holder extends ViewBinder.ViewHolder {
        final TextView date;

        public Holder(View itemView) {
            super(itemView);
            date = findViewById(R.id.dateTextView);
        }
    }
}
