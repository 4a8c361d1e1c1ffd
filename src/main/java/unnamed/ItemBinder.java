package unnamed;

import android.view.View;

import com.eldedex.applock.R;
import com.eldedex.applock.adapters.settings.viewholder.SettingsDataViewHolder;

import tellh.com.stickyheaderview_rv.adapter.StickyHeaderViewAdapter;
import tellh.com.stickyheaderview_rv.adapter.ViewBinder;

/**
 * Draws the settings list's rows.
 */
public class ItemBinder extends ViewBinder<SettingsItem, SettingsDataViewHolder> {
    @Override
    public int getItemLayoutId(StickyHeaderViewAdapter adapter) {
        return R.layout.settings_item_row;
    }

    @Override
    public SettingsDataViewHolder createViewHolder(View itemView) {
        return new SettingsDataViewHolder(itemView);
    }

    @Override
    public void bind(StickyHeaderViewAdapter adapter, SettingsDataViewHolder holder, int pos, SettingsItem entity) {
        holder.bind(entity);
    }
}
