package customizeitems;

import androidx.annotation.NonNull;

import com.eldedex.applock.R;

import java.util.List;

import tellh.com.stickyheaderview_rv.adapter.DataBean;
import tellh.com.stickyheaderview_rv.adapter.StickyHeaderViewAdapter;

/**
 * The colour options row of the customize tab: the colour swatches, AMOLED black and the theme
 * mode. The theme modes come as two parallel lists: the names shown and the theme names stored.
 */
public class ColorOptionsItem extends DataBean {

    /** Told when the user picked another colour, so views outside the row can follow it. */
    public interface ColorUpdater {
        void update(@NonNull ColorOptionsItem item);
    }

    private final List<String> modeNames;
    private final List<String> themeNames;
    private final ColorUpdater colorUpdater;

    public ColorOptionsItem(@NonNull List<String> modeNames, @NonNull List<String> themeNames,
                            @NonNull ColorUpdater colorUpdater) {
        this.modeNames = modeNames;
        this.themeNames = themeNames;
        this.colorUpdater = colorUpdater;
    }

    /** The theme modes as shown to the user. */
    @NonNull
    public List<String> getModeNames() {
        return modeNames;
    }

    /** The stored theme names, in the order of getModeNames(). */
    @NonNull
    public List<String> getThemeNames() {
        return themeNames;
    }

    @NonNull
    public ColorUpdater getColorUpdater() {
        return colorUpdater;
    }

    @Override
    public int getItemLayoutId(StickyHeaderViewAdapter adapter) {
        return R.layout.item_theme_mode_box;
    }
}
