/*
 * Lists past withdrawals through StatusListFragment's status-filtered paging; only the row binding
 * is here.
 */
package com.syrazo.nestle.ui.store

import android.widget.TextView
import com.syrazo.nestle.R
import com.syrazo.nestle.entity.WithdrawHistoryEntity
import com.syrazo.nestle.network.Api
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.kotlin.Intents
import com.zhusx.kotlin.nullOrEmptyHint

/** 提现记录: the withdrawals; a row opens the orders of that withdrawal. */
class MoneyMangerHistoryFragment : StatusListFragment<WithdrawHistoryEntity>(Api.WithdrawHistory) {
    override val adapter = object : _BaseRecyclerAdapter<WithdrawHistoryEntity.Item>(R.layout.item_list_old_money_history) {
        override fun bindViewHolder(holder: _ViewHolder, position: Int, s: WithdrawHistoryEntity.Item) {
            // The headline is incomeAmount, the amount received. The applied amount
            // (balanceUsable) and the tax are shown on their own lines below.
            holder.getView<TextView>(R.id.tv_earnings).text = "¥${s.incomeAmount}"
            holder.getView<TextView>(R.id.tv_id).text = "提现编号：${s.id}"
            // A missing time leaves the label bare, and a missing remark shows "无".
            holder.getView<TextView>(R.id.tv_time).text = "提现时间：${s.createTime.nullOrEmptyHint("")}"
            holder.getView<TextView>(R.id.tv_request).text = "申请金额：¥${s.balanceUsable}"
            holder.getView<TextView>(R.id.tv_tax).text = "（个人所得税: ¥${s.taxAmount}）"
            holder.getView<TextView>(R.id.tv_explain).text = "备注说明：${s.remark.nullOrEmptyHint("无")}"
            holder.rootView.setOnClickListener {
                // The withdrawal's id becomes the detail screen's "EXTRA-ID".
                Intents.internalStartActivity(this@MoneyMangerHistoryFragment, WithdrawDetailActivity::class.java, "EXTRA-ID" to s.id)
            }
        }

        override fun getEmptyLayoutResource() = R.layout.layout_empty
    }
}
