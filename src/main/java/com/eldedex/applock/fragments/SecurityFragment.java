/*
 * Shows the security tab as a list whose adapter SecurityRecyclerViewAdapter builds from the
 * RecyclerView. The fragment listens to PremiumState from view creation until view destruction and
 * rebuilds the adapter whenever the premium state changes. Each resume requests an interstitial
 * and a banner ad.
 */
package com.eldedex.applock.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import unnamed.AdManager;
import unnamed.AdSize;

import com.google.android.material.internal.ThemeEnforcement;
import com.eldedex.applock.R;
import com.eldedex.applock.adapters.security.SecurityRecyclerViewAdapter;

import unnamed.ThemeColors;

import unnamed.PurchaseListener;
import unnamed.PremiumState;

import unnamed.AdUnitIds;

public class SecurityFragment extends AsyncBaseFragment implements PurchaseListener
{
	private static final String TAG = "AL-SecurityFragment";
	private static final long DEFAULT_PERM_REJECTED_TIME = 300L;
	private RecyclerView recyclerView;
	private static final int CAMERA_PERMISSION = 123;
	private static final String FAKE_COVER_TUTORIAL_ACTION = "FAKE_COVER_TUTORIAL_ACTION";
	private static final String FAKE_COVER_TUTORIAL_EXTRA = "FAKE_COVER_TUTORIAL_EXTRA";


	@Override
	public void onViewCreated2(@NonNull View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated2(view, savedInstanceState);
		initializeFragment(view);
		// Registered per view, paired with the removal in onDestroyView2, so the listener never
		// outlives the view.
		PremiumState.INSTANCE.addListener(this);
	}


	private void initializeFragment(View view)
	{
		recyclerView = view.findViewById(R.id.recycler_view);
		SecurityRecyclerViewAdapter.createAdapter(recyclerView);
	}


	private void requestAds()
	{
		// Ads are requested only while a base activity is attached; this runs on every resume, so
		// returning to the tab requests them again.
		if (getBaseActivity() != null)
		{
			AdManager.preload(getBaseActivity(), AdUnitIds.interstitial());
			AdManager.loadBanner(getBaseActivity(), AdUnitIds.banner(), AdSize.MEDIUM_RECTANGLE, 0, false, null);
		}
	}


	@Override
	@SuppressLint("RestrictedApi")
	protected Context getThemedContext()
	{
		// The context is wrapped in the app theme only when it has no Material theme yet.
		if (!ThemeEnforcement.isMaterialTheme(requireContext()))
			return ThemeColors.wrap(requireContext());

		return requireContext();
	}


	@Override
	public int getLayoutId()
	{
		return R.layout.fragment_security;
	}


	@Override
	public String getScreenName()
	{
		return "security_tab";
	}


	@Override
	public void onDestroyView2()
	{
		super.onDestroyView2();
		PremiumState.INSTANCE.removeListener(this);

		// Detaching the adapter and nulling the field makes onPremiumStateChanged skip any rebuild
		// after the view is gone.
		if (recyclerView != null)
			recyclerView.setAdapter(null);

		recyclerView = null;
	}


	@Override
	public void onResume2()
	{
		super.onResume2();
		requestAds();
	}


	@Override
	public void onSubscriptionsLoaded()
	{

	}


	@Override
	public void onPremiumStateChanged()
	{
		// Skips the rebuild when the fragment is no longer alive or its view has been torn down,
		// since the list field is null then.
		if (!isAlive() || recyclerView == null)
			return;

		SecurityRecyclerViewAdapter.createAdapter(recyclerView);
	}


}
