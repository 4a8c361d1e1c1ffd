/*
 * Shows the installed apps as a searchable list split into titled sections, along with an app bar,
 * a search field, a warning header shown while the locking service is not running, and a
 * suggestions view that subscribers do not see. prepareInitialData builds the section list on a
 * background thread from ActionTracker data and the recently locked items in headers. doResume
 * then creates or refreshes the adapter, pre-fills the recycled view pool with inflated rows,
 * attaches the adapter and restores the scroll offset saved in onPause2. Search input is debounced
 * and filters a copy of that list, while an empty query rebuilds it. The two synchronized lists
 * are shared between background and main threads, and isResumeInProgress keeps the setup from
 * being scheduled twice until a loader callback or onDestroyView2 clears it.
 */
package com.eldedex.applock.fragments;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.os.ConfigurationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvano.analytics.Analytics;
import com.syvano.core.ViewEventTask;
import com.syvano.core.FragmentHelper;
import com.bumptech.glide.util.Util;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.internal.TextWatcherAdapter;
import com.eldedex.applock.R;
import com.eldedex.applock.activities.BaseMainActivity;
import com.eldedex.applock.activities.StartUpActivity;
import com.eldedex.applock.adapters.applist.engine2.AppsAdapter;
import com.eldedex.applock.adapters.applist.engine2.viewholder.AppDataViewHolder;
import com.eldedex.applock.engine.lock.engine3.workmanager.ServiceController;
import com.eldedex.applock.utils.AppListViewPool;
import com.eldedex.applock.utils.ItemMapper;
import com.eldedex.applock.views.FocusAwareEditText;
import com.eldedex.applock.views.ScrollAwareRecyclerView;
import com.eldedex.applock.views.collapsingheader.SmoothAppBarBehavior;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import dg.PopupUtils;

import listitems.AppItem;
import listitems.EmptyItem;
import listitems.NoResultsItem;
import listitems.TitleItem;

import suggestions.SuggestionsHandler;

import viewbinders.AfterLockViewType;
import viewbinders.AppDataViewBinder;
import viewbinders.HeaderViewType;
import viewbinders.TitleViewType;

import common.SearchUtils;

import tellh.com.stickyheaderview_rv.adapter.DataBean;
import tellh.com.stickyheaderview_rv.adapter.StickyHeaderViewAdapter;

import loader.AppListLoader;

import tracking.ActionTracker;

import unnamed.AppPrefs;
import unnamed.AppSettings;
import unnamed.CommonUtils;
import unnamed.DimensionUtils;
import unnamed.PremiumState;
import unnamed.PurchaseListener;
import unnamed.ThemeColors;

/**
 * Implements PurchaseListener so that a change in subscription state runs performSuggestions again
 * and shows or hides the suggestions view.
 */
public class AppListFragment extends AsyncBaseFragment implements PurchaseListener {

    private static final String TAG = "AL-AppListFragment";
    /**
     * Debounce delay in milliseconds. Each keystroke cancels the pending search, so only text left
     * unchanged for 300 ms is searched.
     */
    private static final long SEARCH_DELAY = 300;

    private AppBarLayout appBarLayout;
    private ScrollAwareRecyclerView recyclerView;
    private FocusAwareEditText searchView;
    private View appLockerActivateTextView;
    private View appLockerNotActiveHeaderView;
    private View suggestionsView;
    private View fragmentView;
    private AppDataViewBinder appDataViewBinder;


    /**
     * Items for the recently locked section. They are written by setData and by loader callbacks
     * and read by the background rebuild in prepareInitialData, hence the synchronized wrapper.
     */
    private final List<AppItem> headers = Collections.synchronizedList(new ArrayList<>());
    /**
     * Rows handed to the adapter. While data is loading this holds a single EmptyItem placeholder,
     * and otherwise it holds the section titles and apps built by prepareInitialData.
     */
    private final List<DataBean> appListData = Collections.synchronizedList(new ArrayList<>());
    private StickyHeaderViewAdapter adapter;

    /**
     * Query handled last by performSearch. Because it starts empty, an empty text change before
     * any typing is ignored.
     */
    private String lastSearchText = "";

    /**
     * Scroll state captured in onPause2 and used by repositionRecyclerView to put the user back at
     * a comparable row after the list is rebuilt.
     */
    private int lastFirstVisiblePosition = 0, lastItemCount = 0;
    /**
     * Adapter index after which search results are placed. prepareInitialData sets it to the size
     * of the just-cleared list minus one, which is -1, so results replace rows starting at index
     * 0.
     */
    private int searchViewIndex = -1;
    /**
     * The first flag is set as soon as the pool fill starts. The second is set only after every
     * pre-inflated row was added, and it decides whether later calls run their callback.
     */
    private boolean isRecyclerViewPoolPerformed = false, isScrapViewsSuccessful = false;
    /**
     * The first flag, once set by doResume, turns later doResume calls into a cheap reposition
     * until it is cleared. The second flag makes performSuggestions attach the handler only once
     * per view.
     */
    private boolean isResumeInProgress = false, isSuggestionsHandlerAttached = false;

    /**
     * Registers a view event task that waits 200 ms and then reports a screen view only if the
     * fragment is added, tracking is enabled, the host is a BaseMainActivity and no popup is
     * showing.
     */
    public AppListFragment() {
        new ViewEventTask(this) {
            @Override
            public void sendEvent() {
                AppListFragment.this.postDelayed(this::trackScreen, 200);
            }

            private void trackScreen() {
                if (AppListFragment.this.isAdded() && ActionTracker.isTrackingEnabled()
                        && AppListFragment.this.getActivity() instanceof BaseMainActivity
                        && !PopupUtils.isPopupShown(AppListFragment.this.getActivity())) {
                    Analytics.screenView(getContext(), AppListFragment.this.getScreenName(), true);
                }
            }
        };
    }

    /**
     * The screen view is instead reported by the task set up in the constructor and by
     * startLoadingData.
     */
    @Override
    protected boolean sendDefaultViewEvent() {
        // Disable by default - we're manually tracking for this screen
        return false;
    }

    /**
     * Fills a custom recycled view pool on a background thread with app-row holders, about one
     * screen's worth, and then runs callback on the main thread. A repeat call does no work and
     * runs callback only if an earlier fill completed. If a fill stopped early, callback is never
     * run for it.
     */
    private void createScrapViews(@NonNull Runnable callback) {
        if (isRecyclerViewPoolPerformed && recyclerView.getRecycledViewPool() instanceof AppListViewPool) {
            // Scrap views already exist
            if (isScrapViewsSuccessful) {
                callback.run();
            }

            return;
        }

        // Marked before the background work starts so that a second call during the fill takes the
        // early return instead of starting another fill.
        isRecyclerViewPoolPerformed = true;
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        final AppListViewPool viewPool = new AppListViewPool();
        recyclerView.setRecycledViewPool(viewPool);
        // Worked count: a 1920 px tall screen with a 96 px suggestion_size gives 1920 / 96 + 1 =
        // 21 holders.
        CommonUtils.runInBackground(() -> executeIfAlive(() -> {
            // Calculate the estimated app list cell count
            final int scrapViewCount = (int) (getResources().getDisplayMetrics().heightPixels
                    / getResources().getDimensionPixelSize(R.dimen.suggestion_size)) + 1;
            final LayoutInflater inflater = LayoutInflater.from(recyclerView.getContext());
            // Raises the pool limit for this view type to the computed count, so that
            // putRecycledView keeps every pre-inflated holder instead of discarding the ones over
            // the default limit.
            viewPool.setMaxRecycledViews(R.layout.cell_main_app_list, scrapViewCount);

            Field field = null;
            boolean isFieldExists = true;
            try {
                // Writes the holder's private view type through reflection so the pool stores
                // these holders under the row layout id, which the adapter's app rows are expected
                // to request. If the field is missing, holders go in without that type.
                field = RecyclerView.ViewHolder.class.getDeclaredField("mItemViewType");
                field.setAccessible(true);
            } catch (Exception e) {
                e.printStackTrace();
                isFieldExists = false;
            }

            for (int i = 0; i < scrapViewCount; i++) {
                // Checked before each row so that inflation stops once the fragment is gone.
                // isScrapViewsSuccessful then stays false.
                if (!isAlive()) {
                    return;
                }

                // Try to put recycled view
                try {
                    final View view = inflater.inflate(R.layout.cell_main_app_list, recyclerView, false);
                    final AppDataViewHolder holder = appDataViewBinder.createViewHolder(view);
                    if (isFieldExists) {
                        try {
                            field.set(holder, R.layout.cell_main_app_list);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    recyclerView.getRecycledViewPool().putRecycledView(holder);
                } catch (RuntimeException e) {
                    if (!isAlive()) {
                        return;
                    }

                    // We encountered an error. Try again
                    final Field fField = field;
                    final boolean fFieldExists = isFieldExists;
                    if (!(Boolean) CommonUtils.callSafely(Boolean.FALSE, () -> {
                        // Retry synchronously, only while the fragment is still alive
                        if (isAlive()) {
                            try {
                                final View view = inflater.inflate(R.layout.cell_main_app_list, recyclerView, false);
                                final AppDataViewHolder holder = appDataViewBinder.createViewHolder(view);
                                if (fFieldExists) {
                                    try {
                                        fField.set(holder, R.layout.cell_main_app_list);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }

                                recyclerView.getRecycledViewPool().putRecycledView(holder);
                                return Boolean.TRUE;
                            } catch (Exception ex) {
                                // Ignore
                            }
                        }

                        return Boolean.FALSE;
                    })) {
                        // We shall stop. The fragment may be dead or view recycling process is not ideal
                        return;
                    }
                }
            }

            // Reached only after every one of the scrapViewCount rows was added, so a later call
            // to createScrapViews may run its callback right away.
            isScrapViewsSuccessful = true;

            // Scrap views created, continue on the main thread
            CommonUtils.runOnMainThread(() -> {
                if (isAlive()) {
                    callback.run();
                }
            });
        }));
    }

    /**
     * When setup is already pending, only adopts an AppsAdapter that is already on the list and
     * repositions. Otherwise it marks setup as pending and schedules: suggestions visibility,
     * adapter creation, pool fill, then attaching the adapter and restoring scroll.
     */
    private void doResume() {
        if (isResumeInProgress) {
            // Covers a second resume while the first setup is still in flight. The list may
            // already hold an AppsAdapter even though the field was cleared.
            if (recyclerView != null && recyclerView.getAdapter() != null) {
                if (adapter == null && recyclerView.getAdapter() instanceof AppsAdapter) {
                    adapter = (StickyHeaderViewAdapter) recyclerView.getAdapter();
                }
                repositionRecyclerView();
            }

            return;
        }

        if (getBaseActivity() != null) {
            // Set before scheduling so that another onResume2 or loader callback does not queue a
            // second full setup.
            isResumeInProgress = true;
            getBaseActivity().runOrDeferUntilResumed(new Runnable() {
                @Override
                public void run() {
                    executeIfAlive(this::showSuggestionsAndCreateAdapter);
                }

                // Hides suggestions for subscribers before the list is built, then creates or
                // refreshes the adapter and continues with the pool fill.
                private void showSuggestionsAndCreateAdapter() {
                    if (suggestionsView != null) {
                        if (PremiumState.INSTANCE.isSubscribed()) {
                            DimensionUtils.hide(suggestionsView);
                        } else {
                            DimensionUtils.show(suggestionsView);
                        }
                    }

                    if (recyclerView != null) {
                        createAppsAdapter(() -> executeIfAlive(this::createScrapViewsIfReady));
                    }
                }

                // Reached through createAppsAdapter's callback. prepareInitialData can call that
                // callback more than once, so this may run several times per setup.
                private void createScrapViewsIfReady() {
                    // A null adapter sends a retry after 200 ms. Because isResumeInProgress is
                    // still true at that point, the retried doResume takes its early branch, which
                    // only adopts an attached adapter and repositions.
                    if (adapter == null) {
                        // This may happen if the initial data generation has not completed yet. Try again.
                        CommonUtils.runDelayed(200, () -> retryDoResume(AppListFragment.this));
                        return;
                    }

                    // Create scrap view now
                    createScrapViews(this::setUpRecyclerView);
                }

                // Runs on the main thread after the pool fill, so the first layout can reuse the
                // pre-inflated holders.
                private void setUpRecyclerView() {
                    recyclerView.setHasFixedSize(true);

                    // Normally createScrapViews has already set a layout manager. This covers a
                    // pool that was in place without one.
                    if (recyclerView.getLayoutManager() == null) {
                        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(),
                                LinearLayoutManager.VERTICAL, false));
                    }
                    // The adapter is attached only here, after the pool is filled. The pool is
                    // then marked clearable, and the saved scroll position is applied.
                    recyclerView.setAdapter(adapter);

                    ((AppListViewPool) recyclerView.getRecycledViewPool()).setClearable(true);

                    repositionRecyclerView();
                }
            });
        }
    }

    /**
     * Static entry point used by the delayed retry in doResume. It calls doResume on the given
     * instance.
     */
    private static void retryDoResume(@NonNull AppListFragment fragment) {
        fragment.doResume();
    }

    /**
     * Returns false once the fragment is no longer alive or added, and otherwise reports landscape
     * orientation.
     */
    private boolean isHorizontal() {
        if (!isAlive()) return false;
        return isAdded() && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * True for the large and extra-large screen size buckets, since both are at or above
     * SCREENLAYOUT_SIZE_LARGE after masking.
     */
    private boolean isTablet() {
        if (!isAlive()) return false;
        return isAdded() && (getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_app_list2;
    }

    /**
     * @return if this fragment has processed the back press event or not
     */
    public boolean isBackPressProcessed() {
        if (searchView == null) {
            return false;
        }

        // Clearing the text also fires afterTextChanged, which schedules an empty search that
        // restores the full list 300 ms later.
        if (isFragmentViewCreated() && searchView.hasFocus()) {
            searchView.clearFocus();
            searchView.setText("");
            return true;
        }
        return false;
    }

    /**
     * Stores the recommended apps as the lock set, sets the installer flag and rebuilds the list.
     * The work runs at once when apps are loaded and no loader is running, and otherwise it waits
     * for a loader listener registered under key 3.
     */
    public void lockRecommendedApps() {
        if (isAdded()) {
            CommonUtils.runInBackground(() -> {
                Runnable runnable = () -> {
                    AppSettings.setAppsToLock(BaseMainActivity.getRecommendedApps());
                    AppPrefs.putBoolean("package_installer_locked", true);
                    post(this::notifyDataSetChanged);
                };
                // An empty app list or a running loader means the recommended set cannot be
                // applied yet. The runnable is then posted when the loader reports back.
                if (ActionTracker.getAllApps().size() != 0 && !AppListLoader.isRunning()) {
                    runnable.run();
                } else {
                    AppListLoader.addListener(3, (lockedItems, unlockedItems) -> post(runnable));
                }
            });
        }
    }

    /**
     * Detaches the adapter and drops every view reference, so the next view creation runs the full
     * setup again. It also removes the loader listener that prepareInitialData registers under key
     * 2.
     */
    @Override
    public void onDestroyView2() {
        super.onDestroyView2();

        if (recyclerView != null) {
            recyclerView.setAdapter(null);
            adapter = null;
        }

        // Cleared so that doResume for a new view schedules setup instead of only repositioning.
        isResumeInProgress = false;

        recyclerView = null;
        appLockerNotActiveHeaderView = null;
        appLockerActivateTextView = null;
        appBarLayout = null;
        searchView = null;
        fragmentView = null;
        isSuggestionsHandlerAttached = false;

        AppListLoader.removeListener(2);
    }

    /**
     * Saves scroll state only when the loader is idle and the list is fully wired.
     * findFirstCompletelyVisibleItemPosition returns -1 when no row is fully visible, and
     * repositionRecyclerView treats that as scroll to top.
     */
    @Override
    public void onPause2() {
        super.onPause2();
        if (isFragmentViewDestroyed()) return;

        if (!AppListLoader.isRunning() && recyclerView != null
                && recyclerView.getLayoutManager() != null && recyclerView.getAdapter() != null) {
            lastFirstVisiblePosition = ((LinearLayoutManager)
                    recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
            lastItemCount = recyclerView.getAdapter().getItemCount();
        }

    }

    @Override
    public String getScreenName() {
        return "app_list";
    }

    /**
     * Runs doResume and then attaches the suggestions handler on every resume, independently of
     * the isSuggestionsHandlerAttached flag used by performSuggestions.
     */
    @Override
    public void onResume2() {
        super.onResume2();
        if (isFragmentViewDestroyed()) return;

        doResume();

        // Initialize the subscription handler for the suggestions
        SuggestionsHandler.attach(this, suggestionsView);
    }

    /**
     * Creates the app row binder with its two drawables, wires the views and seeds headers from
     * StartUpActivity. If the startup task is still running, a one-shot local broadcast receiver
     * waits for it. Otherwise the data is copied now if present.
     */
    @Override
    public void onViewCreated2(@NonNull View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated2(v, savedInstanceState);

        fragmentView = v;

        appDataViewBinder = new AppDataViewBinder(
                AppCompatResources.getDrawable(requireContext(), R.drawable.pirate_logo),
                AppCompatResources.getDrawable(requireContext(), ThemeColors.getLockIconRes())
        );

        initViews(v);

        if (getActivity() != null) {
            if (StartUpActivity.task != null &&
                    StartUpActivity.task.getStatus() != AsyncTask.Status.FINISHED) {
                LocalBroadcastManager.getInstance(getActivity())
                        .registerReceiver(new BroadcastReceiver() {
                            @Override
                            public void onReceive(Context context, Intent intent) {
                                // Copies headers only on the main thread and only when appInfo
                                // exists. The receiver unregisters itself in every case, so only
                                // the first broadcast is handled.
                                if (Util.isOnMainThread() && StartUpActivity.appInfo != null) {
                                    setData(new ArrayList<>(StartUpActivity.headerInfo));
                                }
                                LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
                            }
                        }, new IntentFilter("com.eldedex.applocker.ACTION_APP_ICON"));
            } else if (StartUpActivity.appInfo != null && StartUpActivity.headerInfo != null) {
                // setData copies the items into headers, so the static list is not kept by
                // reference.
                setData(StartUpActivity.headerInfo);
            }
        }
    }

    /**
     * Finds the views again if they were cleared. If the restored list is scrolled away from the
     * top, it collapses the app bar without animation just before the next draw.
     */
    @Override
    public void onViewStateRestored2(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored2(savedInstanceState);
        if (!isAdded()) return;

        if (recyclerView == null && fragmentView != null) {
            recyclerView = fragmentView.findViewById(R.id.rv_main_app_list);
            appBarLayout = fragmentView.findViewById(R.id.appbar_layout);
        }

        // The pre-draw listener removes itself first, so the collapse happens once, and it returns
        // true so that the frame still draws.
        if (recyclerView != null && recyclerView.getScrollYValue() != 0) {
            appBarLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    appBarLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                    appBarLayout.setExpanded(false, false);
                    return true;
                }
            });
        }
    }

    /**
     * Does nothing unless an adapter exists. It shows the placeholder row, reports a screen view
     * and runs AppListLoader on the thread pool executor.
     */
    public void startLoadingData() {
        if (isAdded() && getActivity() != null && adapter != null) {
            appListData.clear();
            appListData.add(new EmptyItem());
            adapter.refresh(appListData);

            Analytics.screenView(getContext(), getScreenName(), true);

            new AppListLoader(getActivity().getApplicationContext(), new AppListLoader.OnLoadedListener() {
                @Override
                public void onLoaded(List<AppItem> appItems, List<AppItem> headerItems) {
                    if (isAdded()) {
                        // Clearing the flag makes the doResume below schedule a full setup with
                        // the new headers instead of only repositioning.
                        isResumeInProgress = false;
                        headers.clear();
                        headers.addAll(headerItems);
                        doResume();
                    }
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void dispatchLifecycleEvent(CommonUtils.FragmentEvent event) {
        super.dispatchLifecycleEvent(event);
    }

    /**
     * Delegates to FragmentHelper, which every guarded callback in this class goes through.
     */
    @Override
    public void executeIfAlive(Runnable runnable) {
        FragmentHelper.executeIfAlive(this, runnable);
    }

    @Override
    public void onPremiumStateChanged() {
        performSuggestions();
    }

    /**
     * Replaces the recently locked items with a copy of headerItems. The adapter is not refreshed
     * here, so the change shows up on the next prepareInitialData.
     */
    private void setData(final List<AppItem> headerItems) {
        headers.clear();
        headers.addAll(headerItems);
    }

    /**
     * prepareInitialData calls its callback once with the placeholder and again after the sections
     * are built. Both paths below can therefore refresh or build the adapter and run
     * postAdapterCreate twice.
     */
    private void createAppsAdapter(final Runnable postAdapterCreate) {
        executeIfAlive(() -> {
            // An existing adapter is refreshed with whatever appListData holds at each callback:
            // first the placeholder, then the full list.
            if (adapter != null) {
                prepareInitialData(() -> {
                    if (adapter != null) {
                        adapter.refresh(appListData);

                        if (postAdapterCreate != null) {
                            postAdapterCreate.run();
                        }
                    }
                });
            } else {
                prepareInitialData(() -> {
                    // A new adapter registers four row types: after-lock, title, header, and the
                    // app rows from appDataViewBinder. It is not attached to the list here, since
                    // setUpRecyclerView does that after the pool fill.
                    adapter = new AppsAdapter(appListData)
                            .RegisterItemType(new AfterLockViewType())
                            .RegisterItemType(new TitleViewType())
                            .RegisterItemType(new HeaderViewType())
                            .RegisterItemType(appDataViewBinder);
                    adapter.setDataSetChangeListener(new StickyHeaderViewAdapter.DataSetChangeListener() {
                        @Override
                        public void remove(int i) {
                        }

                        @Override
                        public void onClearAll() {
                        }
                    });

                    if (postAdapterCreate != null) {
                        postAdapterCreate.run();
                    }
                });
            }
        });
    }

    private LayoutTransition getLayoutTransition() {
        return null;
    }


    /**
     * Runs through executeIfAlive. View lookups come first, and the remaining wiring stops if the
     * fragment was detached or its view destroyed in the meantime.
     */
    @SuppressLint("RestrictedApi")
    private void initViews(View v) {
        executeIfAlive(() -> {
            recyclerView = v.findViewById(R.id.rv_main_app_list);
            searchView = v.findViewById(R.id.search_view);
            appLockerActivateTextView = v.findViewById(R.id.view_start_locker);
            appLockerNotActiveHeaderView = v.findViewById(R.id.app_locker_not_active_header_view);
            appBarLayout = v.findViewById(R.id.appbar_layout);
            suggestionsView = v.findViewById(R.id.suggestions_view);

            if (!isAdded() || isFragmentViewDestroyed()) return;

            // Debounces search. Each change cancels the pending runnable and schedules it again.
            // Example: typing "ma" then "map" within 300 ms gives one search for "map".
            searchView.addTextChangedListener(new TextWatcherAdapter() {
                private final Runnable searchRunnable = this::searchWithCurrentText;
                private Editable pendingText;

                private void searchWithCurrentText() {
                    if (pendingText != null) {
                        performSearch(pendingText.toString());
                    }
                }

                @Override
                public void afterTextChanged(@NonNull Editable text) {
                    CommonUtils.removeCallbacks(searchRunnable);

                    // The Editable is kept rather than a string, so the delayed search reads the
                    // field's content at the time it runs.
                    pendingText = text;
                    CommonUtils.runDelayed(SEARCH_DELAY, searchRunnable);
                }
            });

            // Only when the list is at the top does focus collapse the app bar to make room and
            // losing focus expand it again. A scrolled list keeps its app bar state.
            searchView.addListener(new FocusAwareEditText.FocusListener() {
                @Override
                public void onFocusGained() {
                    if (recyclerView.getScrollYValue() == 0) {
                        appBarLayout.setExpanded(false /* expanded */, true /* animate */);
                    }
                }

                @Override
                public void onFocusLost() {
                    if (recyclerView.getScrollYValue() == 0) {
                        appBarLayout.setExpanded(true /* expanded */, true /* animate */);
                    }
                }
            });

            //refresh locker active status text
            if (!ServiceController.isServiceRunning(getActivity())) {
                DimensionUtils.show(appLockerNotActiveHeaderView);
            } else {
                DimensionUtils.hide(appLockerNotActiveHeaderView);
            }
            // The activation text asks the host BaseMainActivity to set its master switch.
            appLockerActivateTextView.setOnClickListener(view1 -> {
                if (isAdded() && getActivity() instanceof BaseMainActivity) {
                    ((BaseMainActivity) getActivity()).setMasterSwitchCheckedState();
                }
            });

            // Attach the smooth scrolling behavior once the app bar is laid out
            DimensionUtils.doOnLayout(appBarLayout, () -> {
                ((CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams()).setBehavior(new SmoothAppBarBehavior(recyclerView));
            });

            // Applied to each ViewGroup that DimensionUtils.forEachParent and forEachView hand it
            // for the app bar. Since getLayoutTransition returns null, those groups end up with no
            // LayoutTransition.
            CommonUtils.Callback<View> action = viewToCheck -> {
                if (viewToCheck instanceof ViewGroup) {
                    ((ViewGroup) viewToCheck).setLayoutTransition(getLayoutTransition());
                }
            };
            DimensionUtils.forEachParent(appBarLayout, action);
            DimensionUtils.forEachView(appBarLayout, action);

            // Sets the initial suggestions visibility once the views are wired.
            performSuggestions();
        });
    }

    /**
     * Looks the suggestions view up again from the current fragment view. Subscribers get it
     * hidden. Others get it shown, with the handler attached once per view, because onDestroyView2
     * resets the flag.
     */
    private void performSuggestions() {
        View currentFragmentView = fragmentView;
        if (isAlive() && currentFragmentView != null) {
            View suggestionsView = currentFragmentView.findViewById(R.id.suggestions_view);
            if (suggestionsView == null) return;

            if (PremiumState.INSTANCE.isSubscribed()) {
                DimensionUtils.hide(suggestionsView);
            } else {
                DimensionUtils.show(suggestionsView);
                // The flag prevents repeated premium state changes from attaching the handler
                // again to the same view.
                if (!isSuggestionsHandlerAttached) {
                    SuggestionsHandler.attach(this, suggestionsView);
                    isSuggestionsHandlerAttached = true;
                }
            }
        }
    }


    /**
     * Resets to a placeholder and runs postRefresh right away, then rebuilds on a background
     * thread and runs postRefresh again. Sections come in the order system, recommended, recently
     * locked and all apps, and each gets a title only if it is non-empty, except all apps, which
     * always gets one.
     */
    private void prepareInitialData(@Nullable Runnable postRefresh) {
        appListData.clear();
        appListData.add(new EmptyItem());
        // First callback: the adapter shows only the placeholder until the background rebuild
        // finishes.
        if (postRefresh != null) CommonUtils.runOnMainThread(postRefresh);

        CommonUtils.runInBackground(() -> {
            if (isAlive()) {
                final List<AppItem> systemApps =
                        ItemMapper.toAppItems(ActionTracker.getSystemApps());
                final List<AppItem> recommendedApps =
                        ItemMapper.toAppItems(ActionTracker.filterRecommendedApps(BaseMainActivity.getRecommendedApps()));
                final List<AppItem> apps = ItemMapper.toAppItems(ActionTracker.getAllApps());
                // Refers to the headers list itself, so the loader listener below refills headers.
                final List<AppItem> recentlyLockedApps = headers;

                // No apps yet and the loader still running: a listener under key 2 drops the
                // adapter, refills headers and, if the fragment is resumed, clears the flag and
                // runs the full setup again. Meanwhile the placeholder is shown.
                if (apps.size() == 0 && AppListLoader.isRunning()) {
                    AppListLoader.addListener(2, (lockedItems, recentApps) -> {
                        adapter = null;

                        recentlyLockedApps.clear();
                        recentlyLockedApps.addAll(recentApps);
                        if (isFragmentResumed()) {
                            isResumeInProgress = false;
                            doResume();
                        }
                    });

                    // Clear data and show progress item
                    appListData.clear();
                    appListData.add(new EmptyItem());
                    if (postRefresh != null) CommonUtils.runOnMainThread(postRefresh);
                    return;
                }

                appListData.clear();
                // The list was just cleared, so this is always -1. Search results then start at
                // adapter index 0.
                searchViewIndex = appListData.size() - 1;

                if (systemApps.size() > 0) {
                    appListData.add(new TitleItem(
                            getString(R.string.system_apps)));
                    appListData.addAll(systemApps);
                }

                if (recommendedApps.size() > 0) {
                    appListData.add(new TitleItem(
                            getString(R.string.app_list_recommended_apps)));
                    appListData.addAll(recommendedApps);
                }

                if (recentlyLockedApps.size() > 0) {
                    appListData.add(new TitleItem(
                            getString(R.string.recently_locked_apps)));
                    appListData.addAll(recentlyLockedApps);
                }

                // Worked layout: 2 system, 0 recommended, 1 recently locked and 40 apps give 3
                // titles plus the always-present all apps title and 43 rows, which is 47 entries.
                appListData.add(new TitleItem(getString(R.string.all_apps)));
                appListData.addAll(apps);

                if (postRefresh != null) CommonUtils.runOnMainThread(postRefresh);
            }
        });
    }

    /**
     * Shows the not-active warning when the locking service is reported as stopped, and hides it
     * otherwise.
     */
    public void refreshWarningCard(boolean appLockerStatus) {
        executeIfAlive(() -> {
            if (appLockerStatus) {
                DimensionUtils.hide(appLockerNotActiveHeaderView);
            } else {
                DimensionUtils.show(appLockerNotActiveHeaderView);
            }
        });
    }

    /**
     * Forwards the feature type to the host BaseMainActivity, which switches tabs.
     */
    public void onMagicItemClicked(int featureHostType) {
        executeIfAlive(() -> {
            if (getActivity() instanceof BaseMainActivity) {
                ((BaseMainActivity)getActivity()).selectTabAndNotify(featureHostType);
            }
        });
    }

    /**
     * Restores scroll after a rebuild by shifting the saved first position by the change in item
     * count and clamping it to the list bounds.
     */
    private void repositionRecyclerView() {
        executeIfAlive(() -> {
            if (recyclerView != null && adapter != null) {
                // A saved position of -1, or a saved count of 0 or 1 (an empty list or just the
                // placeholder), gives no usable offset, so the list scrolls to the top.
                if (lastFirstVisiblePosition < 0 || lastItemCount <= 1) {
                    if (adapter.getItemCount() > 0 && recyclerView.getLayoutManager() != null) {
                        recyclerView.getLayoutManager().scrollToPosition(0);
                    }
                } else {
                    final int currentItemCount = adapter.getItemCount();
                    if (currentItemCount == 0) return;

                    // Example: saved row 10 of 50, and the list now has 53 rows, gives 10 + 3 =
                    // 13. Saved row 2 of 50 with 40 rows now gives -8, which is clamped to 0.
                    int pos = lastFirstVisiblePosition + (currentItemCount - lastItemCount);
                    if (pos < 0) {
                        pos = 0;
                    } else if (pos >= currentItemCount) {
                        pos = currentItemCount - 1;
                    }

                    if (recyclerView.getLayoutManager() != null) {
                        recyclerView.getLayoutManager().scrollToPosition(pos);
                    }
                }
            }
        });
    }

    /**
     * Rebuilds and refreshes only when an adapter exists. Through prepareInitialData the adapter
     * first shows the placeholder and then the full list.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void notifyDataSetChanged() {
        executeIfAlive(() -> {
            if (adapter != null) {
                prepareInitialData(() -> {
                    if (adapter != null) {
                        adapter.refresh(appListData);
                    }
                });
            }
        });
    }

    /**
     * Non-empty text filters a copy of appListData and replaces the rows after searchViewIndex
     * with the matches or a no-results row. Empty text rebuilds the full list and replaces every
     * adapter row.
     */
    private void performSearch(String text) {
        executeIfAlive(() -> {
            // Repeated text, such as the empty string set by the back press when the field is
            // already empty, does not trigger another search.
            if (Objects.equals(text, lastSearchText)) {
                // Nothing changed, ignore
                return;
            }

            lastSearchText = text;
            if (!TextUtils.isEmpty(text)) {
                final Locale locale = ConfigurationCompat.getLocales(requireActivity().getResources().getConfiguration()).get(0);
                // Works on a copy so that the shared list backing the unfiltered view stays
                // intact.
                final List<DataBean> data = new ArrayList<>(appListData);
                final AtomicReference<Boolean> containsData = new AtomicReference<>(Boolean.FALSE);

                final Set<String> splittedSearchString = SearchUtils.getSearchVariants(getActivity(),
                        text.trim().replaceAll(" +", " "));
                final Set<String> found = new HashSet<>();

                // Removes every row that is not an AppItem, so titles and the placeholder are
                // dropped. An app is kept when some search variant matches its label words and its
                // package has not already been kept.
                CommonUtils.removeIf(data, i -> {
                    if (!(i instanceof AppItem)) return true;
                        // Reset for each row, so an app that matches no variant is removed.
                        containsData.set(Boolean.FALSE);

                        AppItem app = (AppItem) i;

                        // Repeated spaces are collapsed before splitting, so "Google  Maps"
                        // becomes the two words "google" and "maps".
                        String[] labelWords = app.getLabel().trim().replaceAll(" +", " ").split(" ");
                        if (labelWords.length > 0) {
                            longLoop:
                            for (String match : splittedSearchString) {
                                String[] matchWords = match.trim().replaceAll(" +", " ").split(" ");
                                if (matchWords.length > 0) {
                                    // Counts label word and variant word pairs where the label
                                    // word starts with the variant word, summed over all label
                                    // words. Example: variant "go ma" against "Google Maps" counts
                                    // 1 at "google" and 2 at "maps", which equals the 2 variant
                                    // words, so it matches.
                                    int counter = 0;
                                    for (String label : labelWords) {
                                        for (String matchWord : matchWords) {
                                            if (label.toLowerCase(locale).startsWith(matchWord.toLowerCase(locale))) {
                                                ++counter;
                                            }

                                            if (counter == matchWords.length) {
                                                // The first row for a package is kept and later
                                                // duplicates are dropped. An app listed under
                                                // recommended and again under all apps appears once,
                                                // in the earlier section.
                                                containsData.set(!found.contains(app.getPackageName()));
                                                found.add(app.getPackageName());
                                                break longLoop;
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        return !containsData.get();
                });

                // Empty after filtering means a no-results row is appended. Otherwise a search
                // results title is placed in front.
                final boolean finalContainsData = !data.isEmpty();
                found.clear();

                if (!isAdded()) {
                    return;
                }

                CommonUtils.runOnMainThread(() -> {
                    if (isAdded() && adapter != null) {
                        // Remove everything after the search position
                        final int firstResultIndex = searchViewIndex + 1;
                        // Deletes from searchViewIndex + 1 until the adapter is that size. With
                        // -1, every row is removed before the results are appended.
                        while (firstResultIndex < adapter.getItemCount()) {
                            adapter.delete(firstResultIndex);
                        }

                        if (!finalContainsData) {
                            data.add(new NoResultsItem());
                        } else {
                            data.add(0, new TitleItem(getString(R.string.search_results)));
                        }

                        for (int i = 0; i < data.size(); ++i) {
                            adapter.append(data.get(i));
                        }
                    }
                });
            } else {
                if (!isAdded()) {
                    return;
                }

                // We shall reset the data to the original value.
                CommonUtils.runOnMainThread(() -> {
                    if (!isAdded()) {
                        return;
                    }

                    // The callback runs twice: first it fills the adapter with the placeholder,
                    // then with the rebuilt sections.
                    prepareInitialData(() -> {
                        if (adapter == null || appListData == null) {
                            return;
                        }

                        // Rows are removed one by one from the front until the adapter is empty,
                        // then the snapshot is appended.
                        while (adapter.getItemCount() > 0) {
                            adapter.delete(0);
                        }

                        final List<DataBean> snapshot;
                        // Copied while holding the list's own lock, which synchronizedList also
                        // uses for its methods. The adapter is then fed from this copy instead of
                        // from the shared list that a background rebuild may change.
                        synchronized (appListData) {
                            snapshot = new ArrayList<>(appListData);
                        }
                        for (DataBean item : snapshot) {
                            adapter.append(item);
                        }
                    });
                });
            }
        });
    }
}
