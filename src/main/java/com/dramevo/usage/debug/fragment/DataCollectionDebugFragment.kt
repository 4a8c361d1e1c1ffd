package com.dramevo.usage.debug.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.dramevo.onboarding.ConsentStore
import com.dramevo.usage.R
import com.dramevo.usage.UsageSdk
import com.dramevo.usage.debug.AppUsageActivity
import com.dramevo.usage.debug.DataCollectionDebugActivity
import com.dramevo.usage.debug.UsageSessionActivity
import repository.UsageStatsRepository
import java.text.DateFormat
import java.util.Date

/** The usage SDK's state and switches, and the way to every usage list. */
class DataCollectionDebugFragment : Fragment() {

    private lateinit var status: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.usage_sdk_debug_fragment, container, false)
        val sdk = UsageSdk.getInstance(requireActivity().application)
        val repository = UsageStatsRepository(requireContext())
        status = view.findViewById(R.id.usage_sdk_debug_status)

        val enabled = view.findViewById<CompoundButton>(R.id.usage_sdk_debug_enabled)
        enabled.isChecked = sdk.isEnabled
        enabled.setOnCheckedChangeListener { _, checked ->
            sdk.setEnabled(checked)
            showStatus()
        }

        val resetHourText = view.findViewById<TextView>(R.id.usage_sdk_debug_reset_hour)
        val resetHour = view.findViewById<SeekBar>(R.id.usage_sdk_debug_reset_hour_bar)
        resetHour.progress = repository.resetTime
        resetHourText.text = getString(R.string.usage_sdk_debug_reset_hour, repository.resetTime)
        resetHour.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(bar: SeekBar, progress: Int, fromUser: Boolean) {
                repository.resetTime = progress
                resetHourText.text = getString(R.string.usage_sdk_debug_reset_hour, progress)
            }

            override fun onStartTrackingTouch(bar: SeekBar) {}

            override fun onStopTrackingTouch(bar: SeekBar) {}
        })

        view.findViewById<View>(R.id.usage_sdk_debug_flush_button).setOnClickListener {
            val context = requireContext().applicationContext
            Thread {
                UsageSdk.flushNow(context)
                status.post { if (isAdded) showStatus() }
            }.start()
        }
        onClick(view, R.id.usage_sdk_debug_app_usage_today_button) { AppUsageActivity.start(it, 1) }
        onClick(view, R.id.usage_sdk_debug_app_usage_week_button) { AppUsageActivity.start(it, 2) }
        onClick(view, R.id.usage_sdk_debug_app_usage_14_days_button) { AppUsageActivity.start(it, 3) }
        onClick(view, R.id.usage_sdk_debug_purchase_sessions_button) { AppUsageActivity.start(it, 3, true) }
        onClick(view, R.id.usage_sdk_debug_app_timeline_button) { UsageSessionActivity.start(requireActivity(), 10) }
        onClick(view, R.id.usage_sdk_debug_activity_timeline_button) { UsageSessionActivity.start(requireActivity(), 11) }
        onClick(view, R.id.usage_sdk_debug_usage_list_today_button) {
            DataCollectionDebugActivity.start(it, DataCollectionDebugActivity.TYPE_USAGE_LIST_TODAY)
        }
        onClick(view, R.id.usage_sdk_debug_usage_list_prepped_button) {
            DataCollectionDebugActivity.start(it, DataCollectionDebugActivity.TYPE_USAGE_LIST_UPLOAD_PREPPED)
        }
        onClick(view, R.id.usage_sdk_debug_upload_list_button) {
            DataCollectionDebugActivity.start(it, DataCollectionDebugActivity.TYPE_UPLOAD_LIST)
        }
        return view
    }

    override fun onResume() {
        super.onResume()
        showStatus()
    }

    private fun onClick(root: View, id: Int, action: (android.content.Context) -> Unit) {
        root.findViewById<View>(id).setOnClickListener { action(requireContext()) }
    }

    private fun showStatus() {
        val context = requireContext()
        val sdk = UsageSdk.getInstance(requireActivity().application)
        val consent = when (ConsentStore.from(context).consentStatus) {
            ConsentStore.STATUS_ACCEPTED -> R.string.usage_sdk_debug_consent_accepted
            ConsentStore.STATUS_DECLINED -> R.string.usage_sdk_debug_consent_declined
            else -> R.string.usage_sdk_debug_consent_unanswered
        }
        val lastFlush = UsageSdk.getLastFlushTime(context)
        status.text = getString(
            R.string.usage_sdk_debug_status,
            getString(if (sdk.isEnabled) R.string.usage_sdk_debug_on else R.string.usage_sdk_debug_off),
            getString(consent),
            getString(if (UsageStatsRepository(context).hasUsageAccess) R.string.usage_sdk_debug_on else R.string.usage_sdk_debug_off),
            if (lastFlush > 0) DateFormat.getDateTimeInstance().format(Date(lastFlush)) else getString(R.string.usage_sdk_debug_never)
        )
    }
}
