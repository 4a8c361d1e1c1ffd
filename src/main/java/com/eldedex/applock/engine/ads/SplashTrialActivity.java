/*
 * Shows a popup with the lock count from the launching intent, a close button and a route to the
 * premium screen, while the lock overlay is kept off. onCreate turns the overlay off, registers a
 * local receiver and inflates the layout off the main thread. Either the first onResume or that
 * receiver's broadcast then swaps the waiting indicator for the dialog content. finish and
 * onDestroy both call releaseTrialLock, which unregisters the receiver and allows the overlay
 * again. Once billing is ready, a premium user's popup closes; otherwise an interstitial is
 * preloaded.
 */
package com.eldedex.applock.engine.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.airbnb.lottie.LottieAnimationView;
import com.eldedex.applock.R;
import com.eldedex.applock.activities.abstracts.SubscriptionsBaseActivity;
import com.eldedex.applock.engine.lock.engine3.LockService;

import unnamed.AdManager;
import unnamed.AdUnitIds;
import com.airbnb.lottie.value.LottieValueCallback;
import unnamed.PremiumScreenType;
import com.airbnb.lottie.SimpleColorFilter;
import unnamed.DimensionUtils;
import androidx.asynclayoutinflater.view.AsyncLayoutInflater;
import unnamed.AppSettings;
import com.airbnb.lottie.LottieProperty;
import unnamed.PremiumState;
import unnamed.PremiumLauncher;
import unnamed.ThemeColors;
import com.airbnb.lottie.model.KeyPath;

public class SplashTrialActivity extends SubscriptionsBaseActivity
{
	/**
	 * Reveals the dialog content when an "interstitial_show" local broadcast arrives, then
	 * unregisters itself, so it reacts at most once per registration.
	 */
	public final BroadcastReceiver interstitialReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			refreshContainers();
			LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
		}
	};
	/**
	 * Set by the first onResume so later resumes do nothing; the inflate callback also reads it to
	 * learn that a resume came before the views existed.
	 */
	public boolean popupShown = false;
	/**
	 * Null until the asynchronous inflation finishes and its callback looks the containers up.
	 */
	public ViewGroup mainContainer;
	public ViewGroup pleaseWaitContainer;

	@Override
	public String getScreenName()
	{
		return "lock_count_popup";
	}

	@Override
	public void onBackPressed()
	{
		//disable back button
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Turned off before super.onCreate so the overlay stays off for the popup's whole life;
		// releaseTrialLock turns it back on.
		AppSettings.setLockOverlayAllowed(false);
		super.onCreate(savedInstanceState);

		FrameLayout root = new FrameLayout(this);
		setContentViewWithInsets(root, true);

		// Registered before the layout is inflated; releaseTrialLock is where it is unregistered
		// again.
		LocalBroadcastManager.getInstance(this).registerReceiver(interstitialReceiver, new IntentFilter("interstitial_show"));

		// The callback runs later on the main thread, so onResume can run before any of the views
		// below are found.
		new AsyncLayoutInflater(this).inflate(R.layout.lock_trial_dialog, root, (view, resid, parent) ->
		{
			root.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

			mainContainer = findViewById(R.id.mainContainer);

			pleaseWaitContainer = findViewById(R.id.pleaseWaitContainer);

			TextView lockCount = findViewById(R.id.trial_lockcount_text);
			Button closeButton = findViewById(R.id.trial_close_button);
			Button removeAdsButton = findViewById(R.id.trial_remove_ads_button);
			LottieAnimationView lockAnimation = findViewById(R.id.trial_lock_animation);

			final ProgressBar progressBar = findViewById(R.id.progressBar);
			if(progressBar.getIndeterminateDrawable() != null)
			{
				progressBar.getIndeterminateDrawable().setColorFilter(ThemeColors.getAccentColor(), PorterDuff.Mode.SRC_ATOP);
			}

			if(lockAnimation != null)
			{
				SimpleColorFilter filter = new SimpleColorFilter(ThemeColors.getAccentColor());
				// The "**" key path matches every layer, so the accent-colour filter tints the
				// whole animation.
				KeyPath keyPath = new KeyPath("**");
				LottieValueCallback callback = new LottieValueCallback<>(filter);
				lockAnimation.addValueCallback(keyPath, LottieProperty.COLOR_FILTER, callback);

				lockAnimation.playAnimation();
			}

			if(getIntent() != null)
			{
				// A missing "lockCount" extra shows as 0.
				lockCount.setText(String.valueOf(getIntent().getIntExtra("lockCount", 0)));
			}

			// Near-black close button in the dark theme, white otherwise.
			DimensionUtils.setBackgroundTint(closeButton, ThemeColors.toColorStateList(ThemeColors.isDarkTheme() ? Color.parseColor("#121212") : Color.parseColor("#ffffff")));
			closeButton.setOnClickListener(view1 -> finish());

			DimensionUtils.setBackgroundTint(removeAdsButton, ColorStateList.valueOf(ThemeColors.getAccentColor()));
			// The text colour is the contrast colour for the accent, so it stays readable on the
			// accent-tinted button.
			removeAdsButton.setTextColor(ThemeColors.getContrastColor(ThemeColors.getAccentColor()));
			removeAdsButton.setOnClickListener(view1 ->
			{
				PremiumState.setPurchaseSource("lock_count_popup");
				PremiumLauncher.open(this, PremiumScreenType.NORMAL, "lock_count_popup");
			});

			// The first resume came before this layout: its content shows now that it is in.
			if(popupShown)
			{
				refreshContainers();
			}
		});

		DimensionUtils.setFitsSystemWindows(findViewById(android.R.id.content), false);

		// An ARGB colour with alpha 0x40 out of 0xFF (about 25%) dims whatever lies behind the
		// popup.
		this.getWindow().setBackgroundDrawable(new ColorDrawable(0x40000000));
	}

	@Override
	public void onDestroy()
	{
		// releaseTrialLock runs both here and in finish, so it has to tolerate being called twice;
		// its unregister is wrapped in a try for that.
		releaseTrialLock();
		super.onDestroy();
	}

	@Override
	public void finish()
	{
		releaseTrialLock();

		super.finish();
		// Must come after super.finish so the fade replaces the default close transition.
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Only the first resume reveals the content, and it is never reset here.
		if(!popupShown)
		{
			refreshContainers();
			popupShown = true;
		}
	}

	@Override
	public void onBillingReady()
	{
		super.onBillingReady();

		// A premium user has no reason to see this popup, so it closes as soon as billing state is
		// known.
		if(PremiumState.INSTANCE.isPremium())
		{
			finish();
		}
		else
		{
			AdManager.preload(this, AdUnitIds.interstitial());
		}
	}

	public final void releaseTrialLock()
	{
		try
		{
			LocalBroadcastManager.getInstance(this).unregisterReceiver(interstitialReceiver);
		}
		catch(Exception e)
		{
			//ignore
		}

		// Both flags are restored together so the lock service can show its overlay again.
		LockService.overlayRestorable = true;
		AppSettings.setLockOverlayAllowed(true);
	}

	// shows the dialog content and hides the waiting indicator
	public void refreshContainers()
	{
		DimensionUtils.show(mainContainer);
		DimensionUtils.hide(pleaseWaitContainer);
	}
}
