package com.syrazo.nestle.ui.store

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseFragment
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleListRequestListener
import com.zhusx.core.adapter._BaseRecyclerAdapter
import kotlinx.android.synthetic.main.fragment_list_refresh.view.*

/**
 * One page of a paged list of [api], filtered by a status sent as "status". The page loads when
 * its view is created, again on each refreshData, and when its screen comes back with this page shown.
 */
abstract class StatusListFragment<T>(private val api: Api) : BaseFragment() {
    abstract val adapter: _BaseRecyclerAdapter<*>
    private lateinit var loadData: LoadData<T>
    private var status: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_list_refresh, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.recyclerView.adapter = adapter
        loadData = LoadData(api, this)
        loadData._setOnLoadingListener(SimpleListRequestListener(view.smartRefreshLayout, loadData, adapter))
        refreshData(status)
    }

    private var left = false

    override fun onPause() {
        super.onPause()
        left = true
    }

    /** Back on its screen, the page that is shown reloads (what was done meanwhile, e.g. a withdrawal, shows). */
    override fun onResume() {
        super.onResume()
        if (left && userVisibleHint) refreshData(status)
        left = false
    }

    /** The status the first load sends. */
    fun setStatus(status: String?) {
        this.status = status
    }

    fun refreshData(status: String?) {
        this.status = status
        if (view != null) loadData._refreshData("status" to status)
    }
}
