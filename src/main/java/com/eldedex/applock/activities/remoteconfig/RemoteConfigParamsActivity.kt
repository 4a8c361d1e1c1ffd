/*
 * Lists the application's remote config values on screen, one row per key with its raw value.
 * onCreate inflates the layout, initConfigHolder takes the Application as a RemoteConfigHolder,
 * buildParamItems turns its config map into rows sorted by key length, and setupRecyclerView
 * attaches the adapter built from those rows. The holder must be set before the rows are built, or
 * the row source is null.
 */
package com.eldedex.applock.activities.remoteconfig

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syvano.core.BGNBaseActivity
import com.eldedex.applock.R
import unnamed.AdConfigValue
import unnamed.ConfigParamItem
import unnamed.DevAssert
import unnamed.ParamItem
import unnamed.ParamsAdapter
import unnamed.ParamsConfigurator
import unnamed.RemoteConfigHolder

class RemoteConfigParamsActivity : BGNBaseActivity() {
    lateinit var recyclerView: RecyclerView
    var adapter: ParamsAdapter? = null
    var configHolder: RemoteConfigHolder? = null


    /**
     * Returns null when there is no holder. Each value's rawValue must be non-null, since the !!
     * throws otherwise.
     */
    fun buildParamItems(): List<ParamItem>? {
        val configMap = getConfigMap()
        return configMap?.map { (key, value) ->
            ConfigParamItem(key, value.rawValue!!)
        }?.sortedWith(LengthComparator())?.toMutableList()
    }

    fun getConfigMap(): Map<String, AdConfigValue>? = configHolder?.configs()

    fun initConfigHolder() {
        val application = this.application
        // On failure configHolder stays null, so buildParamItems yields null rather than a list.
        if (application !is RemoteConfigHolder) {
            DevAssert.fail("Application is not an instance of RemoteConfigHolder. Please implement the interface.")
            return
        }

        configHolder = application
    }

    fun setupRecyclerView() {
        recyclerView = findViewById(R.id.remoteConfigRecyclerView)
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.setHasFixedSize(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_remote_config_params)
        initConfigHolder()
        adapter = ParamsAdapter(buildParamItems()).configure(ParamsConfigurator())
        setupRecyclerView()
    }

    // Orders the parameters by the length of their keys.
    class LengthComparator : Comparator<ConfigParamItem> {
        override fun compare(first: ConfigParamItem, second: ConfigParamItem): Int {
            return compareValues(first.key.length, second.key.length)
        }
    }
}
