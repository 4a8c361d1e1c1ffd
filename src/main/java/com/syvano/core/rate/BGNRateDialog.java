/*
 * Rate prompt shown as a dialog fragment. Callers configure it with the chained with… methods
 * before showing it. Those settings are saved in onSaveInstanceState and read back in
 * onCreateView; the listener is not saved. onViewCreated first runs bindViews, which finds the
 * views and applies the theme, colours and title, and then bindListeners, which wires the
 * start/stop animation, the like and no buttons and the background. The buttons, the background
 * tap and cancelling all close through dismissAfter, which runs its action while the fragment is
 * still added, reports onDismiss and then dismisses.
 */
package com.syvano.core.rate;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.syvano.core.R;
import com.google.android.material.button.MaterialButton;

import unnamed.BaseDialogFragment;
import unnamed.DebugFlags;
import unnamed.DimensionUtils;
import unnamed.OptionalValue;
import unnamed.RateListener;
import unnamed.ToastUtils;

public class BGNRateDialog extends BaseDialogFragment {
	public LottieAnimationView startStopAnimation;
	public LottieAnimationView loopAnimation;
	public MaterialButton likeButton;
	public MaterialButton noButton;
	@Nullable
	public RateListener listener;
	public String customTitle = "";
	/**
	 * Set after the first cancel, so a later cancel or click returns early from dismissAfter.
	 */
	public boolean dismissed = false;
	public boolean firstAnimationEnded = false;
	public boolean overrideButtonClicks = false;

	/**
	 * True when the host activity's manifest says it handles orientation changes itself; filled in
	 * onActivityCreated.
	 */
	public boolean handlesOrientationChanges = false;

	/**
	 * Zero in any of these colours means "not set", and bindViews falls back to the layout or to a
	 * derived colour.
	 */
	public int buttonColor = 0, buttonTextColor = 0, noButtonColor = 0, noButtonTextColor = 0;
	public int backgroundColor = 0;
	/**
	 * Last orientation handled by onConfigurationChanged; it starts at 0, so the first change
	 * reporting portrait or landscape triggers a rebuild.
	 */
	public int orientation = 0;
	public int titleColor = 0;
	public int customLayoutResource = 0;
	public boolean darkTheme = false;
	public View rootView;

	@Override
	public int getLayoutResource(Context context) {
		// Zero selects the bundled layout.
		return customLayoutResource != 0 ? customLayoutResource : R.layout.com_syvano_core_rate_dialog;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		try {
			// If the lookup throws, the flag stays false and rotation is left to normal activity
			// recreation.
			handlesOrientationChanges = (getActivity().getPackageManager().getActivityInfo(getActivity().getComponentName(), 0).configChanges & ActivityInfo.CONFIG_ORIENTATION) != 0;
		} catch (Exception ignored) {
		}
	}

	@Override
	public void onConfigurationChanged(@NonNull Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// When the host handles rotation itself, the fragment is not recreated. Detaching and
		// re-attaching it rebuilds the view for the new orientation. isAdded avoids committing a
		// transaction for a fragment that is not attached.
		if (handlesOrientationChanges && newConfig.orientation != orientation && isAdded()) {
			orientation = newConfig.orientation;

			getParentFragmentManager()
					.beginTransaction()
					.detach(this)
					.attach(this)
					.commit();
		}
	}

	@Override
	public void onCancel(@NonNull DialogInterface dialog) {
		// onCancelled and super.onCancel run only if dismissAfter gets past its checks; marking
		// dismissed afterwards turns any repeated cancel into a no-op.
		dismissAfter(() -> {
					if (listener != null) {
						listener.onCancelled();
					}
					super.onCancel(dialog);
				}
		);

		dismissed = true;
	}

	@Override
	@Nullable
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		// An animation requested by the fragment transaction wins; otherwise the dialog fades in
		// or out.
		if (nextAnim != 0) return AnimationUtils.loadAnimation(getContext(), nextAnim);
		return AnimationUtils.loadAnimation(getContext(),
				enter ? R.anim.com_syvano_core_fade_in : R.anim.com_syvano_core_fade_out);
	}

	public final void dismissAfter(@Nullable Runnable job) {
		// A null startStopAnimation means bindViews has not run yet; in that case nothing happens,
		// not even onDismiss.
		if (!isAdded() || startStopAnimation == null || dismissed) return;
		// The job runs before dismiss so it can still start activities and show toasts from an
		// attached fragment; onDismiss follows it.
		if (job != null) job.run();
		if (listener != null) listener.onDismiss();
		dismiss();
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			firstAnimationEnded = savedInstanceState.getBoolean("firstAnimationEnded", false);
			buttonColor = savedInstanceState.getInt("buttonColor", 0);
			buttonTextColor = savedInstanceState.getInt("buttonTextColor", 0);
			noButtonColor = savedInstanceState.getInt("noButtonColor", 0);
			noButtonTextColor = savedInstanceState.getInt("noButtonTextColor", 0);
			backgroundColor = savedInstanceState.getInt("backgroundColor", 0);
			titleColor = savedInstanceState.getInt("titleColor", 0);
			// darkTheme defaults to its current value rather than false, so a withDarkTheme
			// setting survives a bundle without the key.
			darkTheme = savedInstanceState.getBoolean("darkTheme", darkTheme);
			overrideButtonClicks = savedInstanceState.getBoolean("overrideButtonClicks", false);
			customLayoutResource = savedInstanceState.getInt("customLayoutResource", 0);
			customTitle = savedInstanceState.getString("customTitle", "");
		}

		TypedValue value = new TypedValue();
		// If the inflating theme lacks colorPrimaryVariant, the inflater is re-themed with a
		// Material Components dialog theme, which the MaterialButton views in the layout need.
		if (!inflater.getContext().getTheme().resolveAttribute(R.attr.colorPrimaryVariant, value, true)) {
			Context materialContext = new ContextThemeWrapper(inflater.getContext(), R.style.Theme_MaterialComponents_Dialog_Alert);
			inflater = inflater.cloneInContext(materialContext);
		}

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroy() {
		// The listener goes with the fragment (a host that handles rotation only re-creates the
		// view) and is not restored, so callbacks stop after recreation unless it is set again.
		listener = null;
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys must match the ones read back in onCreateView.
		outState.putInt("buttonColor", buttonColor);
		outState.putInt("buttonTextColor", buttonTextColor);
		outState.putInt("noButtonColor", noButtonColor);
		outState.putInt("noButtonTextColor", noButtonTextColor);
		outState.putInt("backgroundColor", backgroundColor);
		outState.putInt("titleColor", titleColor);
		outState.putInt("customLayoutResource", customLayoutResource);
		outState.putBoolean("firstAnimationEnded", firstAnimationEnded);
		outState.putBoolean("darkTheme", darkTheme);
		outState.putBoolean("overrideButtonClicks", overrideButtonClicks);
		outState.putString("customTitle", customTitle);
	}

	private void bindListeners() {
		rootView.setOnClickListener(new RateDialogClickListener(this));

		// When the start/stop animation finishes, the loop view is hidden, and the start/stop view
		// is shown and loaded with the exit clip. The isAdded check skips this once the fragment
		// is gone.
		startStopAnimation.addAnimatorListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				if (!isAdded()) return;
				DimensionUtils.hide(loopAnimation);
				DimensionUtils.show(startStopAnimation);
				if (startStopAnimation != null)
					startStopAnimation.setAnimation(R.raw.rating_screen_exit);
				if (loopAnimation != null) loopAnimation.cancelAnimation();
				firstAnimationEnded = true;
			}
		});
		// onLikeClicked is reported first. With overrideButtonClicks set, only onRated follows and
		// the caller handles rating itself; otherwise the store page for this app's package opens.
		likeButton.setOnClickListener(v -> {
			dismissAfter(() -> {
				if (!isAdded() || v.getContext() == null) return;
				if (listener != null) listener.onLikeClicked();
				if (overrideButtonClicks && listener != null) {
					listener.onRated();
					return;
				}
				Uri uri = Uri.parse("market://details?id=" + v.getContext().getPackageName());
				Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
				goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Without a market app, fall back to the Play Store web page.
				try {
					// onRated here only means a store or browser activity was started, not that a
					// rating was given.
					startActivity(goToMarket);
					if (listener != null) listener.onRated();
				} catch (ActivityNotFoundException e) {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("http://play.google.com/store/apps/details?id=" + v.getContext().getPackageName()))
								.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
						if (listener != null) listener.onRated();
					} catch (ActivityNotFoundException e1) {
						ToastUtils.makeText(v.getContext(), "No default browser found in your phone.",
								Toast.LENGTH_SHORT).show();
						if (listener != null) listener.onRateFailed();
					}
				}
			});
		});

		noButton.setOnClickListener(v -> {
			if (!isAdded()) return;
			dismissAfter(() -> {
				if (!isAdded() || v.getContext() == null) return;
				if (this.listener != null) this.listener.onNoClicked();
			});

		});
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// bindViews must run first, because bindListeners uses the views it finds.
		bindViews(view);
		bindListeners();
		if (DebugFlags.isLollipopOrNewer) {
			// OptionalValue skips the step when there is no dialog or window; the flag lets the
			// window draw the system bar backgrounds.
			OptionalValue.of(getDialog())
					.map(Dialog::getWindow)
					.ifPresent(w -> w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS));
		}
	}

	/**
	 * Weighted sum of the 0–255 channels: 0xff424242 gives 66 for each channel and a result of 66,
	 * white gives 255, and pure red gives about 54.
	 */
	public final int luminance(int color) {
		float red = Color.red(color);
		float blue = Color.blue(color);
		float green = Color.green(color);

		return (int) (0.2126 * red + 0.7152 * green + 0.0722 * blue);
	}

	public final void bindViews(View root) {
		this.rootView = root;

		// The OR keeps dark mode from withDarkTheme or saved state; the resource can switch dark
		// mode on but never off.
		darkTheme |= !root.getContext().getResources().getBoolean(R.bool.analyticsmodule_useLightBackground);

		Drawable alertBackground = ContextCompat.getDrawable(root.getContext(),
				R.drawable.com_syvano_core_alert_dialog_background);

		if (alertBackground != null) {
			// The background drawable is tinted and set on the root's first child, so the root
			// must be a ViewGroup with that child.
			if (backgroundColor != 0) {
				alertBackground.setColorFilter(new PorterDuffColorFilter(backgroundColor, PorterDuff.Mode.SRC_IN));
				((ViewGroup) root).getChildAt(0).setBackground(alertBackground);
			} else if (darkTheme) {
				// The dark grey is recorded in backgroundColor so the no button and the text
				// contrast use the same colour. Because the value is then saved, a recreated
				// dialog takes the first branch with it.
				alertBackground.setColorFilter(new PorterDuffColorFilter(0xff424242, PorterDuff.Mode.SRC_IN));
				backgroundColor = 0xff424242;
				((ViewGroup) root).getChildAt(0).setBackground(alertBackground);
			} else {
				// In the light case the layout's own background is kept and white is only recorded
				// for the no button and the contrast check. If the drawable is null,
				// backgroundColor keeps its old value, possibly 0.
				backgroundColor = Color.WHITE;
			}
		}

		startStopAnimation = root.findViewById(R.id.com_valsalor_analyticsmodule_rateus_animationview_startstop);
		loopAnimation = root.findViewById(R.id.com_valsalor_analyticsmodule_rateus_animationview_loop);
		likeButton = root.findViewById(R.id.com_valsalor_analyticsmodule_rateus_like_it_button);
		noButton = root.findViewById(R.id.com_valsalor_analyticsmodule_rateus_no_button);

		// titleColor is applied after the dark-theme white, so an explicit title colour wins.
		if (!TextUtils.isEmpty(customTitle)) {
			TextView textView = root.findViewById(R.id.com_valsalor_analyticsmodule_questionTextView);
			textView.setText(customTitle);
			if (this.darkTheme) textView.setTextColor(Color.WHITE);
			if (titleColor != 0) textView.setTextColor(titleColor);
		} else {
			// If the app label cannot be read or is empty, the layout's own question text stays.
			String appName = null;
			try {
				appName = root.getContext().getApplicationInfo().loadLabel(root.getContext().getPackageManager()).toString();
			} catch (Exception ignored) {
			}
			if (!TextUtils.isEmpty(appName)) {
				TextView textView = root.findViewById(R.id.com_valsalor_analyticsmodule_questionTextView);
				textView.setText(getString(R.string.com_valsalor_analyticsmodule_did_you_like_our_app_formatted, appName));
				if (this.darkTheme) textView.setTextColor(Color.WHITE);
				if (titleColor != 0) textView.setTextColor(titleColor);
			}
		}

		// The like button's elevation is read so that a coloured no button can match it.
		float mElevation = DebugFlags.isLollipopOrNewer ? likeButton.getElevation() : 0;
		if (buttonColor != 0) likeButton.setBackgroundColor(buttonColor);
		if (buttonTextColor != 0) {
			likeButton.setTextColor(buttonTextColor);
			Drawable[] drawables = likeButton.getCompoundDrawables();
			for (Drawable drawable : drawables) {
				if (drawable != null)
					drawable.setColorFilter(buttonTextColor, PorterDuff.Mode.SRC_ATOP);
			}
		}

		// A coloured no button is raised like the like button; otherwise it takes the dialog
		// background with no elevation and blends in.
		if (noButtonColor != 0) {
			noButton.setBackgroundColor(noButtonColor);
			if (DebugFlags.isLollipopOrNewer) noButton.setElevation(mElevation);
		} else {
			noButton.setBackgroundColor(backgroundColor);
			if (DebugFlags.isLollipopOrNewer) noButton.setElevation(0);
		}

		// Without an explicit colour the text contrasts with the background, e.g. 0xff424242 has
		// luminance 66, below 160, so white; white has 255, so black; an unset background of 0
		// gives white.
		int newTextColor = noButtonTextColor != 0 ? noButtonTextColor : (luminance(backgroundColor) < 160 ? Color.WHITE : Color.BLACK);
		noButton.setTextColor(newTextColor);
		Drawable[] drawables = noButton.getCompoundDrawables();
		for (Drawable drawable : drawables) {
			if (drawable != null) drawable.setColorFilter(newTextColor, PorterDuff.Mode.SRC_ATOP);
		}


		// The ripple is translucent black on a light dialog and translucent white on a dark one.
		ColorStateList baseForegroundColor = ColorStateList.valueOf(0x20000000);
		if (darkTheme) {
			baseForegroundColor = ColorStateList.valueOf(0x40ffffff);
		}
		likeButton.setRippleColor(baseForegroundColor);
		noButton.setRippleColor(baseForegroundColor);
	}

	/**
	 * Zero for either value leaves that colour as the layout defines it.
	 */
	public BGNRateDialog withButtonColors(int buttonColor, int textColor) {
		this.buttonColor = buttonColor;
		this.buttonTextColor = textColor;
		return this;
	}

	/**
	 * Zero keeps the layout's own title colour.
	 */
	public BGNRateDialog withTitleColor(int titleColor) {
		this.titleColor = titleColor;
		return this;
	}

	/**
	 * With this set, the like button reports onRated instead of opening the store.
	 */
	public BGNRateDialog withOverrideButtonClicks() {
		this.overrideButtonClicks = true;
		return this;
	}

	public BGNRateDialog withListener(RateListener listener) {
		this.listener = listener;
		return this;
	}

	/**
	 * Zero lets bindViews derive the background from the theme; any other value also tints the
	 * dialog background drawable.
	 */
	public BGNRateDialog withBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
		return this;
	}

	/**
	 * The layout must contain the view ids bindViews looks up and have a root whose first child
	 * takes the dialog background.
	 */
	public BGNRateDialog withCustomLayoutResource(int customLayoutResource) {
		this.customLayoutResource = customLayoutResource;
		return this;
	}

	public BGNRateDialog withCustomTitle(String title) {
		this.customTitle = title;
		return this;
	}

	/**
	 * false cannot override the resource that switches dark mode on in bindViews.
	 */
	public BGNRateDialog withDarkTheme(boolean dark) {
		this.darkTheme = dark;
		return this;
	}
}
