package com.syrazo.nestle.ui.order

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alipay.sdk.app.PayTask
import com.syrazo.nestle.Constant
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.PayInfoEntity
import com.syrazo.nestle.entity.PayPreviewEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.LoadingHelper
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.kotlin.Intents
import org.json.JSONObject

/**
 * 订单-支付: the order's amount and pay types (Api.PayPreview); the picked type is paid with
 * Api.PayInfo, whose answer OrderPayRequestListener hands to Alipay (5), WeChat Pay (6) or, for
 * offline transfer, straight to paySuccess.
 */
class OrderPayActivity : BaseActivity() {

    private lateinit var orderCode: String
    /** The picked payment's id: 5 Alipay, 6 WeChat Pay, any other an offline payment. */
    internal var payType: Int = 0
    private lateinit var previewData: LoadData<PayPreviewEntity>
    private lateinit var payData: LoadData<PayInfoEntity>
    private lateinit var adapter: _BaseRecyclerAdapter<PayPreviewEntity.Payment>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_pay)
        orderCode = intent!!.getStringExtra("JASJFSALFJSA")!!
        initView()
        initRequest()
    }

    private fun initRequest() {
        payData = LoadData(Api.PayInfo, this)
        payData._setOnLoadingListener(OrderPayRequestListener(this))
        previewData = LoadData(Api.PayPreview, this)
        previewData._setOnLoadingListener(object : LoadingHelper<PayPreviewEntity>(findViewById(R.id.layout_context), previewData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<PayPreviewEntity>) {
                initData(result.data)
            }
        })
        previewData._refreshData("orderCode" to orderCode)
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_orderCode).text = "订单编号：$orderCode"
        findViewById<TextView>(R.id.tv_submit).setOnClickListener(this)
        adapter = object : _BaseRecyclerAdapter<PayPreviewEntity.Payment>(R.layout.item_list_pay_type) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: PayPreviewEntity.Payment) {
                holder.getView<TextView>(R.id.tv_name).text = s.paymentName
                holder.getView<View>(R.id.iv_check).isSelected = s.id.toIntOrNull() == payType
                // An offline payment lists the accounts to transfer to.
                val desc = holder.getView<TextView>(R.id.tv_desc)
                if (s.details.isNullOrEmpty()) {
                    desc.visibility = View.GONE
                } else {
                    desc.visibility = View.VISIBLE
                    desc.text = s.details.joinToString("\n\n") {
                        "户名：${it.accountName}\n账号：${it.accountNumber}\n开户行：${it.bankName}"
                    }
                }
                holder.rootView.setOnClickListener {
                    payType = s.id.toIntOrNull() ?: 0
                    notifyDataSetChanged()
                }
            }
        }
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    /** The first pay type is picked until the user picks another. */
    private fun initData(data: PayPreviewEntity) {
        findViewById<TextView>(R.id.tv_money).text = "¥${data.finalTotal}"
        payType = data.paymentList.firstOrNull()?.id?.toIntOrNull() ?: 0
        adapter._setItemToUpdate(data.paymentList)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_submit -> payData._refreshData("orderCode" to orderCode, "paymentType" to payType)
        }
    }

    /**
     * Hands the payment data to Alipay off the main thread. Only Alipay's "9000" (paid) counts as
     * paid; any other answer leaves the order unpaid and shows why.
     */
    internal fun alipayPay(payInfo: String) {
        Thread {
            val result = PayTask(this).payV2(payInfo, true)
            runOnUiThread {
                if (result["resultStatus"] == "9000") paySuccess()
                else showToast(result["memo"].takeUnless { it.isNullOrEmpty() } ?: "支付未完成")
            }
        }.start()
    }

    /**
     * Sends the payment data (WeChat's app-pay fields) to the WeChat app. Without the app the
     * request cannot be sent and the order stays unpaid.
     */
    internal fun wxPay(payInfo: String) {
        val json = JSONObject(payInfo)
        val api = WXAPIFactory.createWXAPI(this, Constant.WX_APP_ID)
        api.registerApp(Constant.WX_APP_ID)
        val req = PayReq()
        req.appId = json.optString("appid", Constant.WX_APP_ID)
        req.partnerId = json.optString("partnerid")
        req.prepayId = json.optString("prepayid")
        req.packageValue = json.optString("package")
        req.nonceStr = json.optString("noncestr")
        req.timeStamp = json.optString("timestamp")
        req.sign = json.optString("sign")
        req.extData = orderCode
        if (!api.sendReq(req)) showToast("未能打开微信支付，订单未支付")
    }

    /** Opens the result page for this order and pay type; the screen that opened payment reloads. */
    internal fun paySuccess() {
        Intents.internalStartActivity(this, OrderPaySuccessActivity::class.java, "JASJFSALFJSA" to orderCode, "ASDA" to payType)
        setResult(Activity.RESULT_OK)
        finish()
    }
}
