/*
 * Draws a round check box as a FrameLayout with two full-size children: strokeView, an oval
 * outline, and checkView on top of it, a filled oval holding a tick image. The checked state is
 * shown through one progress value from 0 to 1. setProgress turns that value into alphas, either
 * cross-fading the two children or fading the whole view when animateSelf is set. Each constructor
 * reads the styling attributes into final fields, sets the initial checked flag, builds the
 * children in initViews and then registers this object as animator's update listener. setChecked
 * drives progress: the first real change jumps straight to its end value, and later changes run
 * animator between 0 and 1.
 */
package com.eldedex.applock.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Checkable;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.eldedex.applock.R;

import unnamed.DimensionUtils;
import unnamed.ThemeColors;
import androidx.core.widget.ImageViewCompat;

public class TintAwareRoundedCheckBox extends FrameLayout implements Checkable, ValueAnimator.AnimatorUpdateListener {

    /**
     * Feeds progress values to setProgress through onAnimationUpdate; initViews replaces this
     * duration with animDuration.
     */
    public final ValueAnimator animator = ValueAnimator.ofFloat(0, 1).setDuration(200);
    public boolean animateSelf;

    public final ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(this, "alpha", 1, 0).setDuration(200);

    public interface OnCheckedChangeListener {

    }

    /**
     * While true, the next change made by setChecked is applied at once instead of animated.
     * initViews sets it, and that first change clears it.
     */
    public boolean pendingInitialUpdate = true;
    public boolean checked;
    public View strokeView;
    /**
     * These final values are read once from attributes. initViews bakes them into the child
     * drawables, padding and animator, so changing them later has no effect.
     */
    public final int strokeWidth;
    public final int strokeColor;
    public final int tickColor;
    public final int backgroundColor;
    public final int tickPadding;
    public final int animDuration;
    public AppCompatImageView checkView;

    public TintAwareRoundedCheckBox(Context context) {
        super(context);
        final TypedArray a = context
                .obtainStyledAttributes(null, R.styleable.TintAwareRoundedCheckBox);
        TypedValue themeStrokeColor = new TypedValue();
        strokeWidth = a.getDimensionPixelSize(R.styleable.TintAwareRoundedCheckBox_strokeWidth,
                                              DimensionUtils.dpToPx(context, 2));
        // Fallback order: the strokeColor attribute, then the theme attribute
        // themedSecurityTabItemCheckStrokeColor if it resolves, then the literal constant.
        strokeColor = a
                .getColor(R.styleable.TintAwareRoundedCheckBox_strokeColor,
                          context.getTheme()
                                  .resolveAttribute(R.attr.themedSecurityTabItemCheckStrokeColor,
                                                    themeStrokeColor,
                                                    true) ? themeStrokeColor.data : 0xFFACACAC);
        // The default tick color is the contrast color of the same base color the default fill
        // uses below, so the tick stands out on the filled circle.
        tickColor = a.getColor(R.styleable.TintAwareRoundedCheckBox_checkedTickColor,
                               ThemeColors.getContrastColor(isInEditMode() ? ThemeColors
                                       .getEditModeColors(this)[0] : ThemeColors.getBackgroundColor()));
        backgroundColor = a.getColor(R.styleable.TintAwareRoundedCheckBox_checkedBackgroundColor,
                                     isInEditMode() ? ThemeColors.getEditModeColors(this)[0] : ThemeColors
                                             .getBackgroundColor());
        animDuration = a.getInt(R.styleable.TintAwareRoundedCheckBox_checkAnimDuration, 200);
        tickPadding = a.getDimensionPixelSize(R.styleable.TintAwareRoundedCheckBox_tickPadding, 0);
        animateSelf = a.getBoolean(R.styleable.TintAwareRoundedCheckBox_animateSelf, false);
        // Recycled before initViews; every value it needs is already in a field.
        a.recycle();
        // Without attributes, the box starts unchecked.
        this.checked = false;
        initViews();
        animator.addUpdateListener(this);
    }

    /**
     * Example with animateSelf false and value 0.25: checkView gets alpha 0.25 and strokeView
     * 0.75, so the two always add up to 1. With animateSelf true, the whole view takes alpha 0.25
     * and the children are not touched.
     */
    public final void setProgress(float value) {
        if (animateSelf) {
            setAlpha(value);
        } else {
            checkView.setAlpha(value);
            strokeView.setAlpha(1 - value);
        }
    }

    /**
     * The guard returns if either child already exists, since a second pass would add duplicate
     * children. strokeView is added before checkView so the filled circle draws over the outline.
     * This must run after the final fields are set, because the drawables, the padding and the
     * animator duration all read them. It shows the current checked state without animation and
     * then re-arms pendingInitialUpdate.
     */
    public final void initViews() {
        if (checkView != null || strokeView != null) {
            return;
        }
        checkView = new AppCompatImageView(getContext());
        strokeView = new View(getContext());
        checkView.setPadding(tickPadding, tickPadding, tickPadding, tickPadding);
        GradientDrawable defaultDrawable = new GradientDrawable();
        defaultDrawable.setShape(GradientDrawable.OVAL);
        defaultDrawable.setStroke(strokeWidth, strokeColor);
        GradientDrawable selectedDrawable = new GradientDrawable();
        selectedDrawable.setShape(GradientDrawable.OVAL);
        selectedDrawable.setColor(backgroundColor);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                                               LayoutParams.MATCH_PARENT);
        strokeView.setBackground(defaultDrawable);
        checkView.setBackground(selectedDrawable);
        checkView.setImageResource(R.drawable.ic_check);
        ImageViewCompat.setImageTintList(checkView, ColorStateList.valueOf(tickColor));
        animator.setDuration(animDuration);
        addView(strokeView, params);
        addView(checkView, params);
        setProgress(checked ? 1 : 0);
        pendingInitialUpdate = true;
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The cast holds because animator was built with ofFloat.
        setProgress((float) animation.getAnimatedValue());
    }

    private final AnimatorListenerAdapter invalidateOnStartListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationStart(Animator animation) {
            super.onAnimationStart(animation);
            DimensionUtils.invalidateView(TintAwareRoundedCheckBox.this);
        }
    };

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the removal in onDetachedFromWindow, so the invalidating listener is
        // registered on alphaAnimator only while the view is attached.
        alphaAnimator.addListener(invalidateOnStartListener);
    }

    @Override
    public void onDetachedFromWindow() {
        alphaAnimator.removeListener(invalidateOnStartListener);
        super.onDetachedFromWindow();
    }

    /**
     * An equal value returns at once and leaves pendingInitialUpdate as it was. Example: inflated
     * unchecked, the first setChecked(true) jumps to progress 1. A later setChecked(false) cancels
     * any running animation and animates from 1 to 0 over animDuration. Each new run starts from
     * its endpoint, not from where a cancelled run stopped.
     */
    @Override
    public void setChecked(boolean checked) {
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        if (pendingInitialUpdate) {
            setProgress(checked ? 1 : 0);
            pendingInitialUpdate = false;
        } else {
            if (animator.isRunning()) {
                animator.cancel();
            }
            // Checking runs the progress from 0 to 1, and unchecking runs it from 1 to 0.
            animator.setFloatValues(checked ? new float[]{0, 1} : new float[]{1, 0});
            animator.start();
        }
    }

    public void setOnCheckedChangeListener(TintAwareRoundedCheckBox.OnCheckedChangeListener listener) {
        // no-op
    }

    public TintAwareRoundedCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        final TypedArray a = context
                .obtainStyledAttributes(attrs, R.styleable.TintAwareRoundedCheckBox);
        TypedValue themeStrokeColor = new TypedValue();
        strokeWidth = a.getDimensionPixelSize(R.styleable.TintAwareRoundedCheckBox_strokeWidth,
                                              DimensionUtils.dpToPx(context, 2));
        strokeColor = a
                .getColor(R.styleable.TintAwareRoundedCheckBox_strokeColor,
                          context.getTheme()
                                  .resolveAttribute(R.attr.themedSecurityTabItemCheckStrokeColor,
                                                    themeStrokeColor,
                                                    true) ? themeStrokeColor.data : 0xFFACACAC);
        tickColor = a.getColor(R.styleable.TintAwareRoundedCheckBox_checkedTickColor,
                               ThemeColors.getContrastColor(isInEditMode() ? ThemeColors
                                       .getEditModeColors(this)[0] : ThemeColors.getBackgroundColor()));
        backgroundColor = a.getColor(R.styleable.TintAwareRoundedCheckBox_checkedBackgroundColor,
                                     isInEditMode() ? ThemeColors.getEditModeColors(this)[0] : ThemeColors
                                             .getBackgroundColor());
        animDuration = a.getInt(R.styleable.TintAwareRoundedCheckBox_checkAnimDuration, 200);
        tickPadding = a.getDimensionPixelSize(R.styleable.TintAwareRoundedCheckBox_tickPadding, 0);
        animateSelf = a.getBoolean(R.styleable.TintAwareRoundedCheckBox_animateSelf, false);
        a.recycle();
        // Reads the standard android:checked attribute, so a layout can set the initial state;
        // initViews then shows it without animation.
        this.checked = attrs
                .getAttributeBooleanValue("http://schemas.android.com/apk/res/android", "checked", false);
        initViews();
        animator.addUpdateListener(this);
    }

    public TintAwareRoundedCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final TypedArray a = context
                .obtainStyledAttributes(attrs, R.styleable.TintAwareRoundedCheckBox);
        TypedValue themeStrokeColor = new TypedValue();
        strokeWidth = a.getDimensionPixelSize(R.styleable.TintAwareRoundedCheckBox_strokeWidth,
                                              DimensionUtils.dpToPx(context, 2));
        strokeColor = a
                .getColor(R.styleable.TintAwareRoundedCheckBox_strokeColor,
                          context.getTheme()
                                  .resolveAttribute(R.attr.themedSecurityTabItemCheckStrokeColor,
                                                    themeStrokeColor,
                                                    true) ? themeStrokeColor.data : 0xFFACACAC);
        tickColor = a.getColor(R.styleable.TintAwareRoundedCheckBox_checkedTickColor,
                               ThemeColors.getContrastColor(isInEditMode() ? ThemeColors
                                       .getEditModeColors(this)[0] : ThemeColors.getBackgroundColor()));
        backgroundColor = a.getColor(R.styleable.TintAwareRoundedCheckBox_checkedBackgroundColor,
                                     isInEditMode() ? ThemeColors.getEditModeColors(this)[0] : ThemeColors
                                             .getBackgroundColor());
        animDuration = a.getInt(R.styleable.TintAwareRoundedCheckBox_checkAnimDuration, 200);
        tickPadding = a.getDimensionPixelSize(R.styleable.TintAwareRoundedCheckBox_tickPadding, 0);
        animateSelf = a.getBoolean(R.styleable.TintAwareRoundedCheckBox_animateSelf, false);
        a.recycle();
        this.checked = attrs
                .getAttributeBooleanValue("http://schemas.android.com/apk/res/android", "checked", false);
        initViews();
        animator.addUpdateListener(this);
    }
}
