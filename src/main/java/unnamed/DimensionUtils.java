package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.AttrRes;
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

    /** Makes a view visible; null is ignored. */
    public static void show(@Nullable View view) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /** Removes a view from the layout (GONE); null is ignored. */
    public static void hide(@Nullable View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    /** Whether the view is not null and VISIBLE itself (its parents are not checked). */
    public static boolean isVisible(@Nullable View view) {
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    /** Sets the visibility of a view; null is ignored. */
    public static void setVisibility(@Nullable View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /**
     * A maximum width in pixels: {@code maxWidthDp} when it is positive, otherwise
     * {@code defaultDp}, at the display's density.
     */
    public static int resolveMaxWidth(int maxWidthDp, int defaultDp) {
        int dp = maxWidthDp > 0 ? maxWidthDp : defaultDp;
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                Resources.getSystem().getDisplayMetrics()));
    }

    /** A text view is shown while it has text and hidden while empty; other views are left. */
    public static void updateVisibility(@Nullable View view) {
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            DimensionUtils.setVisibility(view, text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
        }
    }

    /** Adds system UI visibility flags (e.g. SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) to the view. */
    @SuppressWarnings("deprecation")
    public static void addSystemUiFlags(@Nullable View view, int flags) {
        if (view != null) {
            view.setSystemUiVisibility(view.getSystemUiVisibility() | flags);
        }
    }

    /** Clears system UI visibility flags from the view. */
    @SuppressWarnings("deprecation")
    public static void clearSystemUiFlags(@Nullable View view, int flags) {
        if (view != null) {
            view.setSystemUiVisibility(view.getSystemUiVisibility() & ~flags);
        }
    }

    /** Tints the view's background with one colour. */
    public static void setBackgroundTint(@Nullable View view, int color) {
        DimensionUtils.setBackgroundTint(view, ColorStateList.valueOf(color));
    }

    /** Tints the view's background (ViewCompat, so AppCompat views are tinted too). */
    public static void setBackgroundTint(@Nullable View view, @Nullable ColorStateList tint) {
        if (view != null) {
            ViewCompat.setBackgroundTintList(view, tint);
        }
    }

    /** Sets fitsSystemWindows and asks for the insets again; a null view is skipped. */
    public static void setFitsSystemWindows(@Nullable View view, boolean fits) {
        if (view != null) {
            view.setFitsSystemWindows(fits);
            ViewCompat.requestApplyInsets(view);
        }
    }

    /** Replaces the view's top padding, keeping the other sides. */
    public static void setTopPadding(@Nullable View view, int top) {
        if (view == null) return;
        view.setPadding(view.getPaddingLeft(), top, view.getPaddingRight(), view.getPaddingBottom());
    }

    /** Replaces the view's bottom padding, keeping the other sides. */
    public static void setBottomPadding(@Nullable View view, int bottom) {
        if (view == null) return;
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), bottom);
    }

    /** Replaces the view's system UI visibility flags with the given ones. */
    @SuppressWarnings("deprecation")
    public static void setSystemUiVisibility(@NonNull View view, int flags) {
        view.setSystemUiVisibility(flags);
    }

    /**
     * Runs the action when the view is detached from its window; with once set, only on the
     * first detach, otherwise on every detach.
     */
    public static void runOnDetach(@NonNull View view, boolean once, @NonNull Runnable action) {
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (once) v.removeOnAttachStateChangeListener(this);
                action.run();
            }
        });
    }

    /** Draws the view in its own hardware layer, so animating it does not redraw its content. */
    public static void enableHardwareLayer(@Nullable View view) {
        if (view != null) {
            view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
    }

    /** Gives back the view's own drawing layer (see enableHardwareLayer) and stops its animation. */
    public static void release(@Nullable View view) {
        if (view != null) {
            view.clearAnimation();
            view.setLayerType(View.LAYER_TYPE_NONE, null);
        }
    }

    /** Receives a view once it has been laid out. */
    public interface LayoutCallback {
        void onLayout(@NonNull View view);
    }

    /** Calls back with the view once it is laid out (at once when it already is). */
    public static void doOnLayout(@NonNull View view, @NonNull LayoutCallback callback) {
        DimensionUtils.doOnLayout(view, () -> callback.onLayout(view));
    }

    /** Runs once before the view is next drawn; its answer is onPreDraw's (false skips that frame). */
    public interface PreDrawCallback {
        boolean onPreDraw(@NonNull View view);
    }

    /** Calls back once, right before the view is next drawn (its size is known then). */
    public static void runOnPreDraw(@NonNull View view, @NonNull PreDrawCallback callback) {
        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override public boolean onPreDraw() {
                view.getViewTreeObserver().removeOnPreDrawListener(this);
                return callback.onPreDraw(view);
            }
        });
    }

    // ---- Lock service overlay ---------------------------------------------------------

    /** Sets the view's width in pixels (or a LayoutParams constant such as MATCH_PARENT). */
    public static void setWidth(@NonNull View view, int width) {
        ViewGroup.LayoutParams params = layoutParamsOf(view);
        params.width = width;
        view.setLayoutParams(params);
    }

    /**
     * Undoes what an exit animation left on the view: visible again, fully opaque, not moved,
     * scaled or turned. Null is ignored.
     */
    public static void resetAppearance(@Nullable View view) {
        if (view == null) {
            return;
        }
        view.animate().cancel();
        view.setVisibility(View.VISIBLE);
        view.setAlpha(1f);
        view.setTranslationX(0f);
        view.setTranslationY(0f);
        view.setScaleX(1f);
        view.setScaleY(1f);
        view.setRotation(0f);
        view.setRotationX(0f);
        view.setRotationY(0f);
    }

    /** Calls back with the view and every view below it, parents before their children. */
    public static void forEachView(@Nullable View root, @NonNull CommonUtils.Callback<View> action) {
        if (root == null) {
            return;
        }
        action.call(root);
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                forEachView(group.getChildAt(i), action);
            }
        }
    }

    /**
     * Sets the button's checked state without telling its current listener, then gives it
     * {@code listener} (null leaves it without one).
     */
    public static void setCheckedSilently(@NonNull CompoundButton button, boolean checked,
                                          @Nullable CompoundButton.OnCheckedChangeListener listener) {
        button.setOnCheckedChangeListener(null);
        button.setChecked(checked);
        button.setOnCheckedChangeListener(listener);
    }

    /** Calls back with each parent of the view that is a view, nearest first (not the view itself). */
    public static void forEachParent(@Nullable View view, @NonNull CommonUtils.Callback<View> action) {
        if (view == null) {
            return;
        }
        ViewParent parent = view.getParent();
        while (parent instanceof View) {
            action.call((View) parent);
            parent = parent.getParent();
        }
    }

    /** Fades the view out and then hides it (GONE); a view already hidden stays as it is. */
    public static void hideAnimated(@Nullable View view) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        view.animate().cancel();
        view.animate().alpha(0f).setDuration(250L).withEndAction(() -> {
            view.setVisibility(View.GONE);
            view.setAlpha(1f);
        }).start();
    }

    /** Fades the view out over {@code durationMs}, then gives it {@code endVisibility} (GONE or INVISIBLE). */
    public static void animateOut(@Nullable View view, long durationMs, int endVisibility) {
        animateOut(view, durationMs, endVisibility, null);
    }

    /**
     * Fades the view out over {@code durationMs}, then gives it {@code endVisibility} (GONE or
     * INVISIBLE); the listener hears the fade. A null view only ends the listener's fade at once.
     */
    public static void animateOut(@Nullable View view, long durationMs, int endVisibility,
                                  @Nullable Animation.AnimationListener listener) {
        AlphaAnimation fade = new AlphaAnimation(1f, 0f);
        fade.setDuration(durationMs);
        fade.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (listener != null) listener.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (view != null) view.setVisibility(endVisibility);
                if (listener != null) listener.onAnimationEnd(animation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                if (listener != null) listener.onAnimationRepeat(animation);
            }
        });
        if (view == null) {
            if (listener != null) listener.onAnimationEnd(fade);
            return;
        }
        view.startAnimation(fade);
    }

    /** Makes the view visible and fades it in over {@code durationMs}; the listener hears the fade. */
    public static void animateIn(@Nullable View view, long durationMs,
                                 @Nullable Animation.AnimationListener listener) {
        AlphaAnimation fade = new AlphaAnimation(0f, 1f);
        fade.setDuration(durationMs);
        fade.setAnimationListener(listener);
        if (view == null) {
            if (listener != null) listener.onAnimationEnd(fade);
            return;
        }
        view.setVisibility(View.VISIBLE);
        view.startAnimation(fade);
    }

    /** Replaces the view's left padding, keeping the other sides. */
    public static void setLeftPadding(@Nullable View view, int left) {
        if (view == null) return;
        view.setPadding(left, view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
    }

    /** Dark status and navigation bar icons for a light window ({@code light}), light icons otherwise. */
    public static void setLightSystemBars(@Nullable View decorView, boolean light) {
        if (decorView == null || Build.VERSION.SDK_INT < 23) return;
        int flags = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR : 0);
        int current = decorView.getSystemUiVisibility();
        decorView.setSystemUiVisibility(light ? current | flags : current & ~flags);
    }

    /** The raw data of a theme attribute (a colour, a flag, ...), 0 when the theme does not set it. */
    public static int getAttributeData(@NonNull Context context, @AttrRes int attr) {
        TypedValue value = new TypedValue();
        return context.getTheme().resolveAttribute(attr, value, true) ? value.data : 0;
    }

    /** Margin at the start side (left in left-to-right layouts). */
    public static void setMarginStart(@NonNull View view, int margin) {
        ViewGroup.MarginLayoutParams params = marginParamsOf(view);
        if (params == null) return;
        params.setMarginStart(margin);
        view.setLayoutParams(params);
    }

    /** Margin at the end side (right in left-to-right layouts). */
    public static void setMarginEnd(@NonNull View view, int margin) {
        ViewGroup.MarginLayoutParams params = marginParamsOf(view);
        if (params == null) return;
        params.setMarginEnd(margin);
        view.setLayoutParams(params);
    }

    /** Runs the action now when the view is attached to a window, else once when it gets attached. */
    public static void runWhenAttached(@NonNull View view, @NonNull Runnable action) {
        if (ViewCompat.isAttachedToWindow(view)) {
            action.run();
            return;
        }
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                action.run();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Only the attach is waited for.
            }
        });
    }
}
