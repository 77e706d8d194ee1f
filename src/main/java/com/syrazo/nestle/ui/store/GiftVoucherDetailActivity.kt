/*
 * Shows one gift voucher's write-off details, identified by the "EXTRA-ID" string extra, and lets
 * staff copy its redeem code or open a GiftWriteDialog for it. onCreate reads the id, wires the
 * views and the dialog in initView, then starts an Api.GiftWriteInfo request keyed by that id.
 * initData takes a GiftWriteInfoEntity, keeps it in data, and fills the address, logistics, action
 * bar and text fields. Confirming the dialog sets RESULT_OK and closes the screen.
 */
package com.syrazo.nestle.ui.store

import android.app.Activity
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.GiftWriteInfoEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.tools.refererUrl
import com.syrazo.nestle.widget.dialog.GiftWriteDialog
import com.zhusx.core.utils._Span
import com.zhusx.core.utils._Systems
import com.zhusx.kotlin.dp

/**
 * 礼品券详情
 */
class GiftVoucherDetailActivity : BaseActivity() {

    /**
     * Request for the voucher detail, created in initRequest after initView has already run.
     */
    private lateinit var loadData: LoadData<GiftWriteInfoEntity>
    private lateinit var id:String
    /**
     * Last entity passed to initData. It stays null until then, so onClick can pass null to the
     * copy helper and to the dialog before the detail has loaded.
     */
    private var data: GiftWriteInfoEntity? = null

    private lateinit var dialog: GiftWriteDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gift_voucher_info)
        // The !! throws NullPointerException when the starting intent lacks "EXTRA-ID", so callers
        // must supply it, as GiftVoucherWriteActivity does with a list item's id.
        id = intent?.getStringExtra("EXTRA-ID")!!
        initView()
        initRequest()
    }

    private fun initRequest() {
        loadData = LoadData(Api.GiftWriteInfo, this)
        loadData._setOnLoadingListener(InitRequestListener(this, findViewById(R.id.layout_context),loadData))

        // Sends the voucher id as the "id" request parameter.
        loadData._refreshData("id" to id)
    }


    private fun initView() {
        findViewById<TextView>(R.id.tv_code).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this)

        // Draws the redeem code struck through, added to the paint's existing flags.
        findViewById<TextView>(R.id.tv_code).paint.apply { flags = flags or Paint.STRIKE_THRU_TEXT_FLAG }

        dialog = GiftWriteDialog(this)
        // When the dialog reports back, the result is set to RESULT_OK and the screen closes.
        // GiftVoucherWriteActivity reloads its history list on that result for request code 22.
        dialog._setOnCallBackListener { _, _ ->
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    fun initData(data: GiftWriteInfoEntity) {
        this.data = data
        // The elvis maps a null deliveryType to "", which matches neither "1" nor "2", so
        // layout_address keeps its layout-defined visibility. Type "1" shows the address after a
        // tag icon and "收货地址", plus the receiver and phone.
        if (data.deliveryType ?: "" == "1") {
            findViewById<LinearLayout>(R.id.layout_address).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_address).text = _Span.newSpan("收货地址").setImage(R.drawable.ic_gift_address_tag).append(" ").append(data.address).build()
            findViewById<TextView>(R.id.tv_name).text = data.receiver + " " + data.phone
        } else if (data.deliveryType ?: "" == "2") {
            findViewById<LinearLayout>(R.id.layout_address).visibility = View.GONE
        }
        // Logistics rows appear only when an express code exists; both null and "" hide them.
        if (data.expressCode.isNullOrEmpty()) {
            findViewById<LinearLayout>(R.id.layout_logistics).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.layout_logistics).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_companyName).text = data.expressCompany
            findViewById<TextView>(R.id.tv_logistics).text = data.expressCode
            findViewById<TextView>(R.id.tv_sendDate).text = data.sendDate
        }
        // Action bar rule: sendStatus "1" or "2" hides it. Otherwise it shows only for
        // writeOffType "2", with a label picked by deliveryType. For example, writeOffType "2"
        // with deliveryType "2" gives "会员提货". writeOffType "2" with any other deliveryType leaves
        // the bar as it was.
        if (data.sendStatus == "1" || data.sendStatus == "2") {
            findViewById<LinearLayout>(R.id.layout_bottom).visibility = View.GONE
        } else {
            if (data.writeOffType == "2") {
                when (data.deliveryType ?: "") {
                    "1" -> {
                        findViewById<LinearLayout>(R.id.layout_bottom).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_confirm).text = "快递发货"
                    }
                    "2" -> {
                        findViewById<LinearLayout>(R.id.layout_bottom).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_confirm).text = "会员提货"
                    }
                }
            }else{
                findViewById<LinearLayout>(R.id.layout_bottom).visibility = View.GONE
            }
        }

        val imageView = findViewById<ImageView>(R.id.iv_image)
        // Glide center-crops first and then rounds the corners by 10dp, so the corners are cut
        // from the already cropped bitmap.
        Glide.with(imageView).load(data.giftImg?.refererUrl()).apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(dp(10))))).into(imageView)
        findViewById<TextView>(R.id.tv_giftName).text = data.voucherName
        findViewById<TextView>(R.id.tv_code).text = "兑换码：${data.redeemCode}"
        findViewById<TextView>(R.id.tv_date).text = data.verifyDate
        findViewById<TextView>(R.id.tv_voucher).text = data.verifyName
        findViewById<TextView>(R.id.tv_store).text = data.shopName
        findViewById<TextView>(R.id.tv_validDate).text = "${data.useStartTime} ~ ${data.useEndTime}"

        findViewById<TextView>(R.id.tv_desc).text = data.remarks
    }

    /**
     * tv_code shows the toast and then copies the redeem code. tv_confirm hands the current entity
     * to the dialog before showing it.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_code -> {
                showToast("已复制到剪贴板")
                _Systems.copy(this, data?.redeemCode)
            }
            R.id.tv_confirm -> {
                dialog.setData(data)
                dialog.show()
            }
        }
    }
}
