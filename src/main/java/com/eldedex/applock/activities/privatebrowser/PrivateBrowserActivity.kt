/*
 * Runs a private browsing screen that keeps one fragment per tab in a single container, shows only
 * the current tab, and swaps in a live-tabs overview fragment when the tab counter is tapped. The
 * tab list lives in the shared BrowserTabManager, while currentTab records which fragment is
 * visible; addTab, switchToTab, closeTab and closeLiveTabs each build a fragment transaction and
 * keep that field, the counter text and the overview in step. Leaving goes through
 * clearBrowserData, which replaces the tabs with a clear-data fragment and wipes stored browser
 * data, while a companion flag makes back presses do nothing. Companion flags that other code can
 * change decide whether onPause posts a pause notification, and ad views are toggled from
 * PremiumState on resume and whenever the home screen's visibility changes.
 */
package com.eldedex.applock.activities.privatebrowser

import android.annotation.SuppressLint
import android.app.NotificationManager
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout

import com.syvano.analytics.Analytics
import com.syvano.core.BGNBaseActivity
import com.eldedex.applock.R
import com.eldedex.applock.activities.BaseLockActivity
import com.eldedex.applock.activities.PremiumActivity

import java.util.Objects

import unnamed.AppSettings
import unnamed.BrowserClearDataFragment
import unnamed.BrowserDataCleaner
import unnamed.BrowserSessionTracker
import unnamed.BrowserTab
import unnamed.BrowserTabFragment
import unnamed.BrowserTabManager
import unnamed.LiveTabsFragment
import unnamed.FeatureFlags
import unnamed.PauseNotification
import unnamed.PremiumState
import unnamed.PrivateBrowserShortcutDialog
import unnamed.TabIdGenerator
import unnamed.TabsAdapter

class PrivateBrowserActivity : BGNBaseActivity() {

    /**
     * Used as the log tag in setupVpnAd and also passed as the third argument to
     * tabsAdapter.saveTabPreview.
     */
    private val TAG = "PrivateBrowserActivity"
    /**
     * Tag under which the live tabs overview is added; every lookup of the overview in this class
     * uses it.
     */
    private val liveTabsFragmentTag = "liveTabsFragment"
    private var initialFlag = true
    /**
     * Written only by setLiveTabsVisible; onBackPressed reads it so that, while the overview is
     * open, back skips web history and goes straight to the quit logic.
     */
    private var liveTabsVisible = false

    // Main bottom bar views
    private var tabCountTextView: TextView? = null
    private var backButton: ImageView? = null
    private var forwardButton: ImageView? = null
    private var homeButton: ImageView? = null
    private var mainBottomBarLayout: LinearLayoutCompat? = null

    // Live tabs bottom bar views
    private var liveTabsBottomBar: View? = null
    private var liveTabsBackButton: ImageView? = null
    private var liveTabsNewTabButton: ImageView? = null
    private var liveTabsDeleteAllButton: ImageView? = null

    private var tabsAdapter: TabsAdapter? = null

    /**
     * Double-press-to-quit counter: 0 means the next back press only shows a toast and sets it to
     * 1; a press while it is 1 clears browser data. A delayed call to resetBackPressCount puts it
     * back to 0.
     */
    private var backPressCount: Int = 0
    /**
     * Tab whose fragment is on screen; null before the first tab is added and after onDestroy, and
     * set by addTab, switchToTab and closeTab.
     */
    private var currentTab: BrowserTab? = null
    private var clearDataRequested = false
    private var bannerAdLayout: LinearLayoutCompat? = null
    private var bannerImageView: ImageView? = null
    private var closeBannerButton: ImageView? = null
    private var adImageView: ImageView? = null
    private var notificationManager: NotificationManager? = null
    private var removeAdLayout: ConstraintLayout? = null

    /**
     * Tab manager and session tracker start before the privacy check, so they also run on the
     * redirect path, whose early return leaves every view field null.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_private_browser)

        BrowserTabManager.initialize()
        BrowserSessionTracker.start()

        // Until the privacy note is handled, the lock launcher is opened in a cleared task and
        // this activity finishes before binding any view or creating a tab.
        if (!AppSettings.isPrivacyNoteHandled()){
            val intent = BaseLockActivity.createLauncherIntent(this)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
            finish()
            return
        }

        tabCountTextView = findViewById(R.id.browser_tab_count_textview)
        backButton = findViewById(R.id.browser_back_button)
        forwardButton = findViewById(R.id.browser_forward_button)
        homeButton = findViewById(R.id.browser_home_button)
        mainBottomBarLayout = findViewById(R.id.mainBottomBarLayout)

        liveTabsBottomBar = findViewById(R.id.live_tabs_bottom_bar)
        // These buttons are looked up inside the live tabs bar; if that bar is missing they stay
        // null and the safe calls below attach no listeners.
        liveTabsBackButton = liveTabsBottomBar?.findViewById(R.id.live_tabs_back_button)
        liveTabsNewTabButton = liveTabsBottomBar?.findViewById(R.id.live_tabs_new_tab_button)
        liveTabsDeleteAllButton = liveTabsBottomBar?.findViewById(R.id.live_tabs_delete_all_button)

        removeAdLayout = findViewById(R.id.browserRemoveAdLayout)
        bannerAdLayout = findViewById(R.id.browserBannerAdLayout)
        bannerImageView = findViewById(R.id.browserBannerImageView)
        closeBannerButton = findViewById(R.id.browserCloseBannerButton)
        adImageView = findViewById(R.id.adImageView)

        tabsAdapter = TabsAdapter()

        // currentTab is still null here, so addTab uses replace for this first tab and the counter
        // is already bound to show 1.
        openNewTab()
        setupTabCountButton()
        setupDeleteAllTabsButton()
        setupHomeButton()
        // The shortcut prompt runs one second later, after the first tab's transaction has been
        // committed.
        scheduleShortcutPrompt()

        liveTabsNewTabButton?.setOnClickListener { onNewTabClick(this@PrivateBrowserActivity) }
        liveTabsBackButton?.setOnClickListener { onLiveTabsBackClick(this@PrivateBrowserActivity) }

        removeAdLayout?.setOnClickListener {
            // Redirect to PremiumActivity when remove ad layout is clicked
            onRemoveAdsClick(this@PrivateBrowserActivity)
        }

        // Close button of the banner opens the premium screen
        closeBannerButton?.setOnClickListener {
            onCloseBannerClick(this@PrivateBrowserActivity)
        }
        // Kept so onResume and openAfterCleaningScreen can cancel the pause notification.
        notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // A missing extra counts as false, so the view is logged with source "shortcut".
        logBrowserView(intent.getBooleanExtra("LAUNCH_FROM_IN_APP", false))

    }

    /**
     * Back only steps through the current tab's web history; unlike onBackPressed it never starts
     * the quit sequence.
     */
    fun setupBackButton() {
        backButton?.setOnClickListener { onBackClick(this@PrivateBrowserActivity) }
    }

    fun setupForwardButton() {
        forwardButton?.setOnClickListener { onForwardClick(this@PrivateBrowserActivity) }
    }

    fun setupHomeButton() {
        homeButton?.setOnClickListener { onHomeClick(this@PrivateBrowserActivity) }
    }

    fun setupDeleteAllTabsButton() {
        liveTabsDeleteAllButton?.setOnClickListener { onDeleteAllTabsClick(this@PrivateBrowserActivity) }
    }

    /**
     * Non-premium users get the notification only when showPauseNotification is true and
     * shouldKeepService is false; premium users ignore shouldKeepService. Example: non-premium
     * with both flags true posts nothing, while premium with the same flags posts it.
     */
    override fun onPause() {
        super.onPause()
        val manager = PauseNotification(this)

        val isPremium = PremiumState.INSTANCE.isPremium()

        if (isPremium.not()) {
            if (showPauseNotification && shouldKeepService.not()) {
                manager.show()
            }
        } else {
            if (showPauseNotification) {
                manager.show()
            }
        }
    }

    /**
     * handleIntent runs on every resume, so a browser view event is logged each time the screen
     * returns to the foreground.
     */
    override fun onResume() {
        super.onResume()
        handleIntent(intent)

        // The two PremiumState checks are independent: ad-free hides the remove-ads card and the
        // banner, premium hides the card and the banner's close button, so a user who is both
        // loses all three.
        if(PremiumState.INSTANCE.isAdFree()) {
            removeAdLayout?.visibility = View.GONE
            bannerAdLayout?.visibility = View.GONE
        }
        if(PremiumState.INSTANCE.isPremium()){
            removeAdLayout?.visibility = View.GONE
            closeBannerButton?.visibility = View.GONE
        }
        // The ad is set up only when both image views were found in the layout.
        adImageView?.let { iv ->
            bannerImageView?.let { buttonHolder ->
                setupVpnAd(iv, buttonHolder)
            }
        }
        // Restores the flag that showShortcutPromptIfNeeded, onCloseBannerClick and
        // onRemoveAdsClick clear, so the next pause posts the notification again.
        if (!showPauseNotification) {
            showPauseNotification = true
        }
        // Removes any notification onPause posted while the user was away.
        if (notificationManager != null) {
            notificationManager!!.cancel(PauseNotification.NOTIFICATION_ID)
        }
    }

    /**
     * Reads the extras of the new intent; a PRIVATE_BROWSER_CLEAR_DATA of true starts clearing
     * with the analytics source "notification".
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null) {
            logBrowserView(intent.getBooleanExtra("LAUNCH_FROM_IN_APP", false))
            clearDataRequested = intent.getBooleanExtra("PRIVATE_BROWSER_CLEAR_DATA", false)
            if (clearDataRequested) {
                clearBrowserData(true)
            }
        }
    }

    /**
     * Probes a fixed external package with getPackageInfo: when it is installed the ad image is
     * hidden and a click starts its launch intent; when the lookup throws NameNotFoundException
     * the ad image is shown and a click is handed to FeatureFlags.launchApp.
     */
    fun setupVpnAd(adImageView: ImageView, view: View) {
        val packageManager = packageManager
        try {
            packageManager.getPackageInfo("com.syvano.hypervpn", PackageManager.GET_ACTIVITIES)
            val launchIntent = packageManager.getLaunchIntentForPackage("com.syvano.hypervpn")
            adImageView.visibility = View.GONE
            view.setOnClickListener {
                startActivity(
                    launchIntent
                )
            }
        } catch (e: PackageManager.NameNotFoundException) {
            try {
                adImageView.visibility = View.VISIBLE
                view.setOnClickListener { FeatureFlags.launchApp("com.syvano.hypervpn", this) }
            } catch (ex: ActivityNotFoundException) {
                Log.e(TAG, ex.localizedMessage, ex)
            }
        }
    }

    /**
     * Waits 1000 ms on the main looper, then shows the shortcut dialog unless AppSettings reports
     * the shortcut as added.
     */
    fun scheduleShortcutPrompt() {
        Handler(Looper.getMainLooper()).postDelayed(
            { showShortcutPromptIfNeeded(this@PrivateBrowserActivity) },
            1000
        )
    }

    /**
     * Same extra handling as onNewIntent, applied to the intent that onResume passes in.
     */
    fun handleIntent(intent: Intent?) {
        if (intent != null) {
            logBrowserView(intent.getBooleanExtra("LAUNCH_FROM_IN_APP", false))
            clearDataRequested = intent.getBooleanExtra("PRIVATE_BROWSER_CLEAR_DATA", false)
            if (clearDataRequested) {
                clearBrowserData(true)
            }
        }
    }

    /**
     * The id from TabIdGenerator is both the fragment's argument and its transaction tag, and
     * addTab makes the new tab current before this returns.
     */
    fun openNewTab(): BrowserTabFragment {
        val tabID = TabIdGenerator.nextId()
        val fragment = BrowserTabFragment.newInstance(tabID)

        addTab(tabID, fragment)
        return fragment
    }

    /**
     * While clearing is running every back press is dropped, so the clear-data screen cannot be
     * left this way.
     */
    override fun onBackPressed() {
        if (clearingData) {
            return
        }
        if (currentTab != null) {
            // Web history wins only when the overview is hidden; with the overview open, back
            // falls through to the double-press logic.
            if (currentTab!!.fragment.canGoBack() && !liveTabsVisible) {
                currentTab!!.fragment.goBack()
            } else if (backPressCount == 1) {
                // Second press within the window: clearing starts with the analytics source
                // "in_app".
                clearBrowserData(false)
            } else {
                backPressCount++
                Toast.makeText(
                    this,
                    getString(R.string.touch_to_quit),
                    Toast.LENGTH_SHORT
                ).show()
                // Each first press schedules its own reset after 2000 ms. Example: press at 0 s
                // shows the toast, a press at 1.5 s clears data, but a press at 2.5 s only shows
                // the toast again.
                Handler(Looper.getMainLooper()).postDelayed(
                    { resetBackPressCount(this@PrivateBrowserActivity) },
                    2000
                )
            }
        } else if (backPressCount == 1) {
            clearBrowserData(false)
        } else {
            backPressCount++
            Toast.makeText(this, getString(R.string.touch_to_quit), Toast.LENGTH_SHORT).show()
            Handler(Looper.getMainLooper()).postDelayed(
                { resetBackPressCount(this@PrivateBrowserActivity) },
                2000
            )
        }
    }

    /**
     * Swaps the two bottom bars so exactly one is visible, and records the state for
     * onBackPressed.
     */
    fun setLiveTabsVisible(isLiveTabsVisible: Boolean) {
        liveTabsVisible = isLiveTabsVisible
        if (isLiveTabsVisible) {
            // Show live tabs bottom bar, hide main bottom bar
            mainBottomBarLayout?.visibility = View.GONE
            liveTabsBottomBar?.visibility = View.VISIBLE
        } else {
            // Show main bottom bar, hide live tabs bottom bar
            liveTabsBottomBar?.visibility = View.GONE
            mainBottomBarLayout?.visibility = View.VISIBLE
        }
    }

    /**
     * The close-banner button shows only for non-premium users. Unless ad-free, and with both
     * layouts present, the home screen gets the remove-ads card (hidden for premium) and no
     * banner, while a loaded page gets the banner and no card. Example: non-premium, not ad-free,
     * on a page → banner and close button visible, card hidden.
     */
    fun updateAdViews(isHomeScreenVisible: Boolean) {
        val isPremium = PremiumState.INSTANCE.isPremium()
        closeBannerButton?.visibility = if (isPremium) View.GONE else View.VISIBLE
        if (PremiumState.INSTANCE.isAdFree()) {
            removeAdLayout?.visibility = View.GONE
            bannerAdLayout?.visibility = View.GONE
        } else if (removeAdLayout != null && bannerAdLayout != null && !PremiumState.INSTANCE.isAdFree()) {
            if (isHomeScreenVisible) {
                removeAdLayout?.visibility = if (PremiumState.INSTANCE.isPremium()) View.GONE else View.VISIBLE
                bannerAdLayout?.visibility = View.GONE
            } else {
                removeAdLayout?.visibility = View.GONE
                bannerAdLayout?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Does nothing when there are no tabs; otherwise the fragment at position is removed in one
     * transaction with the counter and overview updates.
     */
    fun closeTab(position: Int) {
        if (BrowserTabManager.tabCount() > 0) {
            val fTransaction = supportFragmentManager.beginTransaction()
            fTransaction.remove(BrowserTabManager.tabs[position].fragment)
            // True only when the closed tab is the current one and more than one tab existed; then
            // currentTab moves to the last entry of BrowserTabManager.tabs after the adapter's
            // removeTab, and this transaction does not show it, since closeLiveTabs shows
            // currentTab's fragment.
            if (!(currentTab == null || BrowserTabManager.tabs[position].tabId != currentTab!!.tabId || BrowserTabManager.tabCount() <= 1)) {
                tabsAdapter?.removeTab(position)
                currentTab = BrowserTabManager.tabs.last()

            } else {
                tabsAdapter?.removeTab(position)
            }
            fTransaction.commitAllowingStateLoss()
            tabCountTextView?.text = BrowserTabManager.tabCount().toString()
            val liveTabs =
                supportFragmentManager.findFragmentByTag(liveTabsFragmentTag) as? LiveTabsFragment
            if (liveTabs != null) {
                liveTabs.setTabs(BrowserTabManager.tabs)
            }
            // When the last tab goes, a fresh tab is opened and the overview closed 200 ms later,
            // so the browser is not left without a tab.
            if (BrowserTabManager.tabCount() == 0) {
                Handler(Looper.getMainLooper()).postDelayed(
                    { onAllTabsClosed(this@PrivateBrowserActivity) },
                    200
                )
            }
        }
    }

    /**
     * The overview is removed and the current tab shown only when both exist; the main bottom bar
     * comes back in every case. setCustomAnimations is called after remove, so only the show gets
     * the scale-up animation.
     */
    fun closeLiveTabs(isWithAnimation: Boolean) {
        val fTransaction = supportFragmentManager.beginTransaction()
        val liveTabs =
            supportFragmentManager.findFragmentByTag(liveTabsFragmentTag) as? LiveTabsFragment
        if (liveTabs != null) {
            if (currentTab != null) {
                fTransaction.remove(liveTabs)
                if (isWithAnimation) {
                    fTransaction.setCustomAnimations(
                        R.anim.browser_scale_up,
                        0
                    )
                }
                fTransaction.show(currentTab!!.fragment)

            }
            fTransaction.commitAllowingStateLoss()
        }
        setLiveTabsVisible(false)
    }

    /**
     * The preview is taken only when the current fragment has a view, since requireView would
     * throw without one.
     */
    fun saveCurrentTabPreview() {
        val tabList = BrowserTabManager.tabs
        if (tabList.isNotEmpty() && currentTab != null) {
            val fragment = currentTab!!.fragment
            if (fragment.view != null && tabsAdapter != null) {
                tabsAdapter!!.saveTabPreview(
                    currentTab!!.tabId,
                    fragment.requireView(),
                    TAG
                )
            }
        }
    }

    /**
     * The old fragment is told it is hidden and the new one that it is shown before currentTab
     * changes, so closeLiveTabs shows the new tab with the scale-up animation.
     */
    fun switchToTab(position: Int) {
        // The hide below is never committed; closeLiveTabs shows the new tab
        val fTransaction = supportFragmentManager.beginTransaction()
        if (currentTab != null) {
            currentTab!!.fragment.onTabHidden()
            fTransaction.hide(currentTab!!.fragment)
        }
        BrowserTabManager.tabs[position].fragment.onTabShown()
        currentTab = BrowserTabManager.tabs[position]
        closeLiveTabs(true)
    }

    /**
     * The tab is registered in BrowserTabManager before any transaction, with the search text as
     * its title and a null third field. The first tab replaces the container contents, while later
     * tabs hide the current fragment and are added next to it, so hidden tabs keep their state.
     * currentTab and the counter change right after the commit call.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun addTab(tabId: Int, fragment: BrowserTabFragment) {
        val newTab = BrowserTab(
            tabId,
            Objects.requireNonNull(getString(R.string.search_text)),
            null,
            fragment
        )
        BrowserTabManager.addTab(newTab)
        val fTransaction = supportFragmentManager.beginTransaction()
        fTransaction.setCustomAnimations(R.anim.browser_scale_up, 0)
        if (currentTab == null) {
            fTransaction.replace(R.id.fragmentContainer, fragment, tabId.toString())
        } else {
            currentTab!!.fragment.onTabHidden()
            fTransaction.hide(currentTab!!.fragment)
            fTransaction.add(R.id.fragmentContainer, fragment, tabId.toString())
        }
        fTransaction.commitAllowingStateLoss()
        currentTab = newTab
        tabCountTextView?.text = BrowserTabManager.tabCount().toString()
    }

    /**
     * The companion flags outlive this instance, so they are put back to their defaults here along
     * with clearing the shared tab list and stopping the session tracker.
     */
    override fun onDestroy() {
        super.onDestroy()
        showPauseNotification = true
        shouldKeepService = false
        BrowserTabManager.clearTabs()
        BrowserTabManager.release()
        BrowserSessionTracker.stop()
        tabsAdapter = null
        tabCountTextView = null
        backButton = null
        forwardButton = null
        homeButton = null
        mainBottomBarLayout = null
        liveTabsBottomBar = null
        liveTabsBackButton = null
        liveTabsNewTabButton = null
        liveTabsDeleteAllButton = null
        currentTab = null
        bannerAdLayout = null
        bannerImageView = null
        adImageView = null
        closeBannerButton = null
        removeAdLayout = null
        notificationManager = null
    }

    /**
     * clearingData is set first so back presses are ignored from this point on; all later steps
     * run only when a current tab exists. Both branches end with one fresh
     * BrowserClearDataFragment under its tag, because any earlier one is removed first.
     */
    fun clearBrowserData(isShowFromNotification: Boolean) {
        clearingData = true
        liveTabsBottomBar?.visibility = View.GONE
        val transition = supportFragmentManager.beginTransaction()
        if (currentTab != null) {
            currentTab!!.fragment.onClearData()
            transition.remove(currentTab!!.fragment)
            mainBottomBarLayout?.visibility = View.GONE
            val liveTabs =
                supportFragmentManager.findFragmentByTag(liveTabsFragmentTag) as? LiveTabsFragment
            if (liveTabs != null) {
                transition.remove(liveTabs)
                liveTabsBottomBar?.visibility = View.GONE
            }
            var clearingDataFragment =
                supportFragmentManager.findFragmentByTag("browser_clear_data_fragment")
            if (clearingDataFragment != null) {
                transition.remove(clearingDataFragment)
                clearingDataFragment = BrowserClearDataFragment()
                transition.add(
                    R.id.fragmentContainer,
                    clearingDataFragment,
                    "browser_clear_data_fragment"
                )
            } else {
                clearingDataFragment = BrowserClearDataFragment()
                transition.add(
                    R.id.fragmentContainer,
                    clearingDataFragment,
                    "browser_clear_data_fragment"
                )
            }

            // Example: a call from the notification path logs source "notification", the double
            // back press logs "in_app".
            val source = if (isShowFromNotification) "notification" else "in_app"
            Analytics.event(this, "private_browser_close")
                .param("from", source)
                .send()
            // Stored browser data is cleared with the application context before the transaction
            // that shows the clear-data fragment is committed.
            BrowserDataCleaner.clear(applicationContext)
            removeAdLayout?.visibility = View.GONE
            bannerImageView?.visibility = View.GONE
            transition.commitAllowingStateLoss()
        }
    }

    /**
     * Cancels the pause notification, then opens the after-cleaning screen in a cleared task and
     * finishes this activity.
     */
    fun openAfterCleaningScreen() {
        if (notificationManager != null) {
            notificationManager!!.cancel(PauseNotification.NOTIFICATION_ID)
        }
        val intent = Intent(this, BrowserAfterCleaningActivity::class.java)
        intent.addFlags(
            Intent.FLAG_ACTIVITY_CLEAR_TOP or
                    Intent.FLAG_ACTIVITY_NEW_TASK
        )
        startActivity(intent)
        finish()
    }

    /**
     * Premium users get nothing here; others are sent to PremiumActivity with redirectFrom as the
     * source label.
     */
    fun openPremium(redirectFrom: String) {
        if (PremiumState.INSTANCE.isPremium()) return
        val fTransaction = supportFragmentManager.beginTransaction()
        if (currentTab != null) {
            val fragment = currentTab!!.fragment
            if (fragment != null) fTransaction.hide(fragment)
        }
        val clearingDataFragment =
            supportFragmentManager.findFragmentByTag("browser_clear_data_fragment")
        if (clearingDataFragment != null) {
            fTransaction.remove(clearingDataFragment)
        }
        PremiumActivity.start(this, redirectFrom)
    }

    /**
     * true logs the source "in_app_tab", false logs "shortcut".
     */
    fun logBrowserView(isLaunchFromInApp: Boolean) {
        val params = if (isLaunchFromInApp) "in_app_tab" else "shortcut"
        Analytics.event(this, "private_browser_view")
            .param("from", params)
            .send()

    }

    /**
     * Static state shared by every instance and by outside code: the two public flags steer
     * onPause, and clearingData can only be changed from outside through setClearingData.
     */
    companion object {

        var shouldKeepService = false
        private var clearingData = false
        var showPauseNotification = true

        /**
         * Scheduled by onBackPressed 2000 ms after a first press, ending the double-press window.
         */
        fun resetBackPressCount(activity: PrivateBrowserActivity) {
            activity.backPressCount = 0
        }

        /**
         * The only way code outside this class can lift the back-press block that clearBrowserData
         * sets.
         */
        fun setClearingData(data: Boolean) {
            clearingData = data
        }

        fun showShortcutPromptIfNeeded(activity: PrivateBrowserActivity) {
            val isPrivateBrowserAdded =
                AppSettings.isPrivateBrowserAdded()
            if (!isPrivateBrowserAdded) {
                // Clears the flag before the dialog appears, so a pause while it is up posts no
                // notification until onResume sets the flag back.
                showPauseNotification = false
                PrivateBrowserShortcutDialog.show(activity)
            }
        }
    }

    /**
     * The preview is saved before the overview opens so the adapter holds the current page. A new
     * LiveTabsFragment is added every time, replacing any existing one, with a slide-up animation.
     */
    private fun onTabCountClick(activity: PrivateBrowserActivity) {
        activity.saveCurrentTabPreview()
        val liveTabs: LiveTabsFragment? =
            activity.supportFragmentManager.findFragmentByTag(activity.liveTabsFragmentTag) as? LiveTabsFragment
        val fTransaction = activity.supportFragmentManager.beginTransaction()
        fTransaction.setCustomAnimations(R.anim.slide_up_fast, 0)
        if (activity.currentTab != null) {
            fTransaction.hide(activity.currentTab!!.fragment)
        }
        if (liveTabs == null) {
            fTransaction.add(
                R.id.fragmentContainer,
                LiveTabsFragment(),
                activity.liveTabsFragmentTag
            )
        } else {
            fTransaction.remove(liveTabs)
            fTransaction.add(
                R.id.fragmentContainer,
                LiveTabsFragment(),
                activity.liveTabsFragmentTag
            )
        }
        val liveTabsFragment: LiveTabsFragment? =
            activity.supportFragmentManager.findFragmentByTag(activity.liveTabsFragmentTag) as? LiveTabsFragment
        liveTabsFragment?.setTabs(BrowserTabManager.tabs)

        fTransaction.commitAllowingStateLoss()
        activity.setLiveTabsVisible(true)
    }

    fun setupTabCountButton() {
        tabCountTextView?.setOnClickListener { onTabCountClick(this@PrivateBrowserActivity) }
    }

    /**
     * Does nothing when there is no current tab or no web history to go back to.
     */
    private fun onBackClick(activity: PrivateBrowserActivity) {
        if (activity.currentTab != null) {
            if (activity.currentTab!!.fragment.canGoBack()) {
                activity.currentTab!!.fragment.goBack()
            }
        }
    }

    private fun onForwardClick(activity: PrivateBrowserActivity) {
        if (activity.currentTab != null) {
            if (activity.currentTab!!.fragment.canGoForward()) {
                activity.currentTab!!.fragment.goForward()
            }
        }
    }

    private fun onHomeClick(activity: PrivateBrowserActivity) {
        if (activity.currentTab != null) {
            activity.currentTab!!.fragment?.goHome(activity)
        }
    }

    /**
     * The new tab becomes current first, so closing the overview shows it with the scale-up
     * animation.
     */
    private fun onNewTabClick(activity: PrivateBrowserActivity) {
        activity.openNewTab()
        activity.closeLiveTabs(true)
    }

    private fun onLiveTabsBackClick(activity: PrivateBrowserActivity) {
        activity.closeLiveTabs(false)
    }

    /**
     * Clears the flag after starting the premium screen, so the pause caused by leaving posts no
     * notification.
     */
    private fun onCloseBannerClick(activity: PrivateBrowserActivity) {
        activity.openPremium("footer_banner_x_icon_in_private_browser")
        showPauseNotification = false
    }

    private fun onAllTabsClosed(activity: PrivateBrowserActivity) {
        activity.openNewTab()
        activity.closeLiveTabs(true)
    }

    private fun onTabsDeleted(activity: PrivateBrowserActivity) {
        activity.openNewTab()
        activity.closeLiveTabs(true)
    }

    /**
     * Does nothing with no tabs; otherwise every tab fragment is removed in one transaction, the
     * list is emptied so the counter reads 0, the open overview gets the empty list, and 200 ms
     * later a fresh tab is opened.
     */
    private fun onDeleteAllTabsClick(activity: PrivateBrowserActivity) {
        if (BrowserTabManager.tabCount() < 1) return
        val fTransaction = activity.supportFragmentManager.beginTransaction()
        for (tab in BrowserTabManager.tabs) {
            fTransaction.remove(tab.fragment)
        }
        fTransaction.commitAllowingStateLoss()
        BrowserTabManager.clearTabs()
        if (activity.tabCountTextView != null) {
            activity.tabCountTextView!!.text = BrowserTabManager.tabs.size.toString()
        }
        if (activity.supportFragmentManager.findFragmentByTag(activity.liveTabsFragmentTag) is LiveTabsFragment) {
            val liveTabs =
                activity.supportFragmentManager.findFragmentByTag(activity.liveTabsFragmentTag) as? LiveTabsFragment
            if (liveTabs != null) {
                liveTabs.setTabs(BrowserTabManager.tabs)
            }
        }
        Handler(Looper.getMainLooper()).postDelayed(
            { onTabsDeleted(activity) },
            200
        )
    }

    /**
     * Same flow as the banner's close button, with its own source label for the premium screen.
     */
    private fun onRemoveAdsClick(activity: PrivateBrowserActivity) {
        activity.openPremium("remove_ads_card_in_private_browser")
        showPauseNotification = false
    }

}
