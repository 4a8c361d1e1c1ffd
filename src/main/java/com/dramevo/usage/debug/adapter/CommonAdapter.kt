/*
 * Shows a mixed list of usage and purchase records in a RecyclerView, picking a row layout and
 * holder from each item's runtime class. updateItemList replaces the contents. getItemViewType
 * maps each item class to a private constant, and onCreateViewHolder inflates the layout for that
 * constant. onBindViewHolder then casts both the holder and the host activity to the types that
 * holder's load needs. The activity passed in must therefore be the screen that matches the kind
 * of items shown, or binding fails with a ClassCastException.
 */
package com.dramevo.usage.debug.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.dramevo.usage.R
import com.dramevo.usage.debug.AppUsageActivity
import com.dramevo.usage.debug.PurchaseSessionsActivity
import com.dramevo.usage.debug.UsageSessionActivity
import com.dramevo.usage.debug.adapter.viewholder.ActivityUsageViewHolder
import com.dramevo.usage.debug.adapter.viewholder.AppUsageViewHolder
import com.dramevo.usage.debug.adapter.viewholder.PurchaseSessionViewHolder
import com.dramevo.usage.debug.adapter.viewholder.UsageSessionViewHolder
import com.dramevo.usage.debug.adapter.viewholder.base.BaseViewHolder
import sessions.PurchaseSession
import sessions.UsageSession
import stats.ActivityUsageStats
import stats.AppUsageStats

class CommonAdapter(private val activity: AppCompatActivity) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Fetched from the host activity on first use, which is the first row inflation, and reused
     * after that.
     */
    private val inflater: LayoutInflater by lazy {
        activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }
    /**
     * Only updateItemList fills this list, and it copies the given elements in, so later changes
     * to the caller's list are not shown until the next update.
     */
    private val itemList = mutableListOf<Any>()

    init {
        try {
            // With stable IDs, RecyclerView keys rows by getItemId. RecyclerView throws if
            // observers are already registered, and any failure here is only printed, so
            // construction still completes.
            setHasStableIds(true)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    override fun getItemViewType(index: Int): Int {
        // The first matching branch wins, and any other class throws. For example, a
        // PurchaseSession item gives 3.
        val viewType = when (itemList[index]) {
            is AppUsageStats -> VIEW_TYPE_APP_USAGE
            is ActivityUsageStats -> VIEW_TYPE_ACTIVITY_USAGE
            is PurchaseSession -> VIEW_TYPE_PURCHASE_SESSION
            is UsageSession -> VIEW_TYPE_USAGE_SESSION
            else ->
                throw getInvalidViewTypeException()
        }
        return viewType
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, index: Int) {
        val item = itemList[index]

        // Each cast relies on getItemViewType having picked the matching holder for this item.
        // ActivityUsageStats rows are the only ones whose load takes no activity.
        when (item) {
            is AppUsageStats -> (holder as AppUsageViewHolder).load(activity as AppUsageActivity, item)

            is ActivityUsageStats -> (holder as ActivityUsageViewHolder).load(item)

            is PurchaseSession -> (holder as PurchaseSessionViewHolder).load(
                activity as PurchaseSessionsActivity, item
            )

            is UsageSession -> (holder as UsageSessionViewHolder).load(activity as UsageSessionActivity, item)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var view: View

        // Activity and app usage rows inflate the same layout but get different holders, because
        // their view types differ.
        val viewHolder: BaseViewHolder = when (viewType) {
            VIEW_TYPE_USAGE_SESSION -> {
                view = inflater.inflate(R.layout.usage_sdk_adapter_row_usage_session, parent, false)
                UsageSessionViewHolder(view)
            }
            VIEW_TYPE_PURCHASE_SESSION -> {
                view = inflater.inflate(R.layout.usage_sdk_adapter_row_purchase_session, parent, false)
                PurchaseSessionViewHolder(view)
            }
            VIEW_TYPE_ACTIVITY_USAGE -> {
                view = inflater.inflate(R.layout.usage_sdk_adapter_row_usage, parent, false)
                ActivityUsageViewHolder(view)
            }
            VIEW_TYPE_APP_USAGE -> {
                view = inflater.inflate(R.layout.usage_sdk_adapter_row_usage, parent, false)
                AppUsageViewHolder(view)
            }
            else ->
                throw getInvalidViewTypeException()
        }
        return viewHolder
    }


    /**
     * Every row is replaced and rebound, since no per-item change is computed. An empty list
     * clears the screen.
     */
    fun updateItemList(itemList: List<Any>) {
        this.itemList.clear()
        this.itemList.addAll(itemList)
        notifyDataSetChanged()
    }

    private fun getInvalidViewTypeException(): IllegalStateException {
        return IllegalStateException("Invalid view type!")
    }


    override fun getItemCount(): Int {
        return itemList.size
    }


	/**
	 * The ID is the item's hashCode widened to Long, so it follows however each item class defines
	 * hashCode.
	 */
	override fun getItemId(position: Int): Long {
		return itemList[position].hashCode().toLong()
	}

    /**
     * These values only need to be distinct, because they are shared only between getItemViewType
     * and onCreateViewHolder.
     */
    companion object {
        private const val VIEW_TYPE_APP_USAGE = 1
        private const val VIEW_TYPE_ACTIVITY_USAGE = 2
        private const val VIEW_TYPE_PURCHASE_SESSION = 3
        private const val VIEW_TYPE_USAGE_SESSION = 4
    }
}
