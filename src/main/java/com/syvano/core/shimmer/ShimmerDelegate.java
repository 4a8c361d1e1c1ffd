package com.syvano.core.shimmer;

import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.romainpiel.shimmer.ShimmerViewHelper;

/**
 * The shimmer library's {@link ShimmerViewHelper} for views outside the library's package: it opens
 * the size-change hook, which the library keeps for its own views.
 */
public class ShimmerDelegate extends ShimmerViewHelper {
    public ShimmerDelegate(View view, Paint paint, AttributeSet attributeSet) {
        super(view, paint, attributeSet);
    }

    @Override
    public void onSizeChanged() {
        super.onSizeChanged();
    }
}
