/*
 * Measures as a square whose side is the smaller of the two sizes offered by the parent's measure
 * specs, so the image view never reaches beyond either bound.
 */
package com.eldedex.applock.customview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class SquareImageView extends AppCompatImageView {

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure runs first so the image view completes its own measuring, but its
        // measured size is then replaced by the square below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The spec sizes are used, not the size super measured, so a 300 wide by 200 high spec
        // gives 200 by 200 whatever the drawable's own size.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        if (widthSize < heightSize) {
            setMeasuredDimension(widthSize, widthSize);
        } else {
            setMeasuredDimension(heightSize, heightSize);
        }
    }
}
