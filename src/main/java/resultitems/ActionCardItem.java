package resultitems;

import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.eldedex.applock.R;

import tellh.com.stickyheaderview_rv.adapter.DataBean;
import tellh.com.stickyheaderview_rv.adapter.StickyHeaderViewAdapter;

/**
 * A card of a result screen that offers the next action: a text, a button and an icon. When the
 * card has an event name, showing it is reported under that name with the screen as its place.
 */
public class ActionCardItem extends DataBean {
    private final CharSequence description;
    private final CharSequence buttonText;
    @NonNull
    private final String packageName;
    @NonNull
    private final String place;
    @ColorInt
    private final int buttonColor;
    @DrawableRes
    private final int iconRes;
    @ColorInt
    private final int circleColor;
    @Nullable
    private final View.OnClickListener clickListener;

    /**
     * @param packageName the analytics event of the card's view ("" for none)
     * @param circleColor colour of the circle behind the icon; 0 draws the icon in the button
     *                    colour without a circle
     */
    public ActionCardItem(CharSequence description, CharSequence buttonText, @Nullable String packageName,
                          @Nullable String place, @ColorInt int buttonColor, @DrawableRes int iconRes,
                          @ColorInt int circleColor, @Nullable View.OnClickListener clickListener) {
        this.description = description;
        this.buttonText = buttonText;
        this.packageName = packageName != null ? packageName : "";
        this.place = place != null ? place : "";
        this.buttonColor = buttonColor;
        this.iconRes = iconRes;
        this.circleColor = circleColor;
        this.clickListener = clickListener;
    }

    public CharSequence getDescription() {
        return description;
    }

    public CharSequence getButtonText() {
        return buttonText;
    }

    @NonNull
    public String getPackageName() {
        return packageName;
    }

    @NonNull
    public String getPlace() {
        return place;
    }

    @ColorInt
    public int getButtonColor() {
        return buttonColor;
    }

    @DrawableRes
    public int getIconRes() {
        return iconRes;
    }

    @ColorInt
    public int getCircleColor() {
        return circleColor;
    }

    @Nullable
    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    @Override
    public int getItemLayoutId(StickyHeaderViewAdapter adapter) {
        return R.layout.row_result_action_card;
    }
}
