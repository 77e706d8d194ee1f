/*
 * Shows an order preview and submits the order. onCreate reads the goods list as JSON, wires the
 * click handlers and builds two LoadData requests: one for the preview and one for order creation.
 * addressId and express are shared state; refreshData and the submit click both send them along
 * with goodsParam. Picking an address or a delivery option updates that state and requests a fresh
 * preview, and initData redraws the screen from the preview it receives.
 */
package com.syrazo.nestle.ui.order

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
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
import com.syrazo.nestle.entity.AddressListEntity
import com.syrazo.nestle.entity.CreateOrderEntity
import com.syrazo.nestle.entity.OrderPreviewEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.tools.DialogUtils
import com.syrazo.nestle.tools.refererUrl
import com.syrazo.nestle.ui.common.WebActivity
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.utils._Doubles
import com.zhusx.core.utils._Span
import com.zhusx.kotlin.Intents
import com.zhusx.kotlin.dp
import org.json.JSONArray

class OrderConfirmActivity : BaseActivity() {

    /**
     * Both requests are lateinit and are only assigned in initRequest, so nothing may touch them
     * before onCreate has run.
     */
    private lateinit var orderData: LoadData<OrderPreviewEntity>
    private lateinit var createData: LoadData<CreateOrderEntity>

    /**
     * Sent unchanged as goodsList in both the preview and the create request.
     */
    private lateinit var goodsParam: JSONArray
    private var data: OrderPreviewEntity? = null
    /**
     * Null on the first request. Later set from the preview's address or from the address picker's
     * result.
     */
    private var addressId: String? = null
    /**
     * The chosen delivery option; its expressCode goes with every request and stays null until one
     * is picked.
     */
    private var express: OrderPreviewEntity.Express? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initFullScreen()
        // The layout must be set before initView and initRequest, because both look up views by
        // id.
        setContentView(R.layout.activity_order_confirm)

        // The extra must hold JSON array text; otherwise the JSONArray constructor throws and the
        // activity fails to start.
        goodsParam = JSONArray(intent?.getStringExtra("SFSAFAFS"))
        initView()
        initRequest()
    }

    private fun initRequest() {
        createData = LoadData(Api.OrderCreate, this)
        createData._setOnLoadingListener(CreateOrderLoadingListener(this))

        orderData = LoadData(Api.OrderPreview, this)
        orderData._setOnLoadingListener(OrderPreviewLoadingListener(this, findViewById(R.id.layout_context), orderData))
        refreshData()
    }

    /**
     * Null addressId or expressCode means none is chosen yet. orderSource is always "1".
     */
    private fun refreshData() {
        orderData._refreshData(
            "addressId" to addressId,
            "expressCode" to express?.expressCode,
            "goodsList" to goodsParam,
            "orderSource" to "1",
            "shopId" to UserInfoManager.store?.id
        )
    }

    internal fun initData(data: OrderPreviewEntity) {
        this.data = data
        // An address whose id is "0" counts as no address, so the empty-address prompt is shown.
        if (null != data.address && data.address?.id != "0") {
            findViewById<TextView>(R.id.tv_emptyAddress).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tv_emptyAddress).visibility = View.VISIBLE
        }

        data.address?.let { address ->
            addressId = address.id
            // A default address gets the marker drawable in front of its area and street text.
            if (address.isDefault == "1") {
                findViewById<TextView>(R.id.tv_address).text = _Span.newSpan("a")
                    .setImage(R.drawable.ic_order_address_default)
                    .append(" " + address.areaNames + " " + address.address)
                    .build()
            } else {
                findViewById<TextView>(R.id.tv_address).text = address.areaNames + " " + address.address
            }
            findViewById<TextView>(R.id.tv_name).text = address.contact + " " + address.phone
        }

        findViewById<RecyclerView>(R.id.recyclerView).adapter =
            object : _BaseRecyclerAdapter<OrderPreviewEntity.Goods>(R.layout.item_list_order_goods, data.goodsList) {
                override fun bindViewHolder(holder: _ViewHolder, position: Int, s: OrderPreviewEntity.Goods) {
                    val img = holder.getView<ImageView>(R.id.iv_image)
                    Glide.with(img)
                        .load(s.goodsImages?.split(",")?.firstOrNull()?.refererUrl())
                        .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(8.dp()))))
                        .into(img)

                    holder.getView<TextView>(R.id.tv_title).text = s.goodsName
                    // For example, attrNames "Red", quantity 6 and termOfValidity "12M" give
                    // "Red；6件装;12M".
                    holder.getView<TextView>(R.id.tv_attr).text = s.attrNames + "；" + s.quantity + "件装;" + s.termOfValidity
                    holder.getView<TextView>(R.id.tv_market).text = "¥" + s.priceOriginal
                    holder.getView<TextView>(R.id.tv_num).text = "x" + s.buyCount
                }
            }

        findViewById<TextView>(R.id.tv_goodsTotal).text =
            "¥" + if (data.subTotal.isNullOrBlank()) "" else _Doubles.format(data.subTotal!!.toDouble(), 2, true)
        findViewById<TextView>(R.id.tv_discount).text =
            "-¥" + if (data.discountCoupon.isNullOrBlank()) "" else _Doubles.format(data.discountCoupon!!.toDouble(), 2, true)

        // A null, unparsable or zero coupon hides the arrow and removes the click handler that
        // initView added. Any other value shows the arrow and lets a tap open the coupon dialog.
        if ((data.discountCoupon?.toDoubleOrNull() ?: 0.0) == 0.0) {
            findViewById<TextView>(R.id.tv_discount).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            findViewById<TextView>(R.id.tv_discount).setOnClickListener(null)
        } else {
            findViewById<TextView>(R.id.tv_discount).setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.ic_arr_gray_12,
                0
            )
            findViewById<TextView>(R.id.tv_discount).setOnClickListener(this)
        }

        findViewById<TextView>(R.id.tv_freight).text =
            "¥" + if (data.transFee.isNullOrBlank()) "" else _Doubles.format(data.transFee!!.toDouble(), 2, true)
        findViewById<TextView>(R.id.tv_live).text =
            "-¥" + if (data.discountLivestream.isNullOrBlank()) "" else _Doubles.format(data.discountLivestream!!.toDouble(), 2, true)
        // tv_price shows the bare number, while tv_payAmount shows the same total with the
        // currency sign.
        findViewById<TextView>(R.id.tv_price).text =
            "" + if (data.finalTotal.isNullOrBlank()) "" else _Doubles.format(data.finalTotal!!.toDouble(), 2, true)
        findViewById<TextView>(R.id.tv_payAmount).text =
            "¥" + if (data.finalTotal.isNullOrBlank()) "" else _Doubles.format(data.finalTotal!!.toDouble(), 2, true)

        // The delivery row is shown only when canSelectExpress is "1".
        if (data.canSelectExpress == "1") {
            findViewById<LinearLayout>(R.id.layout_express).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.layout_express).visibility = View.GONE
        }

        // Looks for the previous choice by expressCode in the new list. If it is missing, express
        // becomes null.
        express?.let { currentExpress ->
            express = data.expressList?.filter { it.expressCode == currentExpress.expressCode }?.firstOrNull()
        }

        // With no valid choice, the first option is taken and a second preview is requested with
        // its code. On that second result the choice matches, so no third request is made. An
        // empty or null list leaves express null and sends nothing.
        if (null == express) {
            data.expressList?.firstOrNull()?.let {
                express = it
                findViewById<TextView>(R.id.tv_express).text = it.expressName
                refreshData()
            }
        }

        if (!data.errorMsg.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tv_errorMessage).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_errorMessage).text = data.errorMsg
        } else {
            findViewById<TextView>(R.id.tv_errorMessage).visibility = View.GONE
        }
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_submit).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_protocol).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.layout_address).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_express).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_discount).setOnClickListener(this)
    }

    /**
     * Each tappable view set up in initView is handled here by its id.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_protocol -> {
                Intents.internalStartActivity(
                    this,
                    WebActivity::class.java,
                    "ASDA" to "article",
                    Intent.EXTRA_TITLE to "购买协议",
                    "EXTRA-ID" to "6"
                )
            }
            // Sends the same parameters as refreshData, plus the buyer's note from edit_note.
            R.id.tv_submit -> {
                createData._refreshData(
                    "addressId" to addressId,
                    "expressCode" to express?.expressCode,
                    "goodsList" to goodsParam,
                    "message" to findViewById<EditText>(R.id.edit_note).text.toString(),
                    "orderSource" to "1",
                    "shopId" to UserInfoManager.store?.id
                )
            }
            R.id.layout_address -> {
                // Request code 55 is the one onActivityResult handles.
                Intents.internalStartActivityForResult(
                    this,
                    AddressActivity::class.java,
                    55,
                    "ASDA" to 1
                )
            }
            R.id.tv_express -> {
                // Opens the list with the current choice passed in. Picking an entry stores it,
                // updates the label and asks for a new preview, so the freight and totals follow
                // the chosen option.
                DialogUtils.selectItem(
                    this@OrderConfirmActivity,
                    "快递方式",
                    data?.expressList,
                    express
                ) {
                    express = it
                    findViewById<TextView>(R.id.tv_express).text = it.expressName
                    refreshData()
                }
            }
            R.id.tv_discount -> {
                // Only reachable while the coupon value is non-zero, because initData removes this
                // listener otherwise.
                DialogUtils.showOrderCoupon(this, data)
            }
            else -> {

            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results and any other request code are ignored.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                55 -> {
                    // If the extra is missing or not an AddressListEntity.Item, address is null
                    // and the preview is requested without an address.
                    var address: AddressListEntity.Item? = data?.getSerializableExtra("SFSAFAFS") as? AddressListEntity.Item

                    addressId = address?.id
                    refreshData()
                }
            }
        }
    }
}
