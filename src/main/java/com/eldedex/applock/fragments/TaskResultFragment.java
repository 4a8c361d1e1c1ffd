/*
 * Shows the screen that follows an app-lock or boost task: a header, an optional rating card,
 * cards that suggest the other boosts, and an ad. create stores the texts and the boost type, and
 * these fields are saved to and restored from the instance state. onViewCreated2 first shows a
 * placeholder list, and loadData then builds the cards on a background thread. loadData posts
 * handleAdPlacement, which adds a ready ad and swaps in the final adapter through updateAdapter.
 * An ad that is not ready yet is loaded and inserted into the live adapter when it arrives.
 */
package com.eldedex.applock.fragments;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import unnamed.AdManager;
import unnamed.AdSize;

import com.syvano.core.BGNBaseActivity;
import com.syvano.core.FragmentHelper;
import com.eldedex.applock.AppClass;
import com.eldedex.applock.R;
import com.eldedex.applock.activities.BoostActivity;
import com.eldedex.applock.adapters.afterlock.AfterLockAdapter;
import com.eldedex.applock.adapters.core.GeneralAdapter;
import com.eldedex.applock.utils.NumberFormats;

import resultitems.ActionCardItem;
import resultitems.AdItem;
import resultitems.HeaderItem;

import resulttypes.ActionCardViewType;
import resulttypes.AdViewType;
import resulttypes.HeaderViewType;

import viewbinders.AfterLockViewType;

import listitems.EmptyItem;

import hg.RatingHelper;

import unnamed.AdUnitIds;
import unnamed.AppSettings;
import unnamed.CommonUtils;
import unnamed.DimensionUtils;
import unnamed.PremiumState;

import tracking.ActionTracker;

import temperature.TemperatureUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import unnamed.ThemeColors;

import tellh.com.stickyheaderview_rv.adapter.DataBean;

public class TaskResultFragment extends AsyncBaseFragment {

	private String headerTitle;
	private String headerText;
	private String adId;
	private RecyclerView rv;
	/**
	 * Task type: 0 app lock, 1 CPU, 2 battery, 3 RAM, as mapped in getCompleteFromString. The same
	 * numbers are passed to BoostActivity.start, and the type decides which suggestion card is
	 * left out.
	 */
	private int boostType;

	/**
	 * Private fluent setter that create uses to chain the boost type.
	 */
	private TaskResultFragment setBoostType(int boostType) {
		this.boostType = boostType;
		return this;
	}

	/**
	 * Private fluent setter that create uses to chain the texts and the ad unit id.
	 */
	private TaskResultFragment setTexts(String headerTitle, String headerText, String adId) {
		this.headerTitle = headerTitle;
		this.headerText = headerText;
		this.adId = adId;
		return this;
	}

	/**
	 * Values are kept in plain fields rather than in arguments, so they survive recreation only
	 * through onSaveInstanceState.
	 */
	public static TaskResultFragment create(int boostType, String headerTitle, String headerText, String adId) {
		return new TaskResultFragment().setTexts(headerTitle, headerText, adId).setBoostType(boostType);
	}

	@Override
	protected Context getThemedContext() {
		return ThemeColors.wrap(getContext());
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_task_result;
	}

	@Override
	public String getScreenName() {
		return getCompleteFromString();
	}

	/**
	 * Gives the screen name and the source tag passed to rating and boost starts. Unknown types
	 * give an empty string.
	 */
	private String getCompleteFromString() {
		switch (boostType) {
			case 0:
				return "app_locked_screen";
			case 1:
				return "cpu_cool_down_complete_screen";
			case 2:
				return "battery_optimize_complete_screen";
			case 3:
				return "ram_boost_complete_screen";
			default:
				return "";
		}
	}

	@Override
	public void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);

		// Restored in onViewCreated2; without this a recreated fragment would lose its header, ad
		// id and type.
		outState.putString("headerTitle", headerTitle);
		outState.putString("headerText", headerText);
		outState.putString("adId", adId);
		outState.putInt("boostType", boostType);
	}

	@Override
	public void onViewCreated2(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated2(view, savedInstanceState);

		if (!isAdded()) return;


		// Only set when the fragment is recreated. Missing keys fall back to null texts and type
		// 0.
		if (savedInstanceState != null) {
			headerTitle = savedInstanceState.getString("headerTitle", null);
			headerText = savedInstanceState.getString("headerText", null);
			adId = savedInstanceState.getString("adId", null);
			boostType = savedInstanceState.getInt("boostType", 0);
		}

		ThemeColors.setStatusBarColor(getBaseActivity(), Color.BLACK);

		DimensionUtils.show(view);

		initDataLoad(view);
	}

	@Override
	public void onDestroyView2() {
		super.onDestroyView2();
		// Premium users never get ads, so only non-premium users have banners to destroy for both
		// the banner and native unit ids.
		if (!PremiumState.INSTANCE.isPremium()) {
			AdManager.destroyBanner(AdUnitIds.banner());
			AdManager.destroyBanner(AdUnitIds.nativeUnitId());
		}
		if (rv != null)
			rv.setAdapter(null);
		rv = null;
	}

	/**
	 * The placeholder list holds one EmptyItem, shown until the background load finishes.
	 */
	private void initDataLoad(View view) {
		if (getBaseActivity() == null) return;

		rv = view.findViewById(R.id.rv);

		rv.setLayoutManager(new LinearLayoutManager(view.getContext(), RecyclerView.VERTICAL, false));

		List<DataBean> items = new ArrayList<>();
		items.add(new EmptyItem());

		rv.setAdapter(new AfterLockAdapter(items, getBaseActivity().getStatusBarInset()).RegisterItemType(new AfterLockViewType()));

		CommonUtils.runInBackground(this::loadData);
	}

	/**
	 * Runs on a background thread. The application context is used when available, and the
	 * activity context otherwise.
	 */
	private void loadData() {
		Context context = getActivityContext();
		if (!isAdded() || context == null) return;
		if (context.getApplicationContext() != null)
			context = context.getApplicationContext();
		if (context == null)
			context = getActivityContext();
		if (context == null) return;

		// Order matters: the header is always first and the ad is later inserted at index 1,
		// directly under it.
		List<DataBean> items = new ArrayList<>(5);
		items.add(new HeaderItem(headerTitle, headerText));
		if (!AppSettings.isRatingDone()) {
			int accentColor = ThemeColors.getAccentColor();
			items.add(new ActionCardItem(context.getString(R.string.rate_your_experience), context.getString(R.string.rate_your_experience_description), "rating_request", getCompleteFromString(), accentColor, R.drawable.ic_baseline_thumb_up_24, 0, this::onRateCtaClick));
		}
		attachBoostTypes(context, getThemedContext(), items);

		if (getBaseActivity() != null) {
			// handleAdPlacement changes rv and its adapter, so it runs through post rather than on
			// this background thread.
			post(() -> handleAdPlacement(items));
		}
	}

	/**
	 * Skips the card for the boost just completed and any boost listed as disabled. Example:
	 * boostType 3 (RAM) leaves only the battery and CPU cards.
	 */
	private void attachBoostTypes(Context context, Context themedContext, List<DataBean> items) {
		Set<String> disabledBoosts = ActionTracker.getDisabledBoosts();
		if (boostType != 3 && !disabledBoosts.contains("ram")) {
			float usedRam = getUsedRamPercent(context);
			// -1 means the RAM reading failed, so no card is added.
			if (usedRam != -1) {
				int accentColor = ThemeColors.resolveColor(themedContext, R.attr.accentColorC);
				items.add(new ActionCardItem(getDescWithAccent(themedContext, R.string.trim_card_desc, NumberFormats.getPercentFormat().format(usedRam)), context.getString(R.string.trim_card_desc_no_param), "", "", accentColor, R.drawable.ic_clean, accentColor, this::onRamCtaClick));
			}
		}
		if (boostType != 2 && !disabledBoosts.contains("battery")) {
			int batteryAppCount = ActionTracker.getBatteryApps().size();
			// A card is added only when at least one battery app is tracked.
			if (batteryAppCount != 0) {
				int accentColor = ThemeColors.resolveColor(themedContext, R.attr.accentColorB);
				items.add(new ActionCardItem(getDescWithAccent(themedContext, R.string.battery_card_desc, String.valueOf(batteryAppCount)), context.getString(R.string.battery_card_desc_no_param), "", "", accentColor, R.drawable.ic_svg_battery_full, accentColor, this::onBatteryCtaClick));
			}
		}
		if (boostType != 1 && !disabledBoosts.contains("cpu")) {
			Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			if (batteryStatus != null) {
				// Takes the higher of the two readings and treats it as tenths of a degree, so 352
				// becomes "35°C" through integer division. Zero means no reading, and the card is
				// skipped.
				int systemTemperature = Math.max(TemperatureUtils.getBatteryTemperature(), batteryStatus.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0));
				if (systemTemperature != 0) {
					String text = (systemTemperature / 10) + "\u00B0C";
					int accentColor = ThemeColors.resolveColor(themedContext, R.attr.accentColorA);
					items.add(new ActionCardItem(getDescWithAccent(themedContext, R.string.cpu_card_desc, text), context.getString(R.string.cpu_card_desc_no_param), "", "", accentColor, R.drawable.ic_svg_cpu, accentColor, this::onCpuCtaClick));
				}
			}
		}
	}

	/**
	 * Premium users get no ad. A ready ad goes to index 1, or is appended when the list holds only
	 * the header. Otherwise one is loaded and inserted into the live adapter when it arrives. When
	 * the app has banner ads enabled, a banner is loaded; otherwise a native ad is.
	 */
	private void handleAdPlacement(List<DataBean> items) {
		if (!isAdded()) return;
		if (!PremiumState.INSTANCE.isPremium()) {
			BGNBaseActivity activity = getBaseActivity();
			AppClass appClass = getApp(AppClass.class);
			if (appClass != null && activity != null) {
				if (appClass.isBannerAdEnabled()) {
					ViewGroup ad = AdManager.getBanner(AdSize.MEDIUM_RECTANGLE, adId, true);
					if (ad != null) {
						if (items.size() > 1) {
							items.add(1, new AdItem(ad, adId));
						} else {
							items.add(new AdItem(ad, adId));
						}
					} else {
						AdManager.loadBanner(getContext(), adId, AdSize.MEDIUM_RECTANGLE, 0, false, new AdManager.LoadListener() {
							@Override
							public void onAdLoaded(@NonNull String key) {
								if (isAdded() && rv != null && rv.getAdapter() != null) {
									AfterLockAdapter adapter = (AfterLockAdapter) rv.getAdapter();
									AdItem item = new AdItem(AdManager.getBanner(AdSize.MEDIUM_RECTANGLE, key, true), key);
									if (adapter.getItemCount() > 1)
										adapter.insert(1, item);
									else
										adapter.append(item);
								}
								// The listener is removed in a later post rather than inside its
								// own callback.
								TaskResultFragment.this.post(this::destroyAd);
							}

							private void destroyAd() {
								AdManager.removeLoadListener(this);
							}
						});
					}
				} else {
					// The native path stores the ad under the same unit id used for the lookup.
					String key = adId;
					Object ad = AdManager.getBanner(AdSize.MEDIUM_RECTANGLE, key, true);
					if (ad != null) {
						if (items.size() > 1) {
							items.add(1, new AdItem(ad, key));
						} else {
							items.add(new AdItem(ad, key));
						}
					} else if (getContext() != null) {
						AdManager.loadNative(getContext().getApplicationContext(), key, new AdManager.LoadListener() {
							@Override
							public void onAdLoaded(@NonNull String adUnitId) {
								if (isAdded() && rv != null && rv.getAdapter() != null) {
									AfterLockAdapter adapter = (AfterLockAdapter) rv.getAdapter();
									AdItem item = new AdItem(AdManager.getBanner(AdSize.MEDIUM_RECTANGLE, key, true), key);
									if (adapter.getItemCount() > 1)
										adapter.insert(1, item);
									else
										adapter.append(item);
								}
								TaskResultFragment.this.post(this::destroyAd);
							}

							private void destroyAd() {
								AdManager.removeLoadListener(this);
							}

							@Override
							public void onAdFailed(@NonNull String adUnitId, @NonNull String reason) {

							}
						});
					}
				}
			}
		}
		// Runs whether or not an ad is pending. A late ad is inserted into the adapter this call
		// installs.
		updateAdapter(items);
	}

	/**
	 * Builds a new adapter each time and registers the card, header and ad view types. The
	 * placeholder's AfterLockViewType is not registered here.
	 */
	private void updateAdapter(List<DataBean> items) {
		BGNBaseActivity activity = getBaseActivity();
		if (!isAdded() || activity == null || rv == null) return;
		GeneralAdapter newAdapter = new AfterLockAdapter(items, activity.getStatusBarInset())
				.RegisterItemType(new ActionCardViewType())
				.RegisterItemType(new HeaderViewType())
				.RegisterItemType(new AdViewType());
		rv.setAdapter(newAdapter);
	}

	/**
	 * Returns a fraction, not a percentage: 8 GB total with 2 GB available gives 0.75. Returns -1
	 * when the service is missing, total memory is zero, or the call throws.
	 */
	private float getUsedRamPercent(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (am == null) {
			return -1;
		}
		long availableRam, totalRam;
		try {
			ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
			am.getMemoryInfo(memoryInfo);
			availableRam = memoryInfo.availMem;
			totalRam = memoryInfo.totalMem;
			long usedRam = totalRam - availableRam;
			if (totalRam == 0) return -1;
			// Division happens in double before narrowing, so large byte counts keep their
			// precision.
			return (float) ((double) usedRam / totalRam);
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * Colors the first occurrence of param in the formatted string with the accent color. Example:
	 * param "75%" is highlighted inside the trim description. A null context gives an empty
	 * string.
	 */
	private CharSequence getDescWithAccent(Context context, @StringRes int format, String param) {
		if (context == null) return "";
		String text = context.getString(format, param);
		int start = text.indexOf(param);
		SpannableStringBuilder spannableString = new SpannableStringBuilder(text);
		spannableString.setSpan(new ForegroundColorSpan(ThemeColors.resolveColor(context, R.attr.accentColor)), start, start + param.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		return spannableString;
	}

	private void onRateCtaClick(View view) {
		if (!isAdded()) return;
		// The -1f argument is passed unchanged to RatingHelper.
		RatingHelper.showRating(getActivity(), getCompleteFromString(), "rate", -1f);
	}

	private void onRamCtaClick(View view) {
		if (!isAdded()) return;
		// Each boost button starts BoostActivity with the matching type number (3 RAM, 2 battery,
		// 1 CPU) and this screen's name as the source.
		BoostActivity.start(requireActivity(), 3, getCompleteFromString());
	}

	private void onBatteryCtaClick(View view) {
		if (!isAdded()) return;
		BoostActivity.start(requireActivity(), 2, getCompleteFromString());
	}

	private void onCpuCtaClick(View view) {
		if (!isAdded()) return;
		BoostActivity.start(requireActivity(), 1, getCompleteFromString());
	}

	@Override
	public void dispatchLifecycleEvent(CommonUtils.FragmentEvent fragmentEvent) {
		super.dispatchLifecycleEvent(fragmentEvent);
	}

	@Override
	public void executeIfAlive(Runnable callback) {
		// Delegates the liveness check to FragmentHelper.
		FragmentHelper.executeIfAlive(this, callback);
	}

}
