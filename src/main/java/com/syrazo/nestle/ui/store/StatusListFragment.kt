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
 * its view is created and again on each refreshData.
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

    /** The status the first load sends. */
    fun setStatus(status: String?) {
        this.status = status
    }

    fun refreshData(status: String?) {
        this.status = status
        if (view != null) loadData._refreshData("status" to status)
    }
}
