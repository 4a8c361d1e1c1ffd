/*
 * Draws a horizontal, pill-shaped progress bar whose fill width follows a progress value from 0 to
 * 1 and whose fill color is blended between color stops. readAttributes loads and checks the stops
 * and colors, inflates two children, and creates their rounded drawables and the progress
 * animator. setProgress then sizes and colors the fill, and waits if the track has not been
 * measured yet. The ObjectAnimator drives the progress property through setProgress. The attach
 * and detach callbacks hook and unhook the drawables.
 */
package com.eldedex.applock.views;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.eldedex.applock.R;

import unnamed.Preconditions;
import unnamed.RoundedDrawable;
import unnamed.ThemeColors;
import unnamed.CommonUtils;

public class TintableHorizontalProgressView extends FrameLayout {
	
	/**
	 * progressView, the first inflated child, is the full-width track and carries
	 * backgroundDrawable. backgroundView, the second child, is the fill: setProgress changes its
	 * width, and it carries progressDrawable.
	 */
	public View 
		backgroundView,
		progressView;
	
	public final ArgbEvaluator colorEvaluator = new ArgbEvaluator();
	public RoundedDrawable
		backgroundDrawable,
		progressDrawable;
	public boolean cornersApplied = false;
	public boolean temporarilyDetached = false;
	public float progress = 0;
	/**
	 * progressColors and progressStops line up index by index, and readAttributes leaves the stops
	 * strictly ascending.
	 */
	public int[] progressColors;
	public float[] progressStops;
	public ValueAnimator animator;
	/**
	 * Holds progress requested before measurement; the deferred runnable in setProgress applies
	 * it.
	 */
	public float pendingProgress = 0;
	public ViewTreeObserver.OnGlobalLayoutListener layoutListener;
	
	public TintableHorizontalProgressView(Context context) {
		super(context);
		readAttributes(context, null);
	}
	
	public TintableHorizontalProgressView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		readAttributes(context, attrs);
	}
	
	public TintableHorizontalProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		readAttributes(context, attrs);
	}
	
	@TargetApi(21)
	public TintableHorizontalProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		readAttributes(context, attrs);
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		// Corners are set only once, on the first size change. Half the height rounds each end
		// fully, so a 24 px tall bar gets a 12 px radius. Later height changes keep that radius.
		if (!cornersApplied) {
			float radiusPx = h / 2f;
			float[] radii = new float[] {radiusPx, radiusPx, radiusPx, radiusPx, radiusPx, radiusPx, radiusPx,
					radiusPx};
			backgroundDrawable.setCornerRadii(radii);
			progressDrawable.setCornerRadii(radii);
			cornersApplied = true;
		}
	}
	
	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		
		// Stops the animator from writing progress into a detached view.
		animator.cancel();
		
		progressDrawable.setCallback(null);
		backgroundDrawable.setCallback(null);
	}
	
	@Override
	public void onStartTemporaryDetach() {
		temporarilyDetached = true;
		super.onStartTemporaryDetach();
	}
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		temporarilyDetached = false;
		// Each drawable's callback is the view that uses it as a background, matching
		// readAttributes.
		progressDrawable.setCallback(backgroundView);
		backgroundDrawable.setCallback(progressView);
	}
	
	public float getSegmentStart(float percent) {
		int fromIndex = findSegmentIndex(percent);
		
		if (isValidIndex(progressStops, fromIndex))
			return progressStops[fromIndex];
		else if (fromIndex == -1)
			return 0f;
		else
			return 1f;
	}
	
	public int getSegmentStartColor(float percent) {
		return getColorAt(getSegmentStart(percent));
	}

	/**
	 * Returns the last stop strictly below position, or -1 when there is none. With stops {0,
	 * 0.5}, a position of 0.3 gives 0 and a position of 0 gives -1.
	 */
	public final int findSegmentIndex(float position) {
		for (int progressStopIndex = progressStops.length - 1; progressStopIndex >= 0; progressStopIndex--)
			if (progressStops[progressStopIndex] < position)
				return progressStopIndex;
		return -1;
	}
	
	public float getSegmentEnd(float percent) {
		int toIndex = findUpperSegmentIndex(percent);
		
		if (isValidIndex(progressStops, toIndex))
			return progressStops[toIndex];
		else if (toIndex >= progressStops.length)
			return 1f;
		else
			return 0f;
	}
	
	public int getSegmentEndColor(float percent) {
		return getColorAt(getSegmentEnd(percent));
	}
	
	/**
	 * Returns the first stop strictly above position, or length + 1 when there is none;
	 * getSegmentEnd maps that to 1.
	 */
	public final int findUpperSegmentIndex(float position) {
		for (int progressStopIndex = 0; progressStopIndex < progressStops.length; progressStopIndex++)
			if (progressStops[progressStopIndex] > position)
				return progressStopIndex;
		return progressStops.length + 1;
	}
	
	public int getCurrentProgressColor() {
		return getColorForProgress(progress);
	}
	
	/**
	 * Blends the start and end colors of the segment around progress, weighted by where progress
	 * lies between the segment's bounds. With stops {0, 0.5}, a progress of 0.7 lies between 0.5
	 * and 1. Its start color, getColorAt(0.5), is the low color and its end color, getColorAt(1),
	 * is the high one. For 0.3 both ends resolve to the low color, so the fill stays low until
	 * halfway.
	 */
	public int getColorForProgress(float progress) {
		float segmentStart = getSegmentStart(progress);
		float segmentEnd = getSegmentEnd(progress);
		float currentSegmentProgress = (float)CommonUtils.normalize(segmentStart, segmentEnd, progress);
		int segmentEndColor = getSegmentEndColor(progress);
		int segmentStartColor = getSegmentStartColor(progress);
		return (Integer) colorEvaluator.evaluate(currentSegmentProgress, segmentStartColor, segmentEndColor);
	}
	
	@Keep
	public float getProgress() {
		return progress;
	}

	/**
	 * Exactly 0 and exactly 1 map to the first and last colors. Any other value takes the color of
	 * the stop whose segment contains it.
	 */
	public final int getColorAt(float percent) {
		if (percent == 0)
			return progressColors[0];
		else if (percent == 1f)
			return progressColors[progressColors.length - 1];
		else
			for (int progressColorIndex = 0; progressColorIndex < progressColors.length; progressColorIndex++)
				if (isInSegment(percent, progressColorIndex))
					return progressColors[progressColorIndex];
		
		return progressColors[0];
	}
	
	public final boolean isInSegment(float percent, int segmentIndex) {
		// Segment i covers (stops[i], stops[i+1]], and the last segment covers [stops[i], 1].
		boolean lastItem = segmentIndex + 1 >= progressStops.length;
		
		return !lastItem ?
				percent > progressStops[segmentIndex] && percent <= progressStops[segmentIndex + 1]
				: percent >= progressStops[segmentIndex] && percent <= 1f;
	}
	
	@SuppressWarnings("SameParameterValue")
	public final boolean isBetween(int lowerBoundInclusive, int upperBoundInclusive, int targetInteger) {
		return targetInteger >= lowerBoundInclusive && targetInteger <= upperBoundInclusive;
	}
	
	public final boolean isValidIndex(float[] srcArray, int index) {
		return isBetween(0, srcArray.length - 1, index);
	}
	
	public final boolean hasSize(View view) {
		// A view counts as measured once either of its dimensions is positive.
		return view != null && (view.getWidth() > 0 || view.getHeight() > 0);
	}
	
	/**
	 * Sets the progress, animating it when {@code check} is true and the animation can be started,
	 * otherwise applying it directly.
	 * @param percent target progress (0 to 1)
	 */
	public void setProgressAnimated(float percent, boolean check) {
		if (!check || !animateProgress(percent))
			setProgress(percent);
	}
	
	public final boolean animateProgress(float percent) {
		boolean result = false;
		
		// Animating needs a measured track. Otherwise this returns false, and setProgressAnimated
		// sets the value directly instead.
		if (animator != null && hasSize(progressView)) {
			// A running animation is cancelled so the new one starts from the current progress
			// value.
			if (animator.isRunning())
				animator.cancel();
			
			animator.setFloatValues(progress, percent);
			animator.start();
			result = true;
		}
		
		return result;
	}
	
	public void setAnimatorListener(Animator.AnimatorListener listener) {
		// Removing first stops the same listener from being registered twice when it is set again.
		animator.removeListener(listener);
		animator.addListener(listener);
	}
	
	public void setAnimatorUpdateListener(ValueAnimator.AnimatorUpdateListener listener) {
		animator.removeUpdateListener(listener);
		animator.addUpdateListener(listener);
	}

	private void applyDefaultProgressColors() {
		progressStops = new float[]{0f, 0.5f};
		progressColors = new int[]{
				ThemeColors.resolveColor(getContext(), R.attr.lowProgressColor),
				ThemeColors.resolveColor(getContext(), R.attr.highProgressColor)
		};
	}

	public final void readAttributes(Context context, AttributeSet attrs) {
		TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.TintableHorizontalProgressView);
		int gapsArr = arr.getResourceId(R.styleable.TintableHorizontalProgressView_progressGaps, 0);
		int colorsArr = arr.getResourceId(R.styleable.TintableHorizontalProgressView_progressColors, 0);
		arr.recycle();
		
		// Custom stops need both array resources; if either is missing, the defaults apply.
		if (colorsArr != 0 && gapsArr != 0) {
			int[] gaps = getResources().getIntArray(gapsArr);
			TypedArray colors = getResources().obtainTypedArray(colorsArr);
			
			int gapCount = gaps.length;
			int colorCount = colors.length();
			// Arrays of different lengths, or a single stop with a single color, are reported, and
			// both counts are reset to 0, which selects the defaults below.
			if (gapCount != colorCount || (gapCount == 1 && colorCount == 1)) {
				Preconditions.reportError("Found incorrect sizes of gaps and color arrays on passed attributes. They must contain minimum of 2 values. Either leave them blank or use arrays that have more than 2 sizes. Gaps: ", gapCount, ", colors: ", colorCount);
				gapCount = colorCount = 0;
			}
			
			if (gapCount != 0 || colorCount != 0) {
				progressColors = new int[colorCount];
				progressStops = new float[gapCount];
				// The layout preview cannot resolve theme attributes, so every stop gets a fixed
				// green there.
				if (isInEditMode()) {
					for (int i = 0; i < colorCount; i++) {
						progressColors[i] = Color.parseColor("#4CAF50");
						progressStops[i] = gaps[i] / 100f;
					}
				}
				else {
					for (int i = 0; i < colorCount; i++) {
						// Gaps are whole percentages, so 50 becomes a stop at 0.5. Each color
						// entry's raw data is resolved against the theme.
						progressColors[i] = ThemeColors.resolveColor(getContext(), colors.peekValue(i).data);
						progressStops[i] = gaps[i] / 100f;
					}
				}
			}
			else {
				// Reached when both arrays are empty or were rejected: a low color from 0 and a
				// high color from 0.5 are used.
				progressStops = new float[]{0f, 0.5f};
				progressColors = new int[]{
						ThemeColors.resolveColor(getContext(), R.attr.lowProgressColor),
						ThemeColors.resolveColor(getContext(), R.attr.highProgressColor)
				};
			}

			colors.recycle();
			
			// Any pair that is not strictly increasing, such as {0, 50, 50}, replaces both arrays
			// with the defaults.
			for (int i = 0; i < progressStops.length - 1; i++) {
				if (progressStops[i] >= progressStops[i + 1]) {
					Preconditions.reportError("Progress percentages should be in ascending order with distinct values, e.g. 0, 1, 2, 3 as separate items.");
					applyDefaultProgressColors();
					break;
				}
			}
		}
		else {
			applyDefaultProgressColors();
		}
		
		// The children are taken by index, so the layout must keep the track first and the fill
		// second.
		inflate(getContext(), R.layout.layout_connected_percentage_progress, this);
		progressView = getChildAt(0);
		backgroundView = getChildAt(1);
		
		backgroundDrawable = new RoundedDrawable();
		backgroundDrawable.setColor(ThemeColors.resolveColor(getContext(), R.attr.progressBackgroundColor));
		progressView.setBackground(backgroundDrawable);
		
		progressDrawable = new RoundedDrawable();
		backgroundView.setBackground(progressDrawable);
		
		// The animator calls setProgress through the "progress" property name, which is why
		// getProgress and setProgress carry @Keep. Each run lasts 1.5 s.
		animator = ObjectAnimator.ofFloat(this, "progress", 0, 1f).setDuration(1500);
		animator.setInterpolator(new AccelerateDecelerateInterpolator());
	}
	
	@Keep
	public void setProgress(float percent) {
		final FrameLayout.LayoutParams 
				backgroundParams = (FrameLayout.LayoutParams)backgroundView.getLayoutParams(),
				progressLayoutParams = (FrameLayout.LayoutParams)progressView.getLayoutParams();

		if (hasSize(progressView)) {
			progress = percent;
			// The fill width is interpolated by CommonUtils.lerp from 0 to the track's width,
			// using percent as the weight.
			backgroundParams.width = (int) CommonUtils.lerp(.0D, progressView.getWidth(), percent);
			backgroundParams.height = (int) Math.min(getHeight(), CommonUtils.lerp(.0D, progressView.getWidth(), percent));
			backgroundView.requestLayout();
			if (progressDrawable != null)
				progressDrawable.setColor(getColorForProgress(percent));
		}
		else {
			// Wait until the view has been measured, then apply the pending progress
			progressView.post(new Runnable() {
				@Override
				public void run() {
					// While the track still has no height, it is given this view's height and
					// checked again every 100 ms, reusing the same runnable.
					if (progressView.getHeight() == 0) {
						progressLayoutParams.height = getHeight();
						progressView.requestLayout();
						backgroundView.postDelayed(this, 100);
					}
					else {
						layoutListener = null;
						// Once the track is measured, a pending value that differs from progress
						// is animated to and then cleared.
						if (pendingProgress != progress) {
							animateProgress(pendingProgress);
							pendingProgress = 0;
						}
					}
				}
			});
			// This is set before the runnable runs, because post only runs it on a later pass of
			// the message queue.
			pendingProgress = percent;
		}
	}
	
	public void setProgressOnly(float percent) {
		// Changes only the stored value, with no layout, color or animation update.
		progress = percent;
	}
}
