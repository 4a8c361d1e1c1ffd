package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

/**
 * Pixel conversions, styled-attribute reading and layout-param edits for views.
 */
public final class DimensionUtils {

    private DimensionUtils() {
    }

    /** Density-independent pixels to whole pixels, rounded to the nearest pixel. */
    public static int dpToPx(@NonNull Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    /** Scale-independent pixels (following the user's font scale) to whole pixels. */
    public static int spToPx(@NonNull Context context, float sp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * Obtains the styled attributes for {@code styleable}, hands them to {@code reader} and
     * recycles them afterwards, also when the reader throws. The reader must not keep the array.
     */
    public static void withStyledAttributes(@NonNull Context context, @Nullable AttributeSet attrs,
                                            @NonNull int[] styleable,
                                            @NonNull CommonUtils.Callback<TypedArray> reader) {
        TypedArray array = context.obtainStyledAttributes(attrs, styleable);
        try {
            reader.call(array);
        } finally {
            array.recycle();
        }
    }

    /**
     * Runs {@code action} once the view has been laid out: at once if it already is and no new
     * layout is pending, otherwise after its next layout pass.
     */
    public static void doOnLayout(@NonNull View view, @NonNull Runnable action) {
        if (ViewCompat.isLaidOut(view) && !view.isLayoutRequested()) {
            action.run();
            return;
        }
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                v.removeOnLayoutChangeListener(this);
                action.run();
            }
        });
    }

    public static void setHeight(@NonNull View view, int height) {
        ViewGroup.LayoutParams params = layoutParamsOf(view);
        params.height = height;
        view.setLayoutParams(params);
    }

    public static void setTopMargin(@NonNull View view, int margin) {
        ViewGroup.MarginLayoutParams params = marginParamsOf(view);
        if (params == null) return;
        params.topMargin = margin;
        view.setLayoutParams(params);
    }

    public static void setBottomMargin(@NonNull View view, int margin) {
        ViewGroup.MarginLayoutParams params = marginParamsOf(view);
        if (params == null) return;
        params.bottomMargin = margin;
        view.setLayoutParams(params);
    }

    public static void setLeftMargin(@NonNull View view, int margin) {
        ViewGroup.MarginLayoutParams params = marginParamsOf(view);
        if (params == null) return;
        params.leftMargin = margin;
        view.setLayoutParams(params);
    }

    public static void setRightMargin(@NonNull View view, int margin) {
        ViewGroup.MarginLayoutParams params = marginParamsOf(view);
        if (params == null) return;
        params.rightMargin = margin;
        view.setLayoutParams(params);
    }

    /** Schedules a redraw of the view; must be called on the UI thread. */
    public static void invalidateView(@NonNull View view) {
        view.invalidate();
    }

    /** The view's layout params, or new wrap-content margin params when it has none yet. */
    private static ViewGroup.LayoutParams layoutParamsOf(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return params;
    }

    /**
     * Margin params of the view, new ones if it has no params yet, or null when its parent uses
     * params without margins (those cannot be replaced without breaking the parent).
     */
    @Nullable
    private static ViewGroup.MarginLayoutParams marginParamsOf(View view) {
        ViewGroup.LayoutParams params = layoutParamsOf(view);
        return params instanceof ViewGroup.MarginLayoutParams ? (ViewGroup.MarginLayoutParams) params : null;
    }
}
