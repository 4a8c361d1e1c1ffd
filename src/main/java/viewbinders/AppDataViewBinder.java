package viewbinders;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;

import com.eldedex.applock.R;
import com.eldedex.applock.adapters.applist.engine2.viewholder.AppDataViewHolder;

import listitems.AppItem;
import tellh.com.stickyheaderview_rv.adapter.StickyHeaderViewAdapter;
import tellh.com.stickyheaderview_rv.adapter.ViewBinder;

/**
 * Draws the app rows of the app list; every row shares the two lock-state icons.
 */
public class AppDataViewBinder extends ViewBinder<AppItem, AppDataViewHolder> {
    @NonNull
    private final Drawable unlockedIcon;
    @NonNull
    private final Drawable lockedIcon;

    public AppDataViewBinder(@NonNull Drawable unlockedIcon, @NonNull Drawable lockedIcon) {
        this.unlockedIcon = unlockedIcon;
        this.lockedIcon = lockedIcon;
    }

    @Override
    public int getItemLayoutId(StickyHeaderViewAdapter adapter) {
        return R.layout.cell_main_app_list;
    }

    @Override
    public AppDataViewHolder createViewHolder(View itemView) {
        return new AppDataViewHolder(itemView, lockedIcon, unlockedIcon);
    }

    @Override
    public void bind(StickyHeaderViewAdapter adapter, AppDataViewHolder holder, int pos, AppItem entity) {
        holder.bind(entity);
    }
}
