/*
 * Binds the goods rows inside one purchase-order card: image, name, attribute line, price and
 * purchase count. The activity and order are held only so that a tap on any goods row opens the
 * same order detail screen as a tap on the card itself.
 */
package com.syrazo.nestle.ui.store

import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.syrazo.nestle.R
import com.syrazo.nestle.entity.PurchaseOrderEntity
import com.syrazo.nestle.tools.refererUrl
import com.syrazo.nestle.ui.order.AppOrderDetailActivity
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.kotlin.Intents
import com.zhusx.kotlin.dp

class PurchaseDetailGoodsAdapter(
    private val activity: PurchaseDetailActivity,
    private val order: PurchaseOrderEntity.Order,
    list: List<PurchaseOrderEntity.Good>?
) : _BaseRecyclerAdapter<PurchaseOrderEntity.Good>(R.layout.item_list_order_goods3, list) {

    override fun bindViewHolder(
        holder: _ViewHolder, position: Int,
        good: PurchaseOrderEntity.Good
    ) {
        // Only the first comma-separated entry of goodsImages is loaded. CenterCrop runs before
        // RoundedCorners, so the 8dp corners are cut on the already cropped bitmap.
        Glide.with(holder.getView<ImageView>(R.id.iv_image)).load(
            good.goodsImages?.split(",")?.firstOrNull()?.refererUrl()
        ).apply(
            RequestOptions.bitmapTransform(
                MultiTransformation(
                    CenterCrop(), RoundedCorners(8.dp)
                )
            )
        ).into(holder.getView<ImageView>(R.id.iv_image))
        holder.getView<TextView>(R.id.tv_name).text = good.goodsName
        holder.getView<TextView>(R.id.tv_attr).text =
            "${good.attrNames}；${good.quantity}件装；效期 ${good.termOfValidity}"
        holder.getView<TextView>(R.id.tv_market).text = "¥${good.price}"
        holder.getView<TextView>(R.id.tv_count).text = "×${good.buyCount}"

        // Uses the enclosing order's orderCode, not a value from the goods item.
        holder.rootView.setOnClickListener {
            Intents.internalStartActivity(
                activity,
                AppOrderDetailActivity::class.java,
                "JASJFSALFJSA" to order.orderCode
            )
        }

    }
}
