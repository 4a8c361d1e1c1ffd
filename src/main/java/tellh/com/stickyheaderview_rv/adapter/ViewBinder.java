/*
 * Base for binders that create and fill RecyclerView view holders for one DataBean type shown by
 * StickyHeaderViewAdapter, with subclasses supplying holder creation and binding.
 */
package tellh.com.stickyheaderview_rv.adapter;

import android.view.View;

import androidx.annotation.IdRes;
import androidx.recyclerview.widget.RecyclerView;

public abstract class ViewBinder<T extends DataBean, VH extends RecyclerView.ViewHolder> implements HeaderBinder<T, VH> {

    public abstract VH createViewHolder(View itemView);

    @Override
    public abstract void bind(StickyHeaderViewAdapter adapter, VH holder, int pos, T entity);

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Looks up the view by id inside this holder's item view only.
         */
        protected <T extends View> T findViewById(@IdRes int id) {
            return itemView.findViewById(id);
        }
    }

}
