/*
 * Shows each coupon's actRule text in the goods coupon hint row, one row per item in the list.
 */
package com.syrazo.nestle.tools

import android.widget.TextView

import com.syrazo.nestle.R
import com.syrazo.nestle.entity.GoodsInfoEntity
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder

class GoodsCouponAdapter(list: MutableList<GoodsInfoEntity.CouponItem>)
    : _BaseRecyclerAdapter<GoodsInfoEntity.CouponItem>(R.layout.item_list_goods_hint_coupon, list) {
    override fun bindViewHolder(holder: _ViewHolder, position: Int, s: GoodsInfoEntity.CouponItem?) {
        // s!! throws if a null item is bound.
        holder.getView<TextView>(R.id.tv_content).text = s!!.actRule
    }
}
