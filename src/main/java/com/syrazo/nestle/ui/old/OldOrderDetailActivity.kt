/*
 * Shows the details of one old order. onCreate reads the order id from the intent, initView wires
 * the click and scroll listeners, and initRequest asks LoadData to fetch Api.OldOrderDetail for
 * that id. initData fills the screen from the loaded entity: the goods list, the address and
 * amount fields, a status icon and logistics panel chosen by orderStatus, and a label/value info
 * list whose rows also depend on the status. orderId must be set before initRequest runs and
 * before either click target is tapped.
 */
package com.syrazo.nestle.ui.old

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.old.OldOrderDetailEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.tools.formatRMB
import com.syrazo.nestle.tools.refererUrl
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.entity.IdName
import com.zhusx.core.utils._Activitys
import com.zhusx.core.utils._Doubles
import com.zhusx.core.utils._Systems
import com.zhusx.core.widget.view._LinearLayout
import com.zhusx.core.widget.view._TextView
import com.zhusx.kotlin.Intents
import com.zhusx.kotlin.dp
import com.zhusx.kotlin.nullOrEmptyHint

class OldOrderDetailActivity : BaseActivity(), View.OnClickListener {

    private lateinit var loadData: LoadData<OldOrderDetailEntity>
    /**
     * Holds the last entity passed to initData; it stays null until a load has been handed over.
     */
    private var data: OldOrderDetailEntity? = null
    private lateinit var orderId: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initFullScreen()
        setContentView(R.layout.activity_old_order_detail)
        // The launching intent must carry this string extra, because the !! throws when it is
        // absent and the screen then never reaches initView.
        orderId = intent?.getStringExtra("JASJFSALFJSA")!!

        initView()
        initRequest()
    }

    private fun initRequest() {
        loadData = LoadData<OldOrderDetailEntity>(Api.OldOrderDetail, this)
        // Load results go through this listener, which is given the activity, the scroll view and
        // loadData itself.
        loadData._setOnLoadingListener(OldOrderDetailLoadingListener(this, findViewById(R.id.scrollView), loadData))
        // Sends orderId as the request parameter. The same id is reused later as EXTRA-ID for the
        // logistics screen.
        loadData._refreshData("orderId" to orderId)
    }

    internal fun initData(data: OldOrderDetailEntity) {
        this.data = data

        // The lambda's data parameter shadows the activity's data, so inside bindViewHolder it
        // means the current Goods row.
        findViewById<RecyclerView>(R.id.recyclerView).adapter = object : _BaseRecyclerAdapter<OldOrderDetailEntity.Goods>(R.layout.item_list_order_goods2, data.goodsList) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, data: OldOrderDetailEntity.Goods) {
                val view = holder.getView<ImageView>(R.id.iv_image)
                Glide.with(view)
                        .load(data.goodsImg?.refererUrl())
                        .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(dp(8))))
                                .error(R.color.bg_gray)
                                .placeholder(R.color.bg_gray)
                                .fallback(R.color.bg_gray))
                        .into(view)

                holder.getView<TextView>(R.id.tv_name).text = data.goodsName
                holder.getView<TextView>(R.id.tv_market).text = data.goodsPrice.formatRMB(12)
                holder.getView<TextView>(R.id.tv_num).text = "x${data.goodsNumber}"
                holder.getView<TextView>(R.id.tv_attr).text = "${data.goodsAttr}；效期 ${data.validityDate}"
                // Each goods row's nested list is hidden, so only the flat goods fields show here.
                holder.getView<RecyclerView>(R.id.recyclerView).visibility = View.GONE
            }
        }

        // When info is null, the address, amounts, status and info list are left as the layout
        // defines them, and only the goods list is filled.
        data.info?.apply {
            findViewById<TextView>(R.id.tv_name).text = "$consignee $mobile"
            findViewById<TextView>(R.id.tv_address).text = "$provinceName$cityName$districtName $address"
            findViewById<TextView>(R.id.tv_goodsTotal).text = "¥$goodsAmount"
            findViewById<TextView>(R.id.tv_freight).text = "¥$shippingFee"
            findViewById<TextView>(R.id.tv_tax).text = "¥$taxAmount"
            // A null separateMoney is shown as ¥0.00 instead of ¥null.
            findViewById<TextView>(R.id.tv_orderAmount).text = "¥${separateMoney ?: "0.00"}"
            findViewById<TextView>(R.id.tv_payAmount).text = "¥$totalAmount"
            // The unit price comes only from the first goods item. For example, separateMoney
            // "120.00" and goodsNumber "4" give 120.0 / 4 = 30.0 before _Doubles.format, which
            // shows it as the price per can for 4 cans.
            val g = data.goodsList?.firstOrNull()
            if (g != null) {
                findViewById<TextView>(R.id.tv_unit).text = "（${_Doubles.format((separateMoney?.toDoubleOrNull()
                        ?: 0.00) / g.goodsNumber.toInt(), 2, true)}元*${g.goodsNumber}罐）"
            }
            findViewById<TextView>(R.id.tv_orderSn).text = orderSn

            // The info rows are built as IdName pairs, where id is the label and name is the
            // value. The staff row is added only when a staff name exists.
            val list = ArrayList<IdName>()
            list.add(IdName("下单时间", payTimeStr))
            list.add(IdName("销售门店", dealersName))
            if (!dealersStaffName.isNullOrEmpty()) {
                list.add(IdName("销售员工", dealersStaffName))
            }

            findViewById<TextView>(R.id.tv_status).text = orderStatusStr
            // Status codes: 0 is awaiting payment, 2 is awaiting shipment, 4 is awaiting receipt,
            // 5 and 8 are completed, and 6 is cancelled. Only 2, 4, 5 and 8 add the payment rows.
            // Any other code matches no branch, so the icon and the logistics panel keep their
            // layout state.
            when (orderStatus) {
                "0" -> {
                    // 等待付款
                    findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.ic_order_status_1)
                    findViewById<_LinearLayout>(R.id.layout_logistics).visibility = View.GONE
                }
                "2" -> {
                    // 待发货
                    findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.ic_order_status_2)
                    list.add(IdName("支付方式", payName))
                    list.add(IdName("支付时间", payTimeStr))
                    list.add(IdName("支付单号", orderSn))
                    findViewById<_LinearLayout>(R.id.layout_logistics).visibility = View.GONE
                }
                "4" -> {
                    // 待收货
                    findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.ic_order_status_3)
                    list.add(IdName("支付方式", payName))
                    list.add(IdName("支付时间", payTimeStr))
                    list.add(IdName("支付单号", orderSn))

                    // The logistics panel is shown only when shipping records exist.
                    if (data.shippingInfo.isNullOrEmpty()) {
                        findViewById<_LinearLayout>(R.id.layout_logistics).visibility = View.GONE
                    } else {
                        findViewById<_LinearLayout>(R.id.layout_logistics).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_logisticsStatus).text = "运输中"
                        // With more than one shipment the panel shows a count message. With
                        // exactly one it shows the carrier name and tracking number.
                        if ((data.shippingInfo?.size ?: 0) > 1) {
                            findViewById<TextView>(R.id.tv_logisticsName).text = "您有${data.shippingInfo?.size}条快递信息，请注意查看"
                        } else {
                            findViewById<TextView>(R.id.tv_logisticsName).text = data.shippingInfo?.firstOrNull()?.let {
                                "${it.shippingName} ${it.trackingNo}"
                            }
                        }
                    }
                }
                "5", "8" -> {
                    // 已完成
                    findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.ic_order_status_4)
                    list.add(IdName("支付方式", payName))
                    list.add(IdName("支付时间", payTimeStr))
                    list.add(IdName("支付单号", orderSn))

                    // The completed branch mirrors the awaiting-receipt branch, except that the
                    // status label reads 已完成 instead of 运输中.
                    if (data.shippingInfo.isNullOrEmpty()) {
                        findViewById<_LinearLayout>(R.id.layout_logistics).visibility = View.GONE
                    } else {
                        findViewById<_LinearLayout>(R.id.layout_logistics).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_logisticsStatus).text = "已完成"
                        if ((data.shippingInfo?.size ?: 0) > 1) {
                            findViewById<TextView>(R.id.tv_logisticsName).text = "您有${data.shippingInfo?.size}条快递信息，请注意查看"
                        } else {
                            findViewById<TextView>(R.id.tv_logisticsName).text = data.shippingInfo?.firstOrNull()?.let {
                                "${it.shippingName} ${it.trackingNo}"
                            }
                        }
                    }
                }
                "6" -> {
                    // 取消
                    findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.ic_order_status_5)
                    findViewById<_LinearLayout>(R.id.layout_logistics).visibility = View.GONE
                }
            }

            // This copy must run after the when block so the second header gets the icon and text
            // the status branch just chose.
            findViewById<TextView>(R.id.tv_status2).text = findViewById<TextView>(R.id.tv_status).text
            findViewById<ImageView>(R.id.iv_status2).setImageDrawable(findViewById<ImageView>(R.id.iv_status).drawable)

            // Built last so that every status-dependent row is already in the list. Empty values
            // display as 无.
            findViewById<RecyclerView>(R.id.recyclerViewInfo).adapter = object : _BaseRecyclerAdapter<IdName>(R.layout.item_list_order_info, list) {
                override fun bindViewHolder(holder: _ViewHolder, position: Int, data: IdName) {
                    holder.getView<TextView>(R.id.tv_name).text = data.id
                    holder.getView<TextView>(R.id.tv_value).text = data.name.nullOrEmptyHint("无")
                }
            }
        }
    }

    private fun initView() {
        _Activitys.setStatusBarTextColor(this, false)

        // Both views route to onClick, which tells them apart by view id.
        findViewById<_TextView>(R.id.tv_logistics).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_orderSn).setOnClickListener(this)

        // 根据滚动距离设置标题栏透明度
        val statusHeight = dp(35)
        findViewById<androidx.core.widget.NestedScrollView>(R.id.scrollView).setOnScrollChangeListener { _, _, scrollY, _, _ ->
            if (scrollY >= dp(100)) {
                val layoutTitle = findViewById<LinearLayout>(R.id.layout_title)
                // The view is written only when the alpha is not already 1, which avoids repeated
                // writes while scrolling far down.
                if (layoutTitle.alpha != 1f) {
                    layoutTitle.alpha = 1f
                }
            } else {
                findViewById<LinearLayout>(R.id.layout_title).alpha = scrollY * 1.0f / statusHeight
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_logistics -> {
                Intents.internalStartActivity(this, OldOrderLogisticsActivity::class.java, arrayOf<Pair<String, Any?>>("EXTRA-ID" to orderId))
            }
            R.id.tv_orderSn -> {
                // The order number is read back from the TextView, so it copies whatever text
                // initData last wrote there.
                val sn = findViewById<TextView>(R.id.tv_orderSn).text.toString()
                _Systems.copy(this, sn)
                showToast("已复制到剪贴板")
            }
        }
    }
}
