/*
 * Shows each order coupon's rule and its amount off. When actRule is blank, the rule text is built
 * from orderMoneyMin and discountMoney.
 */
package com.syrazo.nestle.tools

import android.widget.TextView

import com.syrazo.nestle.R
import com.syrazo.nestle.entity.GoodsInfoEntity
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.utils._Doubles

import java.text.DecimalFormat

class OrderCouponAdapter(list: MutableList<GoodsInfoEntity.CouponItem>)
    : _BaseRecyclerAdapter<GoodsInfoEntity.CouponItem>(R.layout.item_list_order_hint_coupon, list) {
    override fun bindViewHolder(holder: _ViewHolder, position: Int, s: GoodsInfoEntity.CouponItem?) {
        if (s!!.actRule.isNullOrBlank()) {
            // Types "1" and "11" read as an amount off, and any other type as a discount rate. For
            // example, "100.50" and "20" give 满100.5元减20元, because 0.## drops trailing zeros. A
            // blank field leaves a gap.
            if (s.couponType == "1" || s.couponType == "11") {
                holder.getView<TextView>(R.id.tv_content).text =
                        "满${if (s.orderMoneyMin.isNullOrBlank()) "" else DecimalFormat("0.##").format(_Doubles.toDouble(s.orderMoneyMin))}元减${if (s.discountMoney.isNullOrBlank()) "" else DecimalFormat("0.##").format(_Doubles.toDouble(s.discountMoney))}元"
            } else {
                holder.getView<TextView>(R.id.tv_content).text =
                        "满${if (s.orderMoneyMin.isNullOrBlank()) "" else DecimalFormat("0.##").format(_Doubles.toDouble(s.orderMoneyMin))}元打${if (s.discountMoney.isNullOrBlank()) "" else DecimalFormat("0.##").format(_Doubles.toDouble(s.discountMoney))}折"
            }
        } else {
            holder.getView<TextView>(R.id.tv_content).text = s.actRule
        }
        // Always shown, even when the rule text comes from actRule.
        holder.getView<TextView>(R.id.tv_coupon_money).text = "-\u00A5${s.discount}"
    }
}
