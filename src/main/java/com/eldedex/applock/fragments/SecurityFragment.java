package com.eldedex.applock.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import ads.AdManager;
import ads.AdSize;

import com.android.billingclient.api.SkuDetails;
import com.syvano.core.CoreApplication;
import com.google.android.material.internal.l_2;
import com.eldedex.applock.R;
import com.eldedex.applock.adapters.security.SecurityRecyclerViewAdapter;

import java.util.List;

import theme.AppThemeSettings;

import billing.PurchaseListener;

import adunits.AdCache;

import utils.RequestBuilder;

/**
 * Security tab. The list adapter is rebuilt whenever purchases update while the view exists.
 */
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
	}


	private void initializeFragment(View view)
	{
		recyclerView = view.findViewById(R.id.recycler_view);
		SecurityRecyclerViewAdapter.createAdapter(recyclerView);
	}


	private void requestAds()
	{
		if (getBaseActivity() != null)
		{
			AdManager.preload(getBaseActivity(), AdCache.getPreloadAdUnitId());
			// The banner uses the activity's CoreApplication when one is available, otherwise the
			// global application.
			AdManager.loadBanner((Context) RequestBuilder.of(getBaseActivity()).map(activity -> activity.getApp(CoreApplication.class)).orElse(CoreApplication.getApplication()), AdCache.getBannerAdUnitId(), AdSize.MEDIUM_RECTANGLE, 0, false, null);
		}
	}


	@Override
	@SuppressLint("RestrictedApi")
	protected Context getThemedContext()
	{
		// The context is wrapped by AppThemeSettings only when l_2.g returns false.
		if (!l_2.g(requireContext()))
			return AppThemeSettings.createThemedContext(requireContext());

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

		// Detaching the adapter and nulling the field makes onPurchasesUpdated skip any rebuild
		// after the view is gone.
		if (recyclerView != null)
			recyclerView.setAdapter(null);

		recyclerView = null;
	}


	@Override
	public void onResume2()
	{
		super.onResume2();
		// Ads are requested on every resume, not only once.
		requestAds();
	}


	@Override
	public void onPurchasesReady(List<SkuDetails> products)
	{

	}


	@Override
	public void onPurchasesUpdated()
	{
		if (!isAlive() || recyclerView == null)
			return;

		// A fresh adapter is created instead of notifying the existing one.
		SecurityRecyclerViewAdapter.createAdapter(recyclerView);
	}


}
