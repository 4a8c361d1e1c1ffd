/*
 * Shows a "feature activated" message list chosen by a message id and a feature prefix passed in
 * the launch intent. The screen view is logged at most once, either when a ViewEventTask fires or
 * after onCreate has read the prefix. A medium-rectangle banner is placed in the list for
 * non-premium users. The activity registers itself for its own lifecycle callbacks: onStart clears
 * the interstitial listener and loads a banner. On the first resume it may show an interstitial,
 * and a flag kept in the saved state stops it from showing again after the activity is recreated.
 */
package com.eldedex.applock.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.WindowInsets;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.syvano.core.BGNBaseActivity;
import com.syvano.core.LifecycleCallbacks;
import com.syvano.core.ViewEventTask;
import com.eldedex.applock.R;
import com.eldedex.applock.activities.abstracts.AppLockerBaseActivity;
import com.eldedex.applock.adapters.featureopened.FeatureOpenedAdapter;

import unnamed.AdListener;
import unnamed.AdManager;
import unnamed.AdSize;
import unnamed.AdUnitIds;
import unnamed.CommonUtils;
import unnamed.InterstitialHelper;
import unnamed.OptionalValue;
import unnamed.Preconditions;
import unnamed.PremiumState;

public class FeatureOpenedActivity extends AppLockerBaseActivity implements LifecycleCallbacks<BGNBaseActivity> {
	/**
	 * Added to AdManager only just before the interstitial is shown in onResume. On close it asks
	 * AdManager to show the interstitial unit again, unless the activity is going away or the user
	 * is premium.
	 */
	public final AdListener interstitialCallback = new AdListener() {
		@Override
		public void onAdClosed() {
			if (!isDestroyed() && !isFinishing() && !PremiumState.instance.isPremium()) {
				AdManager.show(FeatureOpenedActivity.this, AdUnitIds.interstitial());
			}
		}
	};
	public FeatureOpenedAdapter adapter;
	public String featurePrefix;
	/**
	 * Set once the analytics have been sent, so later calls to trackFeature do nothing.
	 */
	public boolean featureTracked = false;
	/**
	 * Set when tracking is asked for before featurePrefix is known, so the next trackFeature call
	 * sends it even when not forced.
	 */
	public boolean trackingPending = false;
	public boolean interstitialShown = false;

	public InterstitialHelper interstitialLoader;

	/**
	 * A null context is ignored. The launch is handed to CommonUtils.postSafely rather than
	 * started directly.
	 */
	public static void start(@Nullable Context context, int displayMessageId, String featurePrefix) {
		if (context == null) return;

		CommonUtils.postSafely(() -> {
			context.startActivity(new Intent(context, FeatureOpenedActivity.class)
					.putExtra("message_id", displayMessageId)
					.putExtra("feature_prefix", featurePrefix));
		});
	}

	@Override
	public void onDestroy(@NonNull BGNBaseActivity activity) {
		// Lifecycle callback registered in onCreate; detaches the interstitial listener so it
		// cannot act for a destroyed activity.
		AdManager.removeListener(interstitialCallback);
	}

	@Override
	public String getScreenName() {
		return "feature_activated_screen";
	}

	@Override
	public void onStart(@NonNull BGNBaseActivity activity) {
		// Clears any listener left over from an earlier interstitial before the screen is shown
		// again.
		AdManager.removeListener(interstitialCallback);
		if (!PremiumState.instance.isPremium()) {
			AdManager.loadBanner(getApplicationContext(), AdUnitIds.banner(), AdSize.MEDIUM_RECTANGLE, 0, false, null);
		}
	}

	@Override
	public void attachBaseContext(Context context) {
		super.attachBaseContext(context);
		// The task is bound to this activity and forces the feature tracking when it runs
		new ViewEventTask(this) {
			@Override
			public void sendEvent() {
				trackFeature(true);
			}
		};
	}

	@Override
	public boolean skipsContentSetup() {
		return true;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this activity for its own onStart and onDestroy callbacks above.
		addLifecycleCallbacks(this);

		setContentViewWithInsets(R.layout.activity_feature_opened, false);

		RecyclerView recyclerView = findViewById(R.id.recyclerView);

		interstitialLoader = new InterstitialHelper(getBgnApplication());
		// A missing bundle (first launch) gives false, so the interstitial is allowed once per
		// activity, not once per recreation.
		interstitialShown = OptionalValue.ofNullable(savedInstanceState)
				.map(b -> b.getBoolean("interstitialShown", false))
				.orElse(false);

		if (getIntent() == null) {
			FeatureOpenedActivity.this.finish();
			return;
		}

		int displayMessageId = getIntent().getIntExtra("message_id", 0);
		String featurePrefix = getIntent().getStringExtra("feature_prefix");

		// getIntExtra returns 0 when the extra is missing, so 0 means no message. In that case the
		// error is reported and the screen stays without an adapter; it is not finished.
		if (displayMessageId == 0 || TextUtils.isEmpty(featurePrefix)) {
			Preconditions.reportError(String.format(
					"Display message ID or feature prefix is incorrect. Message ID: %1$s, feature prefix: %2$s",
					displayMessageId, featurePrefix));
			return;
		}

		this.featurePrefix = featurePrefix;
		// Forced is false here, so this sends analytics only if the ViewEventTask already asked
		// for them (trackingPending).
		trackFeature(false);

		ViewGroup adContainer = createAdContainer();
		adapter = FeatureOpenedAdapter.create(recyclerView, adContainer, displayMessageId, getStatusBarHeight());
		// Posted so the height is measured again once the view is attached and real window insets
		// exist.
		recyclerView.post(this::updateAdapterInsets);

		// With no container (premium, or getBanner gave null) a banner is still requested for
		// non-premium users.
		if (adContainer == null && !PremiumState.instance.isPremium()) {
			AdManager.loadBanner(getApplicationContext(), AdUnitIds.banner(), AdSize.MEDIUM_RECTANGLE, 0, false, null);
		}
	}

	public final ViewGroup createAdContainer() {
		if (!PremiumState.instance.isPremium()) {
			return AdManager.getBanner(AdSize.MEDIUM_RECTANGLE, AdUnitIds.banner(), true);
		}

		return null;
	}

	/**
	 * Takes the larger of the base class's status bar inset and the window's top inset. On API 30+
	 * that inset also covers a display cutout. If the result is still 0 or less, the platform
	 * status_bar_height dimension is used when that resource exists.
	 */
	public final int getStatusBarHeight() {
		int resId;
		int statusBarInset = getStatusBarInset();
		WindowInsets insets = getWindow().getDecorView().getRootWindowInsets();

		if (insets != null) {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
				statusBarInset = Math.max(statusBarInset, insets.getInsetsIgnoringVisibility(
						WindowInsets.Type.statusBars() | WindowInsets.Type.displayCutout()).top);
			} else {
				statusBarInset = Math.max(statusBarInset, insets.getSystemWindowInsetTop());
			}
		}
		if (statusBarInset <= 0 && (resId = getResources().getIdentifier("status_bar_height", "dimen", "android")) != 0) {
			statusBarInset = getResources().getDimensionPixelSize(resId);
		}
		return statusBarInset;
	}

	public final void updateAdapterInsets() {
		if (adapter != null) {
			adapter.setStatusBarHeight(getStatusBarHeight());
		}
	}

	@Override
	public void onStatusBarInsetApplied() {
		updateAdapterInsets();
	}

	/**
	 * Sends analytics only once. If featurePrefix is empty, the call only sets trackingPending.
	 * Otherwise it sends when forced or when pending. For example, the task fires early and sets
	 * pending, then onCreate's unforced call sends.
	 */
	public final void trackFeature(boolean forceTrack) {
		if (featureTracked) return;

		if (TextUtils.isEmpty(featurePrefix)) {
			trackingPending = true;
			return;
		}

		if (forceTrack || trackingPending) {
			// Reads the prefix from the intent again. When it is empty, the screen view is flagged
			// as unknown and the "_view" event is skipped.
			String featureType = CommonUtils.getStringExtra(getIntent(), "feature_prefix");
			boolean unknownType = TextUtils.isEmpty(featureType);

			com.syvano.analytics.Analytics.screenView(getBgnApplication(), getScreenName(), unknownType);
			if (!unknownType) {
				com.syvano.analytics.Analytics.event(getBgnApplication(), getScreenName() + "_view")
						.param("type", featureType)
						.send();
			}

			featureTracked = true;
			trackingPending = false;
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Shows the interstitial at most once, and only when one is already loaded. The lock check
		// for the next return to the app is skipped, so the ad's own screen does not trigger it.
		if (!interstitialShown && !PremiumState.instance.isPremium() && AdManager.isAdReady(this, AdUnitIds.interstitial())) {
			setSkipNextLockCheck(true);

			AdManager.addListener(AdUnitIds.interstitial(), interstitialCallback);
			interstitialLoader.show(this, AdUnitIds.interstitial());
			interstitialShown = true;
		}
	}

	@Override
	public void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);

		// Read back in onCreate so a recreated activity does not show the interstitial a second
		// time.
		outState.putBoolean("interstitialShown", interstitialShown);
	}
}
