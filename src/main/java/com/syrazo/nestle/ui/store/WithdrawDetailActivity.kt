/*
 * Lists the orders behind a withdrawal. The "EXTRA-ID" extra picks the endpoint: a blank or
 * missing id uses Api.WithdrawOrderInfo, and any other id uses Api.WithdrawOrderInfo2, with "id"
 * sent as a parameter either way. SimpleListRequestListener joins the loader, the refresh layout
 * and the adapter, and autoRefresh starts the first load. initView has to run before initRequest
 * because the listener takes the adapter it creates.
 */
package com.syrazo.nestle.ui.store

import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.WithdrawOrderInfoEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleListRequestListener
import com.syrazo.nestle.ui.order.OrderDetailActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.kotlin.Intents

class WithdrawDetailActivity : BaseActivity() {

    private var id: String? = null
    private lateinit var loadData: LoadData<WithdrawOrderInfoEntity>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_withdraw_info)
        id = intent?.getStringExtra("EXTRA-ID")
        initView()
        initRequest()
    }

    private fun initRequest() {
        // WithdrawActivity opens this screen with no extras, so id is null and the first endpoint
        // is used, with "id" to null.
        loadData = if (id.isNullOrBlank()) LoadData<WithdrawOrderInfoEntity>(Api.WithdrawOrderInfo, this)
        else LoadData<WithdrawOrderInfoEntity>(Api.WithdrawOrderInfo2, this)
        loadData._setOnLoadingListener(SimpleListRequestListener(findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout), loadData, adapter))
        loadData._setRequestParams("id" to id)
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).autoRefresh()
    }

    /**
     * Assigned in initView, which onCreate calls before initRequest reads it.
     */
    private lateinit var adapter: _BaseRecyclerAdapter<WithdrawOrderInfoEntity.Item>

    private fun initView() {
        adapter = object : _BaseRecyclerAdapter<WithdrawOrderInfoEntity.Item>(R.layout.item_list_earnings_history) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: WithdrawOrderInfoEntity.Item) {
                // Every row is labelled as earnings and shows its amount with a plus sign, for
                // example "+¥12.50".
                holder.getView<TextView>(R.id.tv_type).text = "收益"
                holder.getView<TextView>(R.id.tv_order).text = "订单号：${s.orderCode}"
                holder.getView<TextView>(R.id.tv_earnings).text = "+¥${s.amount}"
                // Tapping a row opens that order's detail, passing its order code under the
                // "JASJFSALFJSA" key.
                holder.rootView.setOnClickListener {
                    Intents.internalStartActivity(this@WithdrawDetailActivity, OrderDetailActivity::class.java,
                            arrayOf("JASJFSALFJSA" to s.orderCode))
                }
            }

            // Supplies layout_empty as the adapter's empty-state layout.
            override fun getEmptyLayoutResource(): Int {
                return R.layout.layout_empty
            }
        }
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }
}
