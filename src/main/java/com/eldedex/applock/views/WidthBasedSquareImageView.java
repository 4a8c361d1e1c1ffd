/*
 * Image view that measures its height under the same constraints as its width.
 */
package com.eldedex.applock.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

public class WidthBasedSquareImageView extends AppCompatImageView {
	public WidthBasedSquareImageView(@NonNull Context context) {
		super(context);
	}

	public WidthBasedSquareImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public WidthBasedSquareImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Passing the width spec as the height spec makes the height follow the width, so an exact
		// width gives a square view.
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}
}
