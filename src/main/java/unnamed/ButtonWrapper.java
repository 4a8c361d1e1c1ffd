package unnamed;

import android.content.res.ColorStateList;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * A pill-shaped button, either a card (RoundedCardView) or a plain drawn frame
 * (FallbackRoundedView), styled through one set of calls.
 */
public interface ButtonWrapper {

    /** The view itself. */
    View asView();

    void setCardBackgroundColor(int color);

    void setRippleColor(@Nullable ColorStateList color);

    void setStrokeColor(int color);

    void setStrokeWidth(int width);


    /** The view's own click listener (every implementation is a View). */
    void setOnClickListener(@Nullable View.OnClickListener listener);
}
