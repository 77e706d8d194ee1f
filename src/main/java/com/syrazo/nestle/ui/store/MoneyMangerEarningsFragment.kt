/*
 * Lists the orders that earn commission, using StatusListFragment's paging and status filter; this
 * class supplies only the row binding.
 */
package com.syrazo.nestle.ui.store

import android.widget.TextView
import com.syrazo.nestle.R
import com.syrazo.nestle.entity.WithdrawOrderEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.ui.order.OrderDetailActivity
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.kotlin.Intents

/** 订单明细: the orders that earn commission; a row opens its order. */
class MoneyMangerEarningsFragment : StatusListFragment<WithdrawOrderEntity>(Api.WithdrawOrder) {
    override val adapter = object : _BaseRecyclerAdapter<WithdrawOrderEntity.Item>(R.layout.item_list_earnings_history) {
        override fun bindViewHolder(holder: _ViewHolder, position: Int, s: WithdrawOrderEntity.Item) {
            // Status "0" is pending, "1" credited and "2" withdrawn; any other code, or none,
            // shows the generic label.
            holder.getView<TextView>(R.id.tv_type).text = when (s.status) {
                "0" -> "待入账"
                "1" -> "已入账"
                "2" -> "已提现"
                else -> "收益"
            }
            holder.getView<TextView>(R.id.tv_order).text = "订单号：${s.orderCode}"
            // The amount is shown as sent, behind a plus sign: "12.50" becomes "+¥12.50".
            holder.getView<TextView>(R.id.tv_earnings).text = "+¥${s.amount}"
            holder.rootView.setOnClickListener {
                // The order code goes under the same extra key that the order screens in this
                // document read.
                Intents.internalStartActivity(this@MoneyMangerEarningsFragment, OrderDetailActivity::class.java, "JASJFSALFJSA" to s.orderCode)
            }
        }

        override fun getEmptyLayoutResource() = R.layout.layout_empty
    }
}
