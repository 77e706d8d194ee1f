/*
 * Shows one order's details and lets the user act on them. onCreate reads the order code from the
 * launching intent, sets up click and scroll handlers, then starts an order-info request tied to a
 * loading listener. initData takes the loaded entity and stores it. It fills the receiver,
 * amounts, goods and discount sections, plus an info-row list whose extra rows depend on the order
 * status. onClick reuses the stored entity and order code: it toggles masked and full receiver
 * text, copies the order number, and opens the customer-service or logistics screens. File-private
 * helpers mask names, phones and addresses and load rounded images.
 */
package com.syrazo.nestle.ui.order

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.OrderInfoEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.tools.formatRMB
import com.syrazo.nestle.tools.refererUrl
import com.syrazo.nestle.ui.user.KefuActivity
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.entity.IdName
import com.zhusx.core.utils._Activitys
import com.zhusx.core.utils._Span
import com.zhusx.core.utils._Strings
import com.zhusx.core.utils._Systems
import com.zhusx.kotlin.Intents
import com.zhusx.kotlin.dp
import kotlinx.android.synthetic.main.activity_order_detail.*
import java.net.URLEncoder

class OrderDetailActivity : BaseActivity() {

    /**
     * Set once in onCreate from the intent extra and reused by the request and by the service and
     * logistics clicks.
     */
    private lateinit var orderCode: String
    /**
     * Assigned only in initData; the logistics and toggle branches of onClick read it, so initData
     * must have run before those views are clicked.
     */
    private lateinit var data: OrderInfoEntity
    private lateinit var loadData: LoadData<OrderInfoEntity>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initFullScreen()
        // The layout must be set before initView, because the synthetic view properties look up
        // views in this content view.
        setContentView(R.layout.activity_order_detail)
        // The non-null assertion throws a NullPointerException at launch if the extra is missing.
        orderCode = intent?.getStringExtra("JASJFSALFJSA")!!
        initView()
        initRequest()
    }

    private fun initRequest() {
        // The listener gets this activity, the scroll view and the loader itself; the request's
        // only parameter is the order code.
        loadData = LoadData<OrderInfoEntity>(Api.OrderInfo, this)
        loadData._setOnLoadingListener(OrderInfoLoadingListener(this, scrollView, loadData))
        loadData._refreshData("orderCode" to orderCode)
    }

    fun initData(data: OrderInfoEntity) {
        this.data = data
        // The masked form is shown first; the toggle branch in onClick rebuilds exactly this text,
        // so the two must stay in sync.
        tv_name.text = "${data.receiver.transName()} ${data.phone.hideMiddle(3, 4)}"
        tv_address.text = "${data.areaNames} ${data.address.transAddr()}"
        tv_goodsTotal.text = "¥${data.goodsTotal}"
        tv_freight.text = "¥${data.transFee}"
        tv_tax.text = "¥${data.taxes}"
        tv_orderAmount.text = "¥${data.finalTotal}"
        tv_orderSn.text = data.orderCode

        recyclerView.adapter =
            object : _BaseRecyclerAdapter<OrderInfoEntity.Goods>(R.layout.item_list_order_goods2, data.goodsList) {
                override fun bindViewHolder(holder: _ViewHolder, position: Int, s: OrderInfoEntity.Goods) {
                    // Only the first entry of the comma-separated image string is loaded; a null
                    // string or list yields null, which Glide answers with the fallback colour.
                    holder.getView<ImageView>(R.id.iv_image).loadImage(s.goodsImages?.split(",")?.firstOrNull()?.refererUrl())
                    // tradeType "1" shows the plain name; any other value prefixes the name with
                    // the tag drawable as an inline image span.
                    if (data.tradeType == "1") {
                        holder.getView<TextView>(R.id.tv_name).text = s.goodsName
                    } else {
                        holder.getView<TextView>(R.id.tv_name).text = _Span.newSpan("图标")
                            .setImage(R.drawable.ic_order_tag)
                            .append(" " + s.goodsName)
                            .build()
                    }
                    holder.getView<TextView>(R.id.tv_market).text = s.priceOriginal.formatRMB(12)
                    holder.getView<TextView>(R.id.tv_num).text = "x${s.buyCount}"
                    // The attribute text is set explicitly in both branches because recycled
                    // holders would otherwise keep the previous row's text.
                    if (s.goodsType == "2") {
                        holder.getView<TextView>(R.id.tv_attr).text = ""
                    } else {
                        holder.getView<TextView>(R.id.tv_attr).text =
                            "${s.attrNames}；${s.quantity}${s.unit}；效期 ${s.termOfValidity}"
                    }
                    // Visibility is likewise set in both branches for recycled holders; a null or
                    // empty child list hides the nested list.
                    if (s.goodsList.isNullOrEmpty()) {
                        holder.getView<RecyclerView>(R.id.recyclerView).visibility = View.GONE
                    } else {
                        holder.getView<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
                        // A fresh child adapter is created on every bind, built from the child
                        // goods list of this row.
                        holder.getView<RecyclerView>(R.id.recyclerView).adapter =
                            object : _BaseRecyclerAdapter<OrderInfoEntity.Goods>(
                                R.layout.item_list_order_goods_child,
                                s.goodsList
                            ) {
                                override fun bindViewHolder(
                                    holder2: _ViewHolder,
                                    position2: Int,
                                    s2: OrderInfoEntity.Goods
                                ) {
                                    holder2.getView<ImageView>(R.id.iv_image)
                                        .loadImage(s2.goodsImages?.split(",")?.firstOrNull()?.refererUrl())
                                    holder2.getView<TextView>(R.id.tv_name).text = s2.goodsName
                                    holder2.getView<TextView>(R.id.tv_num).text = "x${s2.buyCount}"
                                    holder2.getView<TextView>(R.id.tv_attr).text =
                                        "${s2.attrNames}；${s2.quantity}${s2.unit}；效期 ${s2.termOfValidity}"
                                }
                            }
                    }
                }
            }

        recyclerViewTag.adapter =
            object : _BaseRecyclerAdapter<OrderInfoEntity.Discount>(
                R.layout.item_list_order_info_discount,
                data.discountList
            ) {
                override fun bindViewHolder(holder: _ViewHolder, position: Int, s: OrderInfoEntity.Discount) {
                    // A null type becomes "" and so falls to the else branch, which shows the
                    // activity name instead of a fixed label.
                    when (s.type ?: "") {
                        "1" -> {
                            holder.getView<TextView>(R.id.tv_name).text = "优惠券抵扣"
                        }
                        "2" -> {
                            holder.getView<TextView>(R.id.tv_name).text = "特价优惠"
                        }
                        "3" -> {
                            holder.getView<TextView>(R.id.tv_name).text = "组合优惠"
                        }
                        else -> {
                            holder.getView<TextView>(R.id.tv_name).text = s.actName
                        }
                    }
                    // Each discount is shown as a negative amount, e.g. discountMoney 5 gives
                    // "-¥5".
                    holder.getView<TextView>(R.id.tv_value).text = "-¥${s.discountMoney}"
                }
            }

        // Row order is creation time, shop, the optional employee, then any payment rows the
        // status branch below appends.
        val rows = ArrayList<IdName>()
        rows.add(IdName("下单时间", data.createTime))
        rows.add(IdName("销售门店", data.shopName))
        if (!data.employeeName.isNullOrEmpty()) {
            rows.add(IdName("销售员工", data.employeeName))
        }

        // A status matching none of these cases leaves the status views and logistics layout as
        // the layout defines them and adds no payment rows.
        when (data.status) {
            "10" -> {
                tv_status.text = "已关闭"
                iv_status.setImageResource(R.drawable.ic_order_status_5)
                // A paid but closed order hides the description; an unpaid one shows the
                // cancellation text.
                if (data.isPayed) {
                    tv_statusDesc.text = ""
                    tv_statusDesc.visibility = View.GONE
                } else {
                    tv_statusDesc.text = "订单未支付，您已主动取消～"
                }
                layout_logistics.visibility = View.GONE
            }
            "20" -> {
                tv_status.text = "待支付"
                iv_status.setImageResource(R.drawable.ic_order_status_1)
                tv_statusDesc.text = "订单生成"
                layout_logistics.visibility = View.GONE
            }
            "30" -> {
                tv_status.text = "待发货"
                iv_status.setImageResource(R.drawable.ic_order_status_2)
                tv_statusDesc.text = "用户支付"
                rows.add(IdName("支付方式", data.paymentTypeName))
                rows.add(IdName("支付时间", data.paymentTime))
                rows.add(IdName("支付单号", data.paymentNumber))
                layout_logistics.visibility = View.GONE
            }
            "40" -> {
                tv_status.text = "待收货"
                iv_status.setImageResource(R.drawable.ic_order_status_3)
                tv_statusDesc.text = "订单已支付,请耐心等待仓库发货"
                rows.add(IdName("支付方式", data.paymentTypeName))
                rows.add(IdName("支付时间", data.paymentTime))
                rows.add(IdName("支付单号", data.paymentNumber))

                // The logistics layout appears only when there is at least one logistics entry.
                if (data.logisticsList.isNullOrEmpty()) {
                    layout_logistics.visibility = View.GONE
                } else {
                    layout_logistics.visibility = View.VISIBLE
                    tv_logisticsStatus.text = "运输中"
                    // With two or more entries the text only gives the count; with exactly one it
                    // shows that entry's company name and tracking number.
                    if ((data.logisticsList?.size ?: 0) > 1) {
                        tv_logisticsName.text = "您有${data.logisticsList.size}条快递信息，请注意查看"
                    } else {
                        tv_logisticsName.text = data.logisticsList.firstOrNull()?.let {
                            it.logisticsCompanyName + " " + it.trackingSn
                        }
                    }
                }
            }
            "100" -> {
                tv_status.text = "已完成"
                iv_status.setImageResource(R.drawable.ic_order_status_4)
                tv_statusDesc.text = "订单已完成，您已自动确认收货～"
                rows.add(IdName("支付方式", data.paymentTypeName))
                rows.add(IdName("支付时间", data.paymentTime))
                rows.add(IdName("支付单号", data.paymentNumber))

                // Same logistics handling as the previous status, differing only in the status
                // label text.
                if (data.logisticsList.isNullOrEmpty()) {
                    layout_logistics.visibility = View.GONE
                } else {
                    layout_logistics.visibility = View.VISIBLE
                    tv_logisticsStatus.text = "已完成"
                    if ((data.logisticsList?.size ?: 0) > 1) {
                        tv_logisticsName.text = "您有${data.logisticsList.size}条快递信息，请注意查看"
                    } else {
                        tv_logisticsName.text = data.logisticsList.firstOrNull()?.let {
                            it.logisticsCompanyName + " " + it.trackingSn
                        }
                    }
                }
            }
        }

        // Copies the result of the status branch into the second header, so this must run after
        // the when block.
        tv_status2.text = tv_status.text
        iv_status2.setImageDrawable(iv_status.drawable)

        recyclerViewInfo.adapter =
            object : _BaseRecyclerAdapter<IdName>(R.layout.item_list_order_info, rows) {
                override fun bindViewHolder(holder: _ViewHolder, position: Int, s: IdName) {
                    holder.getView<TextView>(R.id.tv_name).text = s.id
                    holder.getView<TextView>(R.id.tv_value).text = s.name
                }
            }
    }

    private fun initView() {
        _Activitys.setStatusBarTextColor(this, false)
        tv_service.setOnClickListener(this)
        tv_logistics.setOnClickListener(this)
        tv_orderSn.setOnClickListener(this)
        iv_toggle.setOnClickListener(this)

        // Title alpha is scrollY divided by 35dp, e.g. scrolling 17.5dp gives 0.5; from 100dp on
        // it is pinned to 1, and the check skips redundant sets.
        val height = 35.dp()
        scrollView.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
            if (scrollY >= 100.dp()) {
                if (layout_title.alpha != 1f) {
                    layout_title.alpha = 1f
                }
            } else {
                layout_title.alpha = 1f * scrollY / height
            }
        })

    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_service -> {
                // The encoded TAG prefix differs by account type; custom_field_1 carries the raw
                // order code, not URL-encoded.
                if (UserInfoManager.isStoreMainAccount()) {
                    Intents.internalStartActivity(
                        this,
                        KefuActivity::class.java,
                        arrayOf("SFSAFAFS" to "TAG=${URLEncoder.encode("门店-订单详情-$orderCode")}&custom_field_1=${orderCode}")
                    )
                } else {
                    Intents.internalStartActivity(
                        this,
                        KefuActivity::class.java,
                        arrayOf("SFSAFAFS" to "TAG=${URLEncoder.encode("店员-订单详情-$orderCode")}&custom_field_1=${orderCode}")
                    )
                }
            }
            R.id.tv_logistics -> {
                // Passes the order code plus the list of every tracking number from the loaded
                // logistics entries.
                Intents.internalStartActivity(
                    this,
                    OrderLogisticsActivity::class.java,
                    arrayOf(
                        "JASJFSALFJSA" to orderCode,
                        "SFSAFAFS" to data.logisticsList.map { it.trackingSn }
                    )
                )
            }
            R.id.tv_orderSn -> {
                // Copies the displayed order number, which initData set from the entity.
                _Systems.copy(this, tv_orderSn.text.toString())
                showToast("已复制到剪贴板")
            }
            R.id.iv_toggle -> {
                // Selected means the full receiver name, phone and address; unselected restores
                // the masked text built as in initData.
                iv_toggle.isSelected = !iv_toggle.isSelected
                if (iv_toggle.isSelected) {
                    tv_name.text = "${data.receiver} ${data.phone}"
                    tv_address.text = "${data.areaNames} ${data.address}"
                } else {
                    tv_name.text = "${data.receiver.transName()} ${data.phone.hideMiddle(3, 4)}"
                    tv_address.text = "${data.areaNames} ${data.address.transAddr()}"
                }
            }
        }
    }
}

/**
 * Keeps the first character of a name and masks the rest with a single "*",
 * leaving the last character visible for names longer than two.
 */
private fun String?.transName(): String {
    // A null name gives an empty string, so the label shows no "null" text.
    if (this == null) {
        return ""
    }
    if (length <= 1) {
        return this
    }
    // Examples: "A" stays "A", "AB" becomes "A*", and "ABCD" becomes "A*D", so one star stands in
    // for any number of hidden middle characters.
    return if (length == 2) {
        subSequence(0, 1).toString() + "*"
    } else {
        subSequence(0, 1).toString() + "*" + subSequence(length - 1, length)
    }
}

/**
 * Null gives an empty string; otherwise head and tail are the visible leading and trailing
 * character counts handed to the masking utility.
 */
private fun String?.hideMiddle(head: Int, tail: Int): String {
    if (this == null) {
        return ""
    }
    return _Strings.hideMiddleText(this, head, tail)
}

/**
 * Masks the last six characters of an address; short addresses are fully masked.
 */
private fun String?.transAddr(): String {
    if (this == null) {
        return ""
    }
    // Example: "1234567890" (10 chars) keeps the first 4 and becomes "1234******"; an address of 6
    // characters or fewer is replaced entirely by the fixed star string.
    return if (length <= 6) {
        "*****"
    } else {
        subSequence(0, length - 6).toString() + "******"
    }
}

/**
 * The same grey colour covers loading, errors and null urls; CenterCrop runs before RoundedCorners
 * so the 8dp corners are cut from the cropped bitmap.
 */
private fun ImageView.loadImage(url: Any?) {
    Glide.with(this)
        .load(url)
        .apply(
            RequestOptions.bitmapTransform(MultiTransformation<Bitmap>(CenterCrop(), RoundedCorners(8.dp())))
                .error(R.color.bg_gray)
                .placeholder(R.color.bg_gray)
                .fallback(R.color.bg_gray)
        )
        .into(this)
}
