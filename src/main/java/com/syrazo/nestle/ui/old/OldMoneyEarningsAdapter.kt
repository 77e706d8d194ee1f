/*
 * Binds each earnings order record into a list row: the order number after a label, the operation
 * time string as given, and the user amount formatted by formatRMBPrice; with no items, the base
 * adapter is pointed to a separate empty layout.
 */
package com.syrazo.nestle.ui.old

import android.widget.TextView

import com.syrazo.nestle.R
import com.syrazo.nestle.entity.old.OldMoneyOrderEntity
import com.syrazo.nestle.tools.formatRMBPrice
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder

class OldMoneyEarningsAdapter : _BaseRecyclerAdapter<OldMoneyOrderEntity.Item>(R.layout.item_list_old_money_earnings) { //订单明细
    override fun bindViewHolder(holder: _ViewHolder, position: Int, item: OldMoneyOrderEntity.Item) {
        holder.getView<TextView>(R.id.tv_order_code).text = "订单编号：${item.orderSn}"
        holder.getView<TextView>(R.id.tv_order_time).text = item.opTimeStr
        holder.getView<TextView>(R.id.tv_price).text = item.userMoney.formatRMBPrice(11, 11)
    }

    /**
     * The base adapter shows this layout instead of rows when the item list is empty.
     */
    override fun getEmptyLayoutResource(): Int {
        return R.layout.layout_empty
    }

}
