package unnamed;

import androidx.annotation.NonNull;

import com.eldedex.applock.R;

import java.util.List;

import tellh.com.stickyheaderview_rv.adapter.DataBean;
import tellh.com.stickyheaderview_rv.adapter.StickyHeaderViewAdapter;

/**
 * The daily report's card of intruder photos (see IntruderPhotosBinder).
 */
public class IntruderPhotosItem extends DataBean {
    private final List<IntruderPhoto> photos;

    public IntruderPhotosItem(@NonNull List<IntruderPhoto> photos) {
        this.photos = photos;
    }

    @NonNull
    public List<IntruderPhoto> getPhotos() {
        return photos;
    }

    @Override
    public int getItemLayoutId(StickyHeaderViewAdapter adapter) {
        return R.layout.row_report_intruders;
    }
}
