package suggestionitems;

import com.eldedex.applock.R;

import tellh.com.stickyheaderview_rv.adapter.DataBean;
import tellh.com.stickyheaderview_rv.adapter.StickyHeaderViewAdapter;

/**
 * The security score card of the suggestions screen: the score reached (count, 0 to 1) and how many
 * suggestions are left (total). The score before the last change is kept, so the card can animate
 * from it to the new one.
 */
public class SuggestionItem extends DataBean {
    private float count;
    private float previousCount;
    private int total;

    public SuggestionItem(float count, int total) {
        this.count = count;
        this.total = total;
    }

    /** The score, from 0 to 1. */
    public float getCount() {
        return count;
    }

    /** Sets the score (kept within 0 to 1); the old one becomes the previous score. */
    public void setCount(float count) {
        this.previousCount = this.count;
        this.count = Math.max(0f, Math.min(1f, count));
    }

    /** The score before the last setCount (0 before any change). */
    public float getPreviousCount() {
        return previousCount;
    }

    /** The number of suggestions left. */
    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = Math.max(0, total);
    }

    @Override
    public int getItemLayoutId(StickyHeaderViewAdapter adapter) {
        return R.layout.row_suggestions_score;
    }
}
