/*
 * Chooses a text view's color from theme helpers, an optional custom color and whether the view
 * acts as a clickable action view. The XML constructors read styled attributes first. Every
 * constructor and state setter ends in updateTextColor, so the color is worked out again whenever
 * one of its inputs changes.
 */
package com.eldedex.applock.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.eldedex.applock.R;

import unnamed.DimensionUtils;
import unnamed.ThemeColors;

public class TintAwareTextView extends AppCompatTextView {

	public boolean useBackgroundAsSource = false;
	public boolean actionView;
	public boolean hasActionViewValue = false;
	/**
	 * A value of 0 means no custom color, so fully transparent black cannot be picked as one.
	 */
	public int customColor = 0;


	public TintAwareTextView(@NonNull Context context) {
		super(context);

		updateTextColor();
	}

	public TintAwareTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);

		DimensionUtils.withStyledAttributes(context, attrs, R.styleable.TintAwareTextView, array -> {
			useBackgroundAsSource = array.getBoolean(R.styleable.TintAwareTextView_useBackgroundAsSource, false);
			customColor = array.getColor(R.styleable.TintAwareTextView_customColor, 0);
			actionView = array.getBoolean(R.styleable.TintAwareTextView_isActionView, actionView);
			// Records whether XML set isActionView explicitly; when it did, setClickable no longer
			// overrides it.
			hasActionViewValue = array.hasValue(R.styleable.TintAwareTextView_isActionView);
		});

		updateTextColor();
	}

	public TintAwareTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		DimensionUtils.withStyledAttributes(context, attrs, R.styleable.TintAwareTextView, array -> {
			useBackgroundAsSource = array.getBoolean(R.styleable.TintAwareTextView_useBackgroundAsSource, false);
			customColor = array.getColor(R.styleable.TintAwareTextView_customColor, 0);
			actionView = array.getBoolean(R.styleable.TintAwareTextView_isActionView, actionView);
			hasActionViewValue = array.hasValue(R.styleable.TintAwareTextView_isActionView);
		});

		updateTextColor();
	}

	@Override
	public void setClickable(boolean clickable) {
		super.setClickable(clickable);

		// Without an explicit XML value, action-view status follows clickability.
		if (!hasActionViewValue)
			actionView = clickable;
		updateTextColor();
	}

	public void setCustomColor(int customColor) {
		this.customColor = customColor;
		updateTextColor();
	}

	@Override
	public void setOnClickListener(@Nullable OnClickListener l) {
		super.setOnClickListener(l);

		// Clearing the listener also makes the view unclickable. Through setClickable this can
		// drop action-view status and recolor the text.
		if (l == null)
			setClickable(false);
	}

	private void updateTextColor() {
		int textColor;

		// Action views, and contexts where useBackgroundTextColor is false, use the custom or
		// default text color, inverted to its contrast color when useBackgroundAsSource is set.
		// All other views take the contrast of their background color.
		if (actionView || !ThemeColors.useBackgroundTextColor(getContext())) {
			textColor = customColor != 0 ? customColor : ThemeColors.getDefaultTextColor(this);

			if (useBackgroundAsSource)
				textColor = ThemeColors.getContrastColor(textColor);
		}
		else
			textColor = ThemeColors.getContrastColor(ThemeColors.getBackgroundColor(this));
		setTextColor(textColor);
	}

	public void refreshColor() {
		updateTextColor();
	}
}
