package unnamed;

import android.content.res.ColorStateList;
import android.view.View;
import android.widget.ProgressBar;

import com.eldedex.applock.R;

import tellh.com.stickyheaderview_rv.adapter.StickyHeaderViewAdapter;
import tellh.com.stickyheaderview_rv.adapter.ViewBinder;

/**
 * Draws the head row of the lock attempts list: a progress bar in the accent colour until the
 * attempts are in.
 */
public class ListHeaderDelegate extends ViewBinder<ListHeaderItem, ListHeaderDelegate.Holder> {
    @Override
    public int getItemLayoutId(StickyHeaderViewAdapter adapter) {
        return R.layout.row_lock_attempts_header;
    }

    @Override
    public Holder createViewHolder(View itemView) {
        return new Holder(itemView);
    }

    @Override
    public void bind(StickyHeaderViewAdapter adapter, Holder holder, int pos, ListHeaderItem entity) {
        holder.progressBar.setIndeterminateTintList(ColorStateList.valueOf(ThemeColors.getAccentColor()));
    }

    public static class Holder extends ViewBinder.ViewHolder {
        final ProgressBar progressBar;

        public Holder(View itemView) {
            super(itemView);
            progressBar = findViewById(R.id.progressBar);
        }
    }
}
