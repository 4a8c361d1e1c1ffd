/*
 * Shows either app or activity usage sessions, depending on the loading-type extra set by start.
 * onResume asks the view model for the matching session list each time the screen resumes. The
 * observer sets the title for that type and passes the list to the adapter unchanged. Types other
 * than 10 and 11 throw in both places. The screen opens the usage-access settings when the
 * repository reports no access.
 */
package com.dramevo.usage.debug

import android.app.Activity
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
import repository.UsageStatsRepository

/**
 * Display the app or activity usage sessions
 */
class UsageSessionActivity : AppCompatActivity() {
  private lateinit var binding: UsageSdkActivityRecylerViewBinding
  private val adapter by lazy { CommonAdapter(this) }
  private val repository by lazy { UsageStatsRepository(this) }
  private val viewModel by lazy { UsageStatsViewModel(repository) }

  /**
   * Read from the intent on each access; TYPE_APP when the extra is missing.
   */
  val loadingType: Int
    get() = intent.getIntExtra(EXTRA_LOADING_TYPE, TYPE_APP)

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
      layoutManager = LinearLayoutManager(this@UsageSessionActivity)
      adapter = this@UsageSessionActivity.adapter
    }

    viewModel.usageSessionList.observe(this) {
      it?.let {
        // The title is chosen on each non-null emission, not in onCreate, so it appears once data
        // arrives.
        when (loadingType) {
          TYPE_APP -> title = "App Usage Timeline"

          TYPE_ACTIVITY -> title = "Activity Usage Timeline"

          else -> throw IllegalArgumentException("Activity has been started with a wrong loading type!")
        }
        adapter.updateItemList(it)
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

    // Reloads on every resume, including the return from the usage-access settings screen opened
    // below.
    when (loadingType) {
        TYPE_APP -> viewModel.loadAppUsageSessions()

        TYPE_ACTIVITY -> viewModel.loadActivityUsageSessions()

        else -> throw IllegalArgumentException("Activity has been started with a wrong loading type!")
    }

    if (!repository.hasUsageAccess && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      startActivity(Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS))
    }
  }

  companion object {
    private const val EXTRA_LOADING_TYPE = "com.dramevo.sample.extra_loading_type"

    private const val TYPE_APP = 10
    private const val TYPE_ACTIVITY = 11

    /**
     * Takes an Activity rather than any Context, so the new screen starts in the caller's task.
     */
    fun start(activity: Activity, loadingType: Int) {
      val intent = Intent(activity, UsageSessionActivity::class.java)
      intent.putExtra(EXTRA_LOADING_TYPE, loadingType)
      activity.startActivity(intent)
    }
  }
}
