/*
 * Fills the sales screen from two independent requests, both sent in onCreate: infoData for the
 * totals header and orderData for the paged order list. Neither waits for the other, so the header
 * and the list can arrive in either order.
 */
package com.syrazo.nestle.ui.store

import android.os.Bundle
import android.widget.TextView
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.SalesInfoEntity
import com.syrazo.nestle.entity.SalesOrderEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleListRequestListener
import com.syrazo.nestle.network.SimpleRequestListener
import com.syrazo.nestle.ui.order.OrderDetailActivity
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.kotlin.Intents
import kotlinx.android.synthetic.main.activity_sales_detail.*

/**
 * 销售详情: the sales totals, then the paid orders page by page; a row opens its order.
 */
class SalesDetailActivity : BaseActivity() {
    private lateinit var infoData: LoadData<SalesInfoEntity>
    private lateinit var orderData: LoadData<SalesOrderEntity>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sales_detail)
        // The adapter is made first because the list listener built below takes it.
        val adapter = object : _BaseRecyclerAdapter<SalesOrderEntity.Item>(R.layout.item_list_sales_order) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: SalesOrderEntity.Item) {
                holder.getView<TextView>(R.id.tv_code).text = "订单编号：${s.orderCode}"
                holder.getView<TextView>(R.id.tv_time).text = s.createTime
                holder.getView<TextView>(R.id.tv_money).text = "¥${s.paymentMoney}"
                holder.rootView.setOnClickListener {
                    // Opens the order by its code, under the key the order screens share.
                    Intents.internalStartActivity(this@SalesDetailActivity, OrderDetailActivity::class.java, "JASJFSALFJSA" to s.orderCode)
                }
            }

            override fun getEmptyLayoutResource() = R.layout.layout_empty
        }
        recyclerView.adapter = adapter

        infoData = LoadData(Api.SalesInfo, this)
        infoData._setOnLoadingListener(object : SimpleRequestListener<SalesInfoEntity>() {
            override fun onSuccess(data: SalesInfoEntity?) {
                // A null answer shows zeros, "0.00" and "订单数：0", rather than blank fields.
                tv_amount.text = data?.orderAmount ?: "0.00"
                tv_count.text = "订单数：${data?.orderCount ?: "0"}"
            }
        })
        // Both requests go out with no parameters.
        infoData._refreshData()
        orderData = LoadData(Api.SalesOrder, this)
        // Hands orderData's results to the adapter and the refresh layout.
        orderData._setOnLoadingListener(SimpleListRequestListener(smartRefreshLayout, orderData, adapter))
        orderData._refreshData()
    }
}
