/*
 * Shows a scrolling list of app suggestions built from a cross-promotion config that loads
 * asynchronously, and keeps that list in step with app installs, removals and premium changes.
 * setData stacks two or three adapters into one ConcatAdapter: an optional premium card, a single
 * summary item, and the list of promoted apps. Each package event moves one app between the
 * promoted list and the summary item, adjusting the summary's count and total in the same step.
 * onViewCreated2 registers the premium and package listeners and then builds the list, and
 * onDestroyView2 removes both listeners.
 */
package com.eldedex.applock.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvano.core.FragmentHelper;
import com.eldedex.applock.R;
import com.eldedex.applock.activities.BaseInterstitialVisibleActivity;
import com.eldedex.applock.adapters.crosspromotion.CrossPromotionAdapter;
import com.eldedex.applock.adapters.suggestions.PremiumCardAdapter;
import com.eldedex.applock.adapters.suggestions.SuggestionsAdapter;

import unnamed.PackageEvents;
import unnamed.PackageListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ThemeColors;

import crosspromotion.CrossPromotionUtils;

import unnamed.AppSettings;
import unnamed.CommonUtils;
import unnamed.DimensionUtils;
import unnamed.PremiumState;
import unnamed.PurchaseListener;

import suggestiontypes.PremiumCardViewType;
import suggestiontypes.SuggestionViewType;

import crosspromotiontypes.CrossPromotionViewType;
import suggestionitems.PremiumCardItem;
import suggestionitems.SuggestionItem;

import crosspromotionitems.ColorSelectableItem;

public class SuggestionsFragment extends AsyncBaseFragment implements PackageListener, PurchaseListener {
	/**
	 * Suffix passed to createItem when an uninstalled app is put back into the promoted list.
	 */
	private static final String urlSuffix = "al_suggestions_card";
	private Context themedContext;
	private ConcatAdapter adapter;
	/**
	 * Per-package percentages from the last loaded config. They are read when an app is re-added,
	 * both to rebuild its item and to take its percentage back off the summary count. The map
	 * stays empty until a config arrives.
	 */
	private Map<String, Float> crossPromotionPercentageMapping = new HashMap<>();

	/**
	 * Returns quietly when the fragment is detached, the view is null or the layout has no rv. The
	 * ConcatAdapter is only built inside the callback, so a null config leaves `adapter`
	 * unchanged, which is null on the first load, and the package handlers then return early.
	 */
	private void setData(View view) {
		if (!isAdded() || view == null) return;
		RecyclerView rv = view.findViewById(R.id.rv);
		if (rv == null) return;
		rv.setLayoutManager(new LinearLayoutManager(getBaseActivity(), RecyclerView.VERTICAL, false));
		CrossPromotionUtils.loadCrossPromotion(getTargetContext(), "al_suggestions_card", "SSC", new CommonUtils.Callback<CrossPromotionUtils.CrossPromotionConfig>() {
			@Override
			public void call(@Nullable CrossPromotionUtils.CrossPromotionConfig result) {
				if (result != null) {
					PremiumCardAdapter premiumCardAdapter = null;
					// Premium users get no premium card, which leaves a two-adapter ConcatAdapter.
					// Callers tell the layouts apart by the adapter count.
					if (!PremiumState.INSTANCE.isPremium())
						premiumCardAdapter = new PremiumCardAdapter(Collections.singletonList(new PremiumCardItem()))
								.RegisterItemType(new PremiumCardViewType());
					CrossPromotionAdapter crossPromotionAdapter = new CrossPromotionAdapter(result.getItems())
							.RegisterItemType(new CrossPromotionViewType());
					SuggestionsAdapter suggestionsAdapter = new SuggestionsAdapter(Collections.singletonList(new SuggestionItem(result.getPrimaryItem(), result.getSecondaryItem())))
							.RegisterItemType(new SuggestionViewType());
					// The mapping is replaced in the same callback as the adapters, so later
					// package events read percentages from the config that built the list.
					crossPromotionPercentageMapping = result.getMappings();
					if (premiumCardAdapter == null)
						adapter = new ConcatAdapter(suggestionsAdapter, crossPromotionAdapter);
					else
						adapter = new ConcatAdapter(premiumCardAdapter, suggestionsAdapter,
								crossPromotionAdapter);
					rv.setAdapter(adapter);
					// Applies the intruder-selfie setting at once, so a freshly built list already
					// reflects it.
					onCheckIntruderSelfie(adapter.getAdapters().size());
				}
			}
		});

	}

	@Override
	protected Context getThemedContext() {
		// The wrapper is created on the first call and reused afterwards, so the theme resource is
		// read only once per fragment instance.
		if (themedContext == null) {
			themedContext = new ContextThemeWrapper(getContext(), ThemeColors.getThemeRes());
		}
		return themedContext;
	}

	/**
	 * Only builds the intent; the caller must start it. NEW_TASK lets it be started from outside
	 * an activity, and CATEGORY_HOME targets the launcher.
	 */
	public Intent navigateToHomeScreen() {
		Intent startMain = new Intent(Intent.ACTION_MAIN);
		startMain.addCategory(Intent.CATEGORY_HOME);
		startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return startMain;
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_suggestions;
	}

	@Override
	public String getScreenName() {
		return "cross_promotion_screen";
	}

	/**
	 * With the setting on, the intruder-selfie entry leaves the promoted list, and its percentage
	 * moves into the summary. With the setting off, the entry is re-added and the arithmetic is
	 * reversed. Example: count 40, total 5 and an entry worth 10 become count 50, total 4 when the
	 * setting is on, and return to 40, 5 when it is off.
	 */
	protected void onCheckIntruderSelfie(int adapterSize) {
		SuggestionsAdapter defaultSuggestionsAdapter;
		CrossPromotionAdapter defaultCrossPromotionAdapter;
		// With the premium card present, the suggestions and cross promotion adapters move one position down.
		if (adapterSize < 3) {
			defaultSuggestionsAdapter = (SuggestionsAdapter) adapter.getAdapters().get(0);
			defaultCrossPromotionAdapter = (CrossPromotionAdapter) adapter.getAdapters().get(1);
		} else {
			defaultSuggestionsAdapter = (SuggestionsAdapter) adapter.getAdapters().get(1);
			defaultCrossPromotionAdapter = (CrossPromotionAdapter) adapter.getAdapters().get(2);
		}
		List<String> selectedApps = CrossPromotionUtils.getSelectedPackages();
		if (AppSettings.isIntruderSelfieEnabled()) {
			// At most one entry is deleted, because the loop breaks right after the delete, so
			// index i never refers to a shifted list.
			for (int i = 0; i < defaultCrossPromotionAdapter.getItemCount(); i++) {
				ColorSelectableItem game = (ColorSelectableItem) defaultCrossPromotionAdapter.get(i);
				if (game.packageName().equals("intruder.selfie")) {
					SuggestionItem suggestionItem = (SuggestionItem) defaultSuggestionsAdapter.get(0);
					suggestionItem.setCount(suggestionItem.getCount() + game.percent());
					suggestionItem.setTotal(suggestionItem.getTotal() - 1);
					defaultCrossPromotionAdapter.delete(i);
					defaultSuggestionsAdapter.update(suggestionItem);
					break;
				}
			}
		} else {
			// Returns when the package is the first selected package or is already listed. This
			// keeps repeated calls, such as one on every resume, from adding a duplicate.
			if (!selectedApps.isEmpty() && selectedApps.get(0).equals("intruder.selfie")) return;
			for (int i = 0; i < defaultCrossPromotionAdapter.getItemCount(); i++) {
				if ("intruder.selfie".equals(((ColorSelectableItem) defaultCrossPromotionAdapter.get(i)).packageName())) return;
			}
			if (adapter != null) {
				if (CrossPromotionUtils.isAvailable("intruder.selfie")) {
					Float percentage = crossPromotionPercentageMapping.get("intruder.selfie");
					// Without a percentage in the mapping the item can't be rebuilt, so the list
					// and the summary stay unchanged.
					if (percentage != null) {
						ColorSelectableItem item = CrossPromotionUtils.createItem(requireContext(), "intruder.selfie", null, "Suggestions_card", percentage);
						SuggestionItem suggestionItem = (SuggestionItem) defaultSuggestionsAdapter.get(0);
						suggestionItem.setCount(suggestionItem.getCount() - item.percent());
						suggestionItem.setTotal(suggestionItem.getTotal() + 1);
						// The insert position is computed from the current list by
						// CrossPromotionUtils.indexOf.
						defaultCrossPromotionAdapter.insert(CrossPromotionUtils.indexOf(defaultCrossPromotionAdapter.getList(), "intruder.selfie"), item);
						defaultSuggestionsAdapter.update(suggestionItem);
					}
				}
			}
		}
	}

	/**
	 * An app that has just been installed no longer needs promoting. Its entry is deleted and its
	 * percentage is moved into the summary. Adapters are indexed from the end, which matches both
	 * the two-adapter and the three-adapter layout.
	 */
	public void onPackageAdded(String packageId) {
		if (!isAdded() || adapter == null) return;
		if (CrossPromotionUtils.isAvailable(packageId)) {
			List<? extends RecyclerView.Adapter<? extends RecyclerView.ViewHolder>> adapters = adapter.getAdapters();
			SuggestionsAdapter defaultSuggestionsAdapter = (SuggestionsAdapter) adapters.get(adapters.size() - 2);
			CrossPromotionAdapter defaultCrossPromotionAdapter = (CrossPromotionAdapter) adapters.get(adapters.size() - 1);
			for (int i = 0; i < defaultCrossPromotionAdapter.getItemCount(); i++) {
				ColorSelectableItem game = (ColorSelectableItem) defaultCrossPromotionAdapter.get(i);
				if (packageId.equals(game.packageName())) {
					SuggestionItem suggestionItem = (SuggestionItem) defaultSuggestionsAdapter.get(0);
					suggestionItem.setCount(suggestionItem.getCount() + game.percent());
					suggestionItem.setTotal(suggestionItem.getTotal() - 1);
					defaultCrossPromotionAdapter.delete(i);
					defaultSuggestionsAdapter.update(suggestionItem);
					break;
				}
			}
		}
	}

	@Override
	public void onPackageRemoved(String packageId) {
		// An uninstalled app is put back into the promoted list when it is still available and has
		// a percentage in the mapping. The summary's count drops by that percentage and its total
		// rises by one.
		if (!isAdded() || adapter == null) return;
		if (CrossPromotionUtils.isAvailable(packageId)) {
			Float percentage = crossPromotionPercentageMapping.get(packageId);
			if (percentage != null) {
				List<? extends RecyclerView.Adapter<? extends RecyclerView.ViewHolder>> adapters = adapter.getAdapters();
				SuggestionsAdapter defaultSuggestionsAdapter = (SuggestionsAdapter) adapters.get(adapters.size() - 2);
				CrossPromotionAdapter defaultCrossPromotionAdapter = (CrossPromotionAdapter) adapters.get(adapters.size() - 1);
				ColorSelectableItem item = CrossPromotionUtils.createItem(getTargetContext(), packageId, urlSuffix, "Suggestions_card", percentage);
				SuggestionItem suggestionItem = (SuggestionItem) defaultSuggestionsAdapter.get(0);
				suggestionItem.setCount(suggestionItem.getCount() - item.percent());
				suggestionItem.setTotal(suggestionItem.getTotal() + 1);
				defaultCrossPromotionAdapter.insert(CrossPromotionUtils.indexOf(defaultCrossPromotionAdapter.getList(), packageId), item);
				defaultSuggestionsAdapter.update(suggestionItem);

			}
		}
	}

	@Override
	public void onPremiumStateChanged() {
		if (!isAdded()) return;
		// Three adapters are expected unless the user is subscribed. On a mismatch the whole list
		// is rebuilt. Example: a list built with the premium card has 3 adapters; after
		// subscribing the desired count is 2, so setData runs. Nothing happens while `adapter` is
		// still null.
		int desiredNumberOfAdapters = 3;
		if (PremiumState.INSTANCE.isSubscribed()) desiredNumberOfAdapters--;
		if (adapter != null && adapter.getAdapters().size() != desiredNumberOfAdapters)
			setData(getView());
	}

	@Override
	public void onResume2() {
		super.onResume2();
		// Re-applies the intruder-selfie setting on every resume, since it may have changed on
		// another screen.
		if (adapter != null)
			onCheckIntruderSelfie(adapter.getAdapters().size());
	}

	@Override
	public void onViewCreated2(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated2(view, savedInstanceState);

		// Check to avoid null pointers.
		if (getBaseActivity() == null) return;

		Toolbar toolbar = view.findViewById(R.id.toolbar);

		getBaseActivity().setSupportActionBar(toolbar);

		// Status-bar padding is applied only once the activity runs the ready callback. By then
		// the fragment may be gone, hence the guard inside the lambda.
		if (getBaseActivity() instanceof BaseInterstitialVisibleActivity) {
			((BaseInterstitialVisibleActivity) getBaseActivity()).markTransitionDone();
			((BaseInterstitialVisibleActivity) getBaseActivity()).runWhenReady(() -> {
				if (!isAdded() || getBaseActivity() == null) return;
				DimensionUtils.setTopPadding(toolbar, getBaseActivity().getStatusBarInset());
				DimensionUtils.setTopPadding(view.findViewById(R.id.root), getBaseActivity().getStatusBarInset());
			});
		}
		// Back navigation removes this fragment, allowing state loss so the commit works after
		// state is saved, and then finishes the host activity.
		toolbar.setNavigationOnClickListener(v -> {
			if (!isAdded() || getBaseActivity() == null) return;
			getParentFragmentManager().beginTransaction()
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).remove(this)
					.commitAllowingStateLoss();
			getBaseActivity().finish();
		});

		// Set status bar color.
		ThemeColors.setStatusBarColor(getBaseActivity(), ThemeColors.getBackgroundColor());
		// These registrations are paired with the removals in onDestroyView2. setData runs last,
		// so events that arrive before the config loads hit the null-adapter guard.
		PremiumState.INSTANCE.addListener(this);
		PackageEvents.register(view.getContext(), this);
		setData(view);

	}

	@Override
	public void onDestroyView2() {
		super.onDestroyView2();
		// Registered in onViewCreated2; the view's next creation registers again.
		PremiumState.INSTANCE.removeListener(this);
		PackageEvents.unregister(requireContext(), this);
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

	@Override
	@CallSuper
	public void onPackageAdded(String packageName, boolean isReplacing) {
		// An update of an installed app changes nothing in the lists.
		if (!isReplacing) onPackageAdded(packageName);
	}

	@Override
	public void onPackageReplaced(String packageName) {
		// An update keeps the app installed, so its suggestion stays as it is.
	}
}
