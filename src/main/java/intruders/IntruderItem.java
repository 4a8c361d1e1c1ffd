package intruders;

import androidx.annotation.Nullable;

import com.eldedex.applock.R;

import tellh.com.stickyheaderview_rv.adapter.DataBean;
import tellh.com.stickyheaderview_rv.adapter.StickyHeaderViewAdapter;

/**
 * One intruder photo: a thumbnail of the daily report's intruders card (see
 * intruderbinder.IntruderBinder), or the photo of a failed lock attempt.
 */
public class IntruderItem extends DataBean {
    /** The photo file's path; null when no photo was kept. */
    @Nullable
    public final String photoPath;

    public IntruderItem(@Nullable String photoPath) {
        this.photoPath = photoPath;
    }

    @Nullable
    public String getImagePath() {
        return photoPath;
    }

    @Override
    public int getItemLayoutId(StickyHeaderViewAdapter adapter) {
        return R.layout.row_intruder_display;
    }
}
