/*
 * Extends Lottie's animation view so animations can come from a composition provider held by the
 * application object, and so the height can follow the animation's aspect ratio. setAnimation with
 * a resource id first asks that provider through loadComposition and applies the result with
 * setComposition. It falls back to the normal resource load in the layout editor or when the
 * lookup gives null. Every constructor switches to hardware rendering.
 */
package com.eldedex.applock.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.eldedex.applock.AppClass;
import com.eldedex.applock.R;

import unnamed.CommonUtils;
import unnamed.DimensionUtils;
import unnamed.OptionalValue;
import com.airbnb.lottie.RenderMode;
import com.airbnb.lottie.LottieComposition;

public class PreloadLottieAnimationView extends LottieAnimationView {
    private final Rect bounds = new Rect();
    private int compositionWidth = 0;
    private int compositionHeight = 0;
    /**
     * From the calculateHeightByAspectRatio attribute, default true; the one-argument constructor
     * leaves it true.
     */
    private boolean calculateHeightByAspectRatio = true;

    public PreloadLottieAnimationView(Context context) {
        super(context);
        setRenderMode(RenderMode.HARDWARE);
    }

    public PreloadLottieAnimationView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        withStyledAttributes(context, attrs, R.styleable.PreloadLottieAnimationView, styled -> {
            calculateHeightByAspectRatio = styled.getBoolean(R.styleable.PreloadLottieAnimationView_calculateHeightByAspectRatio, true);
        });
        setRenderMode(RenderMode.HARDWARE);
    }

    public PreloadLottieAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        DimensionUtils.withStyledAttributes(context, attrs, R.styleable.PreloadLottieAnimationView, styled -> {
            calculateHeightByAspectRatio = styled.getBoolean(R.styleable.PreloadLottieAnimationView_calculateHeightByAspectRatio, true);
        });
        setRenderMode(RenderMode.HARDWARE);
    }

    /**
     * Obtain a {@link TypedArray} and offer it in a safe consumer
     *
     * @param context a non-null context
     * @param attrs   reference to {@link android.util.AttributeSet}
     * @param res     reference to resulting attributes we wants to fetch
     * @param use     the consumer who will use the obtained array
     */
    public static void withStyledAttributes(@NonNull Context context, @Nullable AttributeSet attrs,
                                            int[] res, @NonNull CommonUtils.Callback<TypedArray> use) {
        // recycle runs right after the callback returns, so the consumer must not keep the
        // TypedArray.
        TypedArray styled = context.obtainStyledAttributes(attrs, res);
        use.call(styled);
        styled.recycle();
    }

    /**
     * Returns null in the layout editor. Otherwise it asks the application, cast to AppClass, for
     * its composition provider and then for the resource's composition; a null anywhere in that
     * chain ends as null, which setAnimation treats as a cue to load normally.
     */
    private LottieComposition loadComposition(int animationRes) {
        if (isInEditMode()) return null;

        return OptionalValue.ofNullable((AppClass) getContext().getApplicationContext())
                .map(AppClass::getCompositionProvider)
                .map(cp -> cp.getComposition(animationRes))
                .orElse(null);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        bounds.set(left, top, right, bottom);
        int w = bounds.width();
        int h = bounds.height();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!calculateHeightByAspectRatio) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // Without a composition there are no bounds for the ratio, and without layout params the
        // match_parent and wrap_content check cannot be made.
        if (getComposition() == null || getLayoutParams() == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // SIZE HACK
        // limited to layouts with width of match_parent and height of wrap_content
        // assumes that the height should be set to the rendered animation's height
        boolean fitWidthHeightRatio = getComposition() != null && getLayoutParams().width == ViewGroup.LayoutParams.MATCH_PARENT && getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT;
        if (fitWidthHeightRatio) {
            Rect bounds = getComposition().getBounds();
            // A zero-width composition would divide by zero, so normal measurement is used
            // instead.
            if (bounds.width() == 0) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                return;
            }
            int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
            // Example: composition bounds 400x300, width spec size 1080, padding 16 top and 16
            // bottom give 1080 × 0.75 = 810, plus 32, so an exact height of 842.
            int measuredHeight = (int) (measuredWidth * ((float) bounds.height() / (float) bounds.width()))
                    + getPaddingTop() + getPaddingBottom();
            int measureSpecHeight = MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY);
            super.onMeasure(widthMeasureSpec, measureSpecHeight);
            return;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setAnimation(int animationRes) {
        if (isInEditMode()) {
            super.setAnimation(animationRes);
            return;
        }

        // Only a null result falls back to the resource load; a returned composition is applied
        // directly.
        LottieComposition composition = loadComposition(animationRes);
        if (composition == null) {
            super.setAnimation(animationRes);
            return;
        }

        setComposition(composition);
    }

    @Override
    public void setComposition(@NonNull LottieComposition composition) {
        super.setComposition(composition);
        // Records the composition's size on each set, whether it came from the provider or from
        // the default loading path.
        compositionWidth = composition.getBounds().width();
        compositionHeight = composition.getBounds().height();
    }
}
