/*
 * Shows the in-app purchase sessions of one package as a list, chosen by the package name and
 * loading type that start puts in the launch intent. onCreate wires the RecyclerView to the
 * adapter and observes the view model's purchase-session list. onResume asks the view model to
 * load sessions for a day range built from the loading type. The observer then picks the entry for
 * this package and hands its sessions to the adapter. onResume also opens the usage-access
 * settings whenever the repository reports no access.
 */
package com.dramevo.usage.debug

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.dramevo.usage.databinding.UsageSdkActivityRecylerViewBinding
import com.dramevo.usage.debug.adapter.CommonAdapter
import com.dramevo.usage.debug.mvvm.UsageStatsViewModel
import range.DayRange
import repository.UsageStatsRepository
import stats.AppUsageStats

/**
 * Display the in app purchase sessions
 */
class PurchaseSessionsActivity : AppCompatActivity() {
  private lateinit var binding: UsageSdkActivityRecylerViewBinding
  /**
   * Last entry matched to appPackage, or null when the loaded list has no entry for it.
   */
  var stats: AppUsageStats? = null
  private val adapter by lazy { CommonAdapter(this) }
  private val repository by lazy { UsageStatsRepository(this) }
  private val viewModel by lazy { UsageStatsViewModel(repository) }

  /**
   * Recomputed on each read from the intent extra and the repository's reset time: type 1 gives
   * today, 2 gives the last one week, 3 gives the last 14 days; any other value throws.
   */
  private val dayRange: DayRange
    get() = when (loadingType) {
        TYPE_CURRENT -> DayRange.today(resetTime)

        TYPE_CYCLE -> DayRange.lastWeeks(1, resetTime)

        TYPE_DAYS -> DayRange.lastDays(14, resetTime)

        else -> throw IllegalArgumentException("Wrong extra!")
    }

  /**
   * Falls back to TYPE_CURRENT when the extra is absent.
   */
  private val loadingType: Int
    get() = intent.getIntExtra(EXTRA_LOADING_TYPE, TYPE_CURRENT)

  private val resetTime: Int
    get() = repository.resetTime

  /**
   * The extra must be set, as start does; otherwise the !! throws on the first emission.
   */
  val appPackage: String
    get() = intent.getStringExtra(EXTRA_PACKAGE_NAME)!!

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    binding = UsageSdkActivityRecylerViewBinding.inflate(layoutInflater)
    setContentView(binding.root)

    supportActionBar?.run {
      setDisplayShowTitleEnabled(true)
      setHomeButtonEnabled(true)
      setDisplayHomeAsUpEnabled(true)
      setDisplayShowHomeEnabled(true)
    }

    with(binding.recyclerView) {
      layoutManager = LinearLayoutManager(this@PurchaseSessionsActivity)
      adapter = this@PurchaseSessionsActivity.adapter
    }

    viewModel.purchaseSessionList.observe(this) {
      it?.let {
        // find keeps the first entry with this package name; without a match the list is cleared.
        this.stats = it.find { stats -> stats.packageName == appPackage }
        adapter.updateItemList(stats?.sessions ?: emptyList())
      }
    }
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    if (item.itemId == android.R.id.home) {
      finish()
    }

    return super.onOptionsItemSelected(item)
  }

  override fun onResume() {
    super.onResume()

    // Runs on every resume, so coming back from the settings screen reloads with the current
    // range.
    viewModel.loadInAppPurchaseSessions(dayRange)

    // The usage-access settings action needs API 21 or later.
    if (!repository.hasUsageAccess && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      startActivity(Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS))
    }
  }

  companion object {
    private const val EXTRA_PACKAGE_NAME = "com.dramevo.sample.extra_package_name"
    private const val EXTRA_LOADING_TYPE = "com.dramevo.sample.extra_loading_type"

    private const val TYPE_CURRENT = 1
    private const val TYPE_CYCLE = 2
    private const val TYPE_DAYS = 3

    fun start(context: Context, packageName: String, loadingType: Int) {
      val intent = Intent(context, PurchaseSessionsActivity::class.java)
      intent.putExtra(EXTRA_PACKAGE_NAME, packageName)
      intent.putExtra(EXTRA_LOADING_TYPE, loadingType)
      context.startActivity(intent)
    }
  }
}
