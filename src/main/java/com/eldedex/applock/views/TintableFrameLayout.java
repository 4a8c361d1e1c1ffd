/*
 * Keeps a FrameLayout's background tinted with the color read from its backgroundTint attribute.
 * Each constructor reads the attribute and applies it. setBackground applies it again, so any
 * replacement background gets the same filter.
 */
package com.eldedex.applock.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.eldedex.applock.R;

import unnamed.DimensionUtils;
import unnamed.CommonUtils;

public class TintableFrameLayout extends FrameLayout {

	/**
	 * A value of 0 means no tint, and the color filter is cleared instead of set.
	 */
	public int backgroundTint = 0;

	public TintableFrameLayout(@NonNull Context context) {
		super(context);
		readAttributes(context, null);
	}

	public TintableFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		readAttributes(context, attrs);
	}

	public TintableFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		readAttributes(context, attrs);
	}

	@TargetApi(21)
	public TintableFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		readAttributes(context, attrs);
	}

	@Override
	public void setBackground(Drawable drawable) {
		super.setBackground(drawable);
		// This runs after super, so the filter lands on the newly set drawable.
		applyBackgroundTint();
	}

	public final void applyBackgroundTint() {
		if (backgroundTint != 0)
			CommonUtils.ifNotNull(getBackground(), drawable -> drawable.setColorFilter(new PorterDuffColorFilter(backgroundTint, PorterDuff.Mode.SRC_ATOP)));
		else
			CommonUtils.ifNotNull(getBackground(), Drawable::clearColorFilter);
	}

	public final void readAttributes(@NonNull Context context, @Nullable AttributeSet attrs) {
		DimensionUtils.withStyledAttributes(context, attrs, R.styleable.TintableFrameLayout, array -> {
			backgroundTint = array.getColor(R.styleable.TintableFrameLayout_backgroundTint, 0);
		});
		// The tint is applied here too, so a background that is already present when the attribute
		// is read picks it up.
		applyBackgroundTint();
	}
}
