package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldedex.applock.R;
import com.eldedex.applock.activities.IntruderListActivity;

import tellh.com.stickyheaderview_rv.adapter.StickyHeaderViewAdapter;
import tellh.com.stickyheaderview_rv.adapter.ViewBinder;

/**
 * Draws the intruders card of the daily report: a strip of the photos (blurred unless the user
 * may see them); a tap opens the intruders list.
 */
public class IntruderPhotosBinder extends ViewBinder<IntruderPhotosItem, IntruderPhotosBinder.Holder> {
    @Override
    public int getItemLayoutId(StickyHeaderViewAdapter adapter) {
        return R.layout.row_report_intruders;
    }

    @Override
    public Holder createViewHolder(View itemView) {
        return new Holder(itemView);
    }

    @Override
    public void bind(StickyHeaderViewAdapter adapter, Holder holder, int pos, IntruderPhotosItem item) {
        Context context = holder.itemView.getContext();
        holder.count.setText(String.valueOf(item.getPhotos().size()));
        int size = DimensionUtils.dpToPx(context, 72f);
        int margin = DimensionUtils.dpToPx(context, 8f);
        holder.photos.removeAllViews();
        for (IntruderPhoto photo : item.getPhotos()) {
            ImageView view = new ImageView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMarginEnd(margin);
            view.setLayoutParams(params);
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setOnClickListener(v -> open(v));
            holder.photos.addView(view);
            IntruderPhotoLoader.load(view, photo.getPath(), size);
        }
        holder.itemView.setOnClickListener(this::open);
    }

    private void open(View view) {
        Activity activity = CommonUtils.findContext(view.getContext(), Activity.class);
        IntruderListActivity.launch(activity, "daily_lock_report_page");
    }

    public static class Holder extends ViewBinder.ViewHolder {
        final TextView count;
        final LinearLayout photos;

        public Holder(View itemView) {
            super(itemView);
            count = findViewById(R.id.counterText);
            photos = findViewById(R.id.photosContainer);
        }
    }
}
