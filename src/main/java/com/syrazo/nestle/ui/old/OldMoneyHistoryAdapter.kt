/*
 * Binds each withdrawal history item to one row of item_list_old_money_history as labelled text,
 * putting a ¥ prefix on the income, requested and tax amounts.
 */
package com.syrazo.nestle.ui.old

import android.widget.TextView
import com.syrazo.nestle.R
import com.syrazo.nestle.entity.old.OldMoneyHistoryEntity
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.kotlin.nullOrEmptyHint

class OldMoneyHistoryAdapter : _BaseRecyclerAdapter<OldMoneyHistoryEntity.Item>(R.layout.item_list_old_money_history) {
    override fun getEmptyLayoutResource() = R.layout.layout_empty

    override fun bindViewHolder(holder: _ViewHolder, position: Int, data: OldMoneyHistoryEntity.Item) {

        holder.getView<TextView>(R.id.tv_earnings).text = "¥${data.incomeAmount}"
        holder.getView<TextView>(R.id.tv_id).text = "提现编号：${data.payNo}"
        holder.getView<TextView>(R.id.tv_time).text = "提现时间：${data.opTimeStr}"
        holder.getView<TextView>(R.id.tv_request).text = "申请金额：¥${data.amount}"
        holder.getView<TextView>(R.id.tv_tax).text = "（个人所得税: ¥${data.taxAmount}）"
        // When adminNote is null or empty, nullOrEmptyHint shows 无 instead, so the remark line is
        // never left blank.
        holder.getView<TextView>(R.id.tv_explain).text = "备注说明：${data.adminNote.nullOrEmptyHint("无")}"
    }

}
