/*
 * Tints a SwitchCompat's thumb, track and ripple from the app's accent color and its light or dark
 * theme, and keeps track of its checked-change listener so the checked state can be changed
 * silently. applyTint is static, so it works on any SwitchCompat. Every constructor and
 * refreshTint call it. It builds one five-entry state list for the thumb and one for the track,
 * both on the same state array.
 */
package com.eldedex.applock.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import com.eldedex.applock.R;

import unnamed.FeatureFlags;
import unnamed.DrawableTint;
import unnamed.ThemeColors;

public class TintAwareSwitch extends SwitchCompat {
	/**
	 * Mirrors the listener last passed to setOnCheckedChangeListener, so setCheckedWithoutListener
	 * can reattach it after muting callbacks.
	 */
	@Nullable public CompoundButton.OnCheckedChangeListener checkedChangeListener;

	public TintAwareSwitch(@NonNull Context context) {
		super(context);
		applyTint(this);
	}

	public TintAwareSwitch(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		applyTint(this);
	}

	public TintAwareSwitch(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		applyTint(this);
	}

	public static void applyTint(SwitchCompat switchCompat) {
		int accentColor;

		// The layout preview has no runtime theme state, so its colors come from the view itself
		// instead of ThemeColors.
		if (switchCompat.isInEditMode()) {
			accentColor = ThemeColors.getEditModeColors(switchCompat)[0];
		}
		else {
			accentColor = ThemeColors.getAccentColor();
		}
		// The checked track is the accent at 30% of its alpha: an opaque accent gives 255 * 0.3 =
		// 76.5, truncated to 76.
		int trackActiveColor = scaleAlpha(accentColor, 0.3f);

		boolean isDarkTheme;
		if (switchCompat.isInEditMode()) {
			TypedValue value = new TypedValue();
			switchCompat.getContext().getTheme().resolveAttribute(R.attr.isLightTheme, value, true);
			// An isLightTheme value of 0 (false) means the preview theme is dark.
			isDarkTheme = value.data == 0;
		}
		else {
			isDarkTheme = ThemeColors.isDarkTheme();
		}

		int thumbColor, trackInactiveColor;
		if (isDarkTheme) {
			thumbColor = 0xFFD0D0D0;
			trackInactiveColor = 0xFF757575;
		}
		else {
			thumbColor = 0xFFEEEEEE;
			trackInactiveColor = 0xFFB1B1B1;
		}
		float disabledFactor = isDarkTheme ? 0.75f : 0.6f;
		int disabledTintColor = isDarkTheme ? 0xFF7F7F7F : 0xFFFFFFFF;

		// Disabled state colors are blended towards the theme's disabled tint
		int thumbDisabledCheckedColor = ThemeColors.blendColors(accentColor, disabledTintColor, disabledFactor);
		int trackDisabledCheckedColor = ThemeColors.blendColors(trackActiveColor, disabledTintColor, disabledFactor);
		int thumbDisabledColor = ThemeColors.blendColors(thumbColor, disabledTintColor, disabledFactor);
		int trackDisabledColor = ThemeColors.blendColors(trackInactiveColor, disabledTintColor, disabledFactor);

		int[] visualStatesEnabled = { android.R.attr.state_enabled, android.R.attr.state_checked };
		int[] visualStatesEnabledUnchecked = { android.R.attr.state_enabled, -android.R.attr.state_checked };
		int[] visualStatesDisabled = { -android.R.attr.state_enabled, android.R.attr.state_checked };
		int[] visualStatesDisabledUnchecked = { -android.R.attr.state_enabled, -android.R.attr.state_checked };
		int[] defaultState = {};
		// ColorStateList uses the first entry whose states match, so order matters. The four
		// explicit enabled/checked combinations come first, and the empty set last catches any
		// other state.
		int[][] statesArray = {visualStatesEnabled, visualStatesEnabledUnchecked, visualStatesDisabled, visualStatesDisabledUnchecked, defaultState};

		int[] thumbColorArray = {accentColor, thumbColor, thumbDisabledCheckedColor, thumbDisabledColor, thumbColor};
		int[] trackColorArray = {trackActiveColor, trackInactiveColor, trackDisabledCheckedColor, trackDisabledColor, trackInactiveColor};

		// The tint list is applied to the drawable that DrawableTint.wrap returns for the thumb;
		// the track below is handled the same way.
		Drawable thumb = DrawableTint.wrap(switchCompat.getThumbDrawable());
		ColorStateList thumbColorStateList = new ColorStateList(statesArray, thumbColorArray);
		DrawableTint.setTintList(thumb, thumbColorStateList);

		Drawable track = DrawableTint.wrap(switchCompat.getTrackDrawable());
		ColorStateList trackColorStateList = new ColorStateList(statesArray, trackColorArray);
		DrawableTint.setTintList(track, trackColorStateList);

		Drawable backgroundDrawable = switchCompat.getBackground();

		// The ripple takes the track colors only when the flag allows it and the background really
		// is a RippleDrawable; any other background is left as it is.
		if (FeatureFlags.supportsRipple && backgroundDrawable instanceof RippleDrawable) {
			RippleDrawable backgroundRipple = (RippleDrawable) backgroundDrawable;
			backgroundRipple.setColor(trackColorStateList);
		}
	}

	public static int scaleAlpha(int originalColor, float scaleFactor) {
		// Only alpha is scaled, truncating towards zero; the red, green and blue channels pass
		// through unchanged.
		int alpha = (int) (Color.alpha(originalColor) * scaleFactor);
		int red = Color.red(originalColor);
		int green = Color.green(originalColor);
		int blue = Color.blue(originalColor);
		return Color.argb(alpha, red, green, blue);
	}

	@Nullable
	public CompoundButton.OnCheckedChangeListener getOnCheckedChangeListener() {
		return checkedChangeListener;
	}

	@Override
	public boolean isLaidOut() {
		// The switch counts as laid out only once both its width and height are positive.
		return getWidth() > 0 && getHeight() > 0;
	}

	public void setCheckedWithoutListener(boolean isChecked) {
		// Going through super clears the framework listener without touching
		// checkedChangeListener, so the stored listener can be restored afterwards and no callback
		// fires for this change.
		super.setOnCheckedChangeListener(null);
		setChecked(isChecked);
		super.setOnCheckedChangeListener(checkedChangeListener);
	}

	@Override
	public void setOnCheckedChangeListener(@Nullable CompoundButton.OnCheckedChangeListener listener) {
		super.setOnCheckedChangeListener(listener);
		// Keeping the field in sync here lets setCheckedWithoutListener restore whichever listener
		// is current.
		checkedChangeListener = listener;
	}

	public void refreshTint() {
		// Reruns the whole tint so that new ThemeColors values, such as the accent or dark mode,
		// take effect on a switch that already exists.
		applyTint(this);
	}
}
