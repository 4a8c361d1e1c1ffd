package reportitems;

import androidx.annotation.NonNull;

import com.eldedex.applock.R;

import java.util.List;

import intruders.IntruderItem;

import tellh.com.stickyheaderview_rv.adapter.DataBean;
import tellh.com.stickyheaderview_rv.adapter.StickyHeaderViewAdapter;

/**
 * The daily report's card of intruder photos (see IntrudersViewHolder).
 */
public class IntrudersItem extends DataBean {
    private final List<? extends IntruderItem> intruders;

    public IntrudersItem(@NonNull List<? extends IntruderItem> intruders) {
        this.intruders = intruders;
    }

    @NonNull
    public List<? extends IntruderItem> getIntruders() {
        return intruders;
    }

    @Override
    public int getItemLayoutId(StickyHeaderViewAdapter adapter) {
        return R.layout.row_report_intruders;
    }
}
