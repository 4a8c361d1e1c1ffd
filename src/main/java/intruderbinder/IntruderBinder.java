package intruderbinder;

import android.view.View;

import com.bumptech.glide.request.RequestOptions;
import com.eldedex.applock.R;
import com.eldedex.applock.adapters.dailyreport.intruderdisplay.viewholder.IntruderDisplayViewHolder;

import intruders.IntruderItem;

import tellh.com.stickyheaderview_rv.adapter.StickyHeaderViewAdapter;
import tellh.com.stickyheaderview_rv.adapter.ViewBinder;

/**
 * Binds the intruder thumbnails of the daily report; a tap opens the intruders list, which is
 * told the screen it was opened from ({@code place}).
 */
public class IntruderBinder extends ViewBinder<IntruderItem, IntruderDisplayViewHolder> {
    private final String place;

    public IntruderBinder(String place) {
        this.place = place;
    }

    @Override
    public int getItemLayoutId(StickyHeaderViewAdapter adapter) {
        return R.layout.row_intruder_display;
    }

    @Override
    public IntruderDisplayViewHolder createViewHolder(View itemView) {
        return new IntruderDisplayViewHolder(itemView, place, new RequestOptions());
    }

    @Override
    public void bind(StickyHeaderViewAdapter adapter, IntruderDisplayViewHolder holder, int pos, IntruderItem entity) {
        holder.bind(entity);
    }
}
