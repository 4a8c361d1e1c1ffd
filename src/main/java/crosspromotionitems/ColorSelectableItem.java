package crosspromotionitems;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.eldedex.applock.R;

import tellh.com.stickyheaderview_rv.adapter.DataBean;
import tellh.com.stickyheaderview_rv.adapter.StickyHeaderViewAdapter;

/**
 * A suggestion card: an app to install or a feature to turn on (package "intruder.selfie"), drawn
 * in its own colour, with what doing it adds to the security score (percent, 0 hides the chip)
 * and the campaign its store link is counted under.
 */
public class ColorSelectableItem extends DataBean {
    @NonNull
    private final String packageName;
    private final float percent;
    @ColorInt
    private int color;
    @NonNull
    private final CharSequence title;
    @NonNull
    private final CharSequence description;
    @NonNull
    private final CharSequence ctaText;
    @NonNull
    private final String campaignId;

    public ColorSelectableItem(@NonNull String packageName, float percent, @ColorInt int color,
                               @NonNull CharSequence title, @NonNull CharSequence description,
                               @NonNull CharSequence ctaText, @NonNull String campaignId) {
        this.packageName = packageName;
        this.percent = percent;
        this.color = color;
        this.title = title;
        this.description = description;
        this.ctaText = ctaText;
        this.campaignId = campaignId;
    }

    @NonNull
    public String packageName() {
        return packageName;
    }

    /** What the suggestion adds to the security score (0 to 1). */
    public float percent() {
        return percent;
    }

    @ColorInt
    public int color() {
        return color;
    }

    @NonNull
    public CharSequence title() {
        return title;
    }

    @NonNull
    public CharSequence description() {
        return description;
    }

    @NonNull
    public CharSequence ctaText() {
        return ctaText;
    }

    @NonNull
    public String campaignId() {
        return campaignId;
    }

    @Override
    public int getItemLayoutId(StickyHeaderViewAdapter adapter) {
        return R.layout.row_cross_promotion;
    }

    /** Draws the card in another colour (the customize tab's card follows the theme colour). */
    public void setColor(@ColorInt int color) {
        this.color = color;
    }
}
