/*
 * A five-star rating bar built on BaseRatingBar, with empty and filled star drawables tinted in
 * the theme's primary color. The two shorter constructors pass to the three-argument one, so the
 * drawable and star setup runs whichever constructor is used.
 */
package com.eldedex.applock.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.eldedex.applock.R;
import com.willy.ratingbar.BaseRatingBar;

import java.util.Objects;

import unnamed.DrawableLoader;
import unnamed.DrawableTint;
import unnamed.ThemeColors;

public class RatingBar extends BaseRatingBar {
    public RatingBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        final int tintColor = ThemeColors.getPrimaryColor(this);

        {
            // requireNonNull makes a failed load throw during construction instead of passing null
            // on to the rating bar.
            final Drawable emptyDrawable = Objects.requireNonNull(DrawableLoader.load(getContext(), R.drawable.ic_star_icon));
            final Drawable tintWrappedEmpty = DrawableTint.wrap(emptyDrawable);

            final Drawable filledDrawable = Objects.requireNonNull(DrawableLoader.load(getContext(), R.drawable.ic_star_icon_filled));
            final Drawable tintWrappedFilled = DrawableTint.wrap(filledDrawable);

            // Both stars get the same tint, so empty and filled stars differ only by their shapes.
            DrawableTint.setTint(tintWrappedEmpty, tintColor);
            DrawableTint.setTint(tintWrappedFilled, tintColor);

            setEmptyDrawable(tintWrappedEmpty);
            setFilledDrawable(tintWrappedFilled);
        }

        // Half-star steps over five stars allow eleven ratings (0.0, 0.5, … up to 5.0), and the
        // bar starts empty.
        setStepSize(0.5f);
        setNumStars(5);
        setRating(0.0f);
    }

    public RatingBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RatingBar(Context context) {
        this(context, null, 0);
    }
}
