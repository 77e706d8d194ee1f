/*
 * Shows the outbound history as a list filtered by operator and month. initView builds the
 * adapter, and initRequest hands that adapter to HistoryListener, so initView must run first. The
 * first load waits until the fragment first becomes visible. refreshData sends all three filter
 * fields, and it runs again after each month pick. Each record row holds a nested list of its
 * goods and traceability codes, and tapping the row or any goods line opens the record's detail
 * screen.
 */
package com.syrazo.nestle.ui.store

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseFragment
import com.syrazo.nestle.entity.OutboundHistoryEntity
import com.syrazo.nestle.entity.OutboundStaffEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.tools.DialogUtils
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.widget.view._TextView
import com.zhusx.kotlin.Intents

class ScanOutBoundHistoryFragment : BaseFragment(), View.OnClickListener {
    private lateinit var loadData: LoadData<OutboundHistoryEntity>
    private lateinit var userData: LoadData<List<OutboundStaffEntity>>
    private lateinit var adapter: _BaseRecyclerAdapter<OutboundHistoryEntity.Item>
    /**
     * These fields are public so code outside this class can set the operator filter before
     * calling refreshData; both stay null until then.
     */
    var operatorUserId: String? = null
    var operatorType: String? = null
    /**
     * Holds the month filter, built as year-MM from the tv_date picker.
     */
    private var outboundTime: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.activity_outbound_history, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        // initRequest reads the lateinit adapter, so calling it before initView would throw
        // UninitializedPropertyAccessException.
        initRequest()
    }

    private fun initRequest() {
        userData = LoadData(Api.OutboundStaff, this)
        userData._setOnLoadingListener(StaffListener(this))
        loadData = LoadData(Api.OutboundHistory, this)
        // HistoryListener receives the refresh layout, this LoadData and the list adapter.
        loadData._setOnLoadingListener(HistoryListener(this, requireView().findViewById(R.id.smartRefreshLayout), loadData, adapter))
    }

    override fun __onFragmentFirstVisible() {
        // The first request is made here, not in onViewCreated, so data loads only once the
        // fragment is first shown.
        refreshData()
    }

    private fun initView() {
        requireView().findViewById<_TextView>(R.id.tv_date).setOnClickListener(this)
        requireView().findViewById<_TextView>(R.id.tv_user).setOnClickListener(this)

        adapter = object : _BaseRecyclerAdapter<OutboundHistoryEntity.Item>(R.layout.item_list_outbound) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: OutboundHistoryEntity.Item) {

                holder.getView<TextView>(R.id.tv_name).text = s.operatorName
                holder.getView<TextView>(R.id.tv_date).text = s.createTime


                val recyclerView = holder.getView<RecyclerView>(R.id.recyclerView)
                // A new inner adapter is created on every bind, using this record's goods list.
                recyclerView.adapter = object : _BaseRecyclerAdapter<OutboundHistoryEntity.GoodsTraceability>(R.layout.item_list_outbound_code, s.goodsTraceabilityList) {
                    override fun bindViewHolder(goodsHolder: _ViewHolder, position: Int, goods: OutboundHistoryEntity.GoodsTraceability) {
                        goodsHolder.getView<TextView>(R.id.tv_name).text = goods.materialName
                        // The count is the number of traceability codes; for example, three codes
                        // show "*3".
                        goodsHolder.getView<TextView>(R.id.tv_count).text = "*" + goods.traceabilityCode.size

                        goodsHolder.getView<TextView>(R.id.tv_code).text = goods.traceabilityCode.joinToString("\n")
                        goodsHolder.rootView.setOnClickListener {
                            // Tapping a goods line opens the parent record's detail, the same as
                            // tapping the row.
                            Intents.internalStartActivity(this@ScanOutBoundHistoryFragment, ScanOutboundHistoryInfoActivity::class.java, arrayOf("EXTRA-ID" to s.id))
                        }
                    }
                }
                holder.rootView.setOnClickListener {
                    Intents.internalStartActivity(this@ScanOutBoundHistoryFragment, ScanOutboundHistoryInfoActivity::class.java, arrayOf("EXTRA-ID" to s.id))
                }
            }

            // This layout replaces the list when there are no records.
            override fun getEmptyLayoutResource(): Int = R.layout.layout_empty_80

            override fun onBindEmptyViewHolder(holder: _ViewHolder) {
                holder.getView<TextView>(R.id.tv_empty).text = "暂无出库信息记录"
            }

        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter


        // For non-main accounts, the user label shows the store's employee name, and onClick
        // ignores taps on tv_user.
        if (!UserInfoManager.isStoreMainAccount()) {
            UserInfoManager.store?.let { requireView().findViewById<_TextView>(R.id.tv_user).text = it.employeeName }
        }
    }

    fun refreshData() {
        loadData._refreshData("operatorId" to operatorUserId, "operatorType" to operatorType, "outboundTime" to outboundTime)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_user -> {
                if (!UserInfoManager.isStoreMainAccount()) return
                // The staff list is requested from cache, and StaffListener handles its result.
                userData._requestCache()
            }
            R.id.tv_date -> {
                DialogUtils.showSelectMonth(requireActivity(), "出库时间") { year, month ->
                    if (month > 9) {
                        outboundTime = "${year}-${month}"
                        requireView().findViewById<_TextView>(R.id.tv_date).text = "${year}-${month}"
                    } else {
                        outboundTime = "${year}-0${month}"
                        requireView().findViewById<_TextView>(R.id.tv_date).text = "${year}-0${month}"
                    }
                    // Each month pick re-queries with the current operator filter as well.
                    refreshData()
                }
            }
        }
    }


    /**
     * toString returns only the name, so anything that renders an Operator as a string shows just
     * that; id and type may be null.
     */
    data class Operator(val name: String, val id: String?, val type: String?) {
        override fun toString(): String {
            return name
        }
    }
}
