/*
 * Shows the details of one app order. It reads the order code from the launching intent, requests
 * the order, and renders the receiver, goods, discounts, status, info rows and payment proof from
 * the loaded entity. Three LoadData objects share that code: one loads the order, one cancels it
 * and one confirms receipt. initData is the only place that fills the views and stores the entity
 * in data, which onClick later reads for the address toggle and the proof re-upload, so those
 * clicks need a loaded order. A Handler countdown shows the time left to pay; it is removed before
 * each render and on destroy.
 */
package com.syrazo.nestle.ui.order

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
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
import com.syrazo.nestle.entity.AppOrderInfoEntity
import com.syrazo.nestle.entity.OfflineSubmitEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleRequestListener
import com.syrazo.nestle.tools.DialogUtils
import com.syrazo.nestle.tools.formatRMB
import com.syrazo.nestle.tools.refererUrl
import com.syrazo.nestle.ui.common.PhotoViewActivity
import com.syrazo.nestle.ui.user.KefuActivity
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.entity.IdName
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Activitys
import com.zhusx.core.utils._Dates
import com.zhusx.core.utils._Strings
import com.zhusx.core.utils._Systems
import com.zhusx.kotlin.dp
import com.zhusx.kotlin.getItemOrNull
import com.zhusx.kotlin.internalStartActivity
import com.zhusx.kotlin.internalStartActivityForResult
import kotlinx.android.synthetic.main.activity_order_detail2.*
import java.net.URLEncoder

/**
 * Every view registered in initView and initData uses the activity itself as its click listener,
 * and onClick dispatches on the view id.
 */
class AppOrderDetailActivity : BaseActivity() {

    /**
     * Sent as the "code" parameter of each request and passed under the same extra key to every
     * child screen this activity starts.
     */
    private lateinit var orderCode: String
    private lateinit var loadData: LoadData<AppOrderInfoEntity>
    private lateinit var cancelData: LoadData<Void>
    private lateinit var takeData: LoadData<Void>
    /**
     * Assigned only in initData; reading it before the first successful load throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var data: AppOrderInfoEntity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initFullScreen()
        setContentView(R.layout.activity_order_detail2)
        // The !! makes a launch without this extra fail at once with a NullPointerException.
        // orderCode has to be set here, before initRequest, because initRequest sends it right
        // away.
        orderCode = intent?.getStringExtra("JASJFSALFJSA")!!
        initView()
        initRequest()
    }

    private fun initRequest() {
        // On success the cancel result sets RESULT_OK for the caller and calls recreate(), which
        // runs onCreate again and so reloads the order and shows its new status.
        cancelData = LoadData(Api.AppOrderCancel, this)
        cancelData._setOnLoadingListener(object : SimpleRequestListener<Void>() {
            override fun onLoadComplete(
                api: Api,
                request: HttpRequest,
                result: IHttpResult<Void>
            ) {
                setResult(Activity.RESULT_OK)
                recreate()
            }
        })
        // Receipt confirmation is sent only from the confirm dialog in onClick; its result is
        // handled by a separate listener class.
        takeData = LoadData(Api.AppOrderTake, this)
        takeData._setOnLoadingListener(AppOrderTakeListener(this))
        loadData = LoadData(Api.AppOrderInfo, this)
        // The info listener receives the scroll view and its own LoadData as well as the activity.
        loadData._setOnLoadingListener(AppOrderInfoListener(this, scrollView, loadData))
        // This is the only request sent at start-up.
        loadData._refreshData("code" to orderCode)
    }

    /**
     * Renders a loaded order into the views and keeps it in data for later clicks. Status-specific
     * controls are only ever made visible here, never hidden again, so the layout's initial
     * visibility is the baseline.
     */
    fun initData(data: AppOrderInfoEntity) {
        this.data = data
        // Stops any countdown already running, so a second call for a pending order does not post
        // a second runnable and tick twice per second.
        handler.removeCallbacks(run)
        // Masks the receiver: one character stays as is, two become first plus "*", and longer
        // names keep their first and last characters, so a three-character name ABC shows as A*C.
        // The phone number is masked by _Strings.hideMiddleText with arguments 3 and 4.
        tv_name.text = "${
            data.receiver?.let { name ->
                if (name.length > 1)
                    if (name.length == 2)
                        "${name.subSequence(0, 1)}*"
                    else "${name.subSequence(0, 1)}*${name.subSequence(name.length - 1, name.length)}"
                else name
            } ?: ""
        } ${data.phone?.let { _Strings.hideMiddleText(it, 3, 4) } ?: ""}"
        // Hides the last six characters of the address, so a ten-character address ABCDEFGHIJ
        // shows as ABCD******. Addresses of six characters or fewer become five asterisks, and a
        // null address becomes an empty string.
        tv_address.text = "${data.areaNames} ${data.address?.let { address ->
            if (address.length > 6) "${address.subSequence(0, address.length - 6)}******" else "*****"
        } ?: ""}"
        tv_goodsTotal.text = "¥${data.goodsTotal}"
        tv_freight.text = "¥${data.transFee}"
        tv_orderAmount.text = "¥${data.finalTotal}"
        tv_orderSn.text = data.orderCode
        tv_coupon.text = "¥${data.discountTotal}"
        // Goods list, one row per detail entry; an empty list shows layout_empty instead.
        recyclerView.adapter =
            object : _BaseRecyclerAdapter<AppOrderInfoEntity.Detail>(
                R.layout.item_list_order_goods2,
                data.detailList
            ) {
                override fun bindViewHolder(
                    holder: _ViewHolder,
                    position: Int,
                    s: AppOrderInfoEntity.Detail
                ) {
                    // Loads only the first entry of the comma-separated goodsImages, cropped with
                    // 8dp rounded corners. The gray color covers loading, a failed load and a null
                    // URL, which Glide treats as the fallback case.
                    Glide.with(holder.getView<ImageView>(R.id.iv_image))
                        .load(s.goodsImages?.split(",")?.firstOrNull()?.refererUrl())
                        .apply(
                            RequestOptions.bitmapTransform(
                                MultiTransformation(
                                    CenterCrop(),
                                    RoundedCorners(8.dp())
                                )
                            ).error(R.color.bg_gray).placeholder(
                                R.color.bg_gray
                            ).fallback(R.color.bg_gray)
                        )
                        .into(holder.getView<ImageView>(R.id.iv_image))
                    holder.getView<TextView>(R.id.tv_name).text = s.goodsName
                    holder.getView<TextView>(R.id.tv_market).text = s.price.formatRMB(12)
                    holder.getView<TextView>(R.id.tv_num).text = "x${s.buyCount}"
                    holder.getView<TextView>(R.id.tv_attr).text =
                        "${s.attrNames}；${s.quantity}件装；效期${s.termOfValidity}"// 规格/件装/保质期
                    // Each goods row contains a nested list that this screen always hides.
                    holder.getView<RecyclerView>(R.id.recyclerView).visibility =
                        View.GONE
                }


                override fun getEmptyLayoutResource(): Int {
                    return R.layout.layout_empty
                }
            }
        // With no discounts, the arrow stays hidden and no click listeners are attached, so the
        // discount panel can never be opened. Otherwise the arrow and the coupon amount both
        // toggle it in onClick.
        if (data.discountList.isNullOrEmpty()) iv_discount.visibility =
            View.GONE else {
            iv_discount.visibility = View.VISIBLE
            iv_discount.setOnClickListener(this)
            tv_coupon.setOnClickListener(this)
            recyclerViewTag.adapter =
                object : _BaseRecyclerAdapter<AppOrderInfoEntity.Discount>(
                    R.layout.item_list_order_discount,
                    data.discountList
                ) {
                    override fun bindViewHolder(
                        holder: _ViewHolder,
                        position: Int,
                        s: AppOrderInfoEntity.Discount
                    ) {
                        holder.getView<View>(R.id.iv_tag).visibility = View.GONE
                        holder.getView<TextView>(R.id.tv_name).text = s.actDesc
                        holder.getView<TextView>(R.id.tv_money).text = "-¥${s.discountMoney}"
                    }
                }
        }
        // Label/value pairs for the info list. The order time row always comes first, and the
        // status branch below appends the payment rows.
        var infos = mutableListOf(
            IdName("下单时间", data.createTime)
        )

        // A status that matches none of these branches leaves the status views as the layout set
        // them and adds no payment rows.
        when (data.status) {
            "10" -> {
                tv_status.text = "已关闭"
                iv_status.setImageResource(R.drawable.ic_order_status_5)
                tv_statusDesc.text = ""
                tv_statusDesc.visibility = View.GONE
                layout_logistics.visibility = View.GONE
            }
            "20" -> {//待支付
                tv_status.text = "待支付"
                iv_status.setImageResource(R.drawable.ic_order_status_1)
                layout_logistics.visibility = View.GONE
                tv_pay.visibility = View.VISIBLE
                tv_cancel.visibility = View.VISIBLE
                // Seconds left before automatic cancellation, counted from createTime plus
                // d2bOrderAutoCancelCommission minutes. Example: created at 10:00:00 with 30
                // minutes allowed, viewed at 10:05:00, gives 1500 seconds.
                totalS =
                    (_Dates.toDate(data.createTime, "yyyy-MM-dd HH:mm:ss").time + data.d2bOrderAutoCancelCommission * 60 * 1000 - System.currentTimeMillis()) / 1000
                // Only a positive remainder starts the countdown; otherwise the expiry text is
                // shown once and nothing is posted.
                if (totalS > 0) {
                    handler.post(run)
                } else {
                    tv_statusDesc.text = "已超过支付时间，请重新下单！"
                }
            }
            "21" -> {//待上传
                tv_status.text = "待上传"
                iv_status.setImageResource(R.drawable.ic_order_status_1)
                layout_logistics.visibility = View.GONE
                tv_cancel.visibility = View.VISIBLE
                // paymentType "1" is the only value that offers the proof upload button here. It
                // also shows any rejection reason from the server in place of the default
                // description.
                if (data.paymentType == "1") {
                    tv_upload.visibility = View.VISIBLE
                    if (!data.offlineRejectionReason.isNullOrEmpty()) {
                        tv_statusDesc.text = data.offlineRejectionReason
                    } else {
                        tv_statusDesc.text = "订单生成"
                    }
                } else {
                    tv_statusDesc.text = "订单生成"
                }
                infos.add(IdName("支付方式", data.paymentTypeName))
            }
            "22" -> {//待确认
                tv_status.text = "待确认"
                iv_status.setImageResource(R.drawable.ic_order_status_1)
                tv_statusDesc.text = "订单生成"
                layout_logistics.visibility = View.GONE
                // For other payment types, neither re-upload nor cancel is offered while the order
                // awaits confirmation.
                if (data.paymentType == "1") {
                    tv_upload2.visibility = View.VISIBLE
                    tv_cancel.visibility = View.VISIBLE
                }
                infos.add(IdName("支付方式", data.paymentTypeName))
            }
            "30" -> {//待发货
                tv_status.text = "待发货"
                iv_status.setImageResource(R.drawable.ic_order_status_2)
                tv_statusDesc.text = "用户支付"
                infos.add(IdName("支付方式", data.paymentTypeName))
                infos.add(IdName("支付时间", data.paymentTime))
                infos.add(IdName("支付单号", data.orderSnPay))

                layout_logistics.visibility = View.GONE
            }
            "40" -> {//待收货
                tv_status.text = "待收货"
                iv_status.setImageResource(R.drawable.ic_order_status_3)
                tv_statusDesc.text = "仓库发货"
                infos.add(IdName("支付方式", data.paymentTypeName))
                infos.add(IdName("支付时间", data.paymentTime))
                infos.add(IdName("支付单号", data.orderSnPay))
                // The logistics block and its second entry point appear only when at least one
                // shipment record exists.
                if (!data.logisticsVoList.isNullOrEmpty()) {
                    layout_logistics.visibility = View.VISIBLE
                    tv_logistics2.visibility = View.VISIBLE
                    tv_logisticsStatus.text = "运输中"
                    // The elvis binds tighter than the comparison, so a null list counts as 0. Two
                    // or more records show a count message, and exactly one shows its company name
                    // and tracking number.
                    if (data.logisticsVoList?.size ?: 0 > 1) {
                        tv_logisticsName.text = "您有${data.logisticsVoList?.size}条快递信息，请注意查看"
                    } else {
                        tv_logisticsName.text =
                            data.logisticsVoList?.firstOrNull()?.let { "${it.logisticsCompanyName} ${it.trackingSn}" }
                    }
                } else {
                    layout_logistics.visibility = View.GONE
                }
                // The receipt button is shown only for this status; its click confirms through a
                // dialog before the take request is sent.
                tv_take.visibility = View.VISIBLE
            }
            "100" -> {//已完成
                tv_status.text = "已完成"
                iv_status.setImageResource(R.drawable.ic_order_status_4)
                tv_statusDesc.text = "订单已完成，您已自动确认收货～"
                infos.add(IdName("支付方式", data.paymentTypeName))
                infos.add(IdName("支付时间", data.paymentTime))
                infos.add(IdName("支付单号", data.orderSnPay))
                if (!data.logisticsVoList.isNullOrEmpty()) {
                    layout_logistics.visibility = View.VISIBLE
                    tv_logistics2.visibility = View.VISIBLE
                    tv_logisticsStatus.text = "已完成"
                    if (data.logisticsVoList?.size ?: 0 > 1) {
                        tv_logisticsName.text = "您有${data.logisticsVoList?.size}条快递信息，请注意查看"
                    } else {
                        tv_logisticsName.text =
                            data.logisticsVoList?.firstOrNull()?.let { "${it.logisticsCompanyName} ${it.trackingSn}" }
                    }
                } else {
                    layout_logistics.visibility = View.GONE

                }
            }
        }

        // The second header copies whatever text and drawable the status branch set, so both
        // headers always match.
        tv_status2.text = tv_status.text
        iv_status2.setImageDrawable(iv_status.drawable)
        recyclerViewInfo.adapter =
            object :
                _BaseRecyclerAdapter<IdName>(
                    R.layout.item_list_order_info,
                    infos
                ) {
                override fun bindViewHolder(
                    holder: _ViewHolder,
                    position: Int,
                    s: IdName
                ) {
                    holder.getView<TextView>(R.id.tv_name).text = s.id
                    holder.getView<TextView>(R.id.tv_value).text = s.name
                }
            }
        // Proof images are shown only for paymentType "1". Up to three entries fill the three
        // fixed image views; getItemOrNull skips indices past the end, so a one-entry proof list
        // shows only the first view.
        if (data.paymentType == "1" && !data.proof.isNullOrEmpty()) {
            layout_upload.visibility = View.VISIBLE
            data.proof.getItemOrNull(0)?.let {
                iv_image1.visibility = View.VISIBLE
                Glide.with(iv_image1)
                    .load(it.refererUrl())
                    .apply(
                        RequestOptions.bitmapTransform(
                            MultiTransformation(
                                CenterCrop(),
                                RoundedCorners(6.dp())
                            )
                        )
                    )
                    .into(iv_image1)
                // Opens the photo viewer with a one-element list holding just this image, not the
                // whole proof set.
                iv_image1.setOnClickListener { v ->
                    internalStartActivity(
                        PhotoViewActivity::class.java,
                        "SFSAFAFS" to mutableListOf(it)
                    )
                }
            }
            data.proof.getItemOrNull(1)?.let {
                iv_image2.visibility = View.VISIBLE
                Glide.with(iv_image2)
                    .load(it.refererUrl())
                    .apply(
                        RequestOptions.bitmapTransform(
                            MultiTransformation(
                                CenterCrop(),
                                RoundedCorners(6.dp())
                            )
                        )
                    )
                    .into(iv_image2)
                iv_image2.setOnClickListener { v ->
                    internalStartActivity(
                        PhotoViewActivity::class.java,
                        "SFSAFAFS" to mutableListOf(it)
                    )
                }
            }
            data.proof.getItemOrNull(2)?.let {
                iv_image3.visibility = View.VISIBLE
                Glide.with(iv_image3)
                    .load(it.refererUrl())
                    .apply(
                        RequestOptions.bitmapTransform(
                            MultiTransformation(
                                CenterCrop(),
                                RoundedCorners(6.dp())
                            )
                        )
                    )
                    .into(iv_image3)
                iv_image3.setOnClickListener { v ->
                    internalStartActivity(
                        PhotoViewActivity::class.java,
                        "SFSAFAFS" to mutableListOf(it)
                    )
                }
            }
        }

    }

    /**
     * Seconds remaining to pay; written by initData and decremented by run on each tick.
     */
    private var totalS: Long = 0
    /**
     * Created during construction on the main thread, so the runnables it posts run on the main
     * looper.
     */
    private var handler = Handler()
    /**
     * Countdown tick. It decrements first, then shows the remainder and reposts itself one second
     * later until the time reaches zero.
     */
    private val run: Runnable = object : Runnable {
        override fun run() {
            // Example: 1500 seconds become 1499, which shows as 0 hours, 24 minutes and 59
            // seconds. Hours are taken modulo 24, so whole days are not shown.
            totalS--
            val hour = totalS / 60 / 60 % 24
            val min = totalS / 60 % 60
            val ss = totalS % 60
            runOnUiThread {
                tv_statusDesc.text = "请在 ${hour}时${min}分${ss}秒 内支付～"
            }
            // At zero, the runnable stops reposting and shows a one-time toast; the text already
            // shows the final zero reading.
            if (totalS > 0) {
                handler.postDelayed(this, 1000)
            } else {
                runOnUiThread {
                    showToast("已超过支付时间，请重新下单！")
                }
            }
        }
    }

    private fun initView() {
        _Activitys.setStatusBarTextColor(this, false)
        tv_service.setOnClickListener(this)
        tv_logistics.setOnClickListener(this)
        tv_orderSn.setOnClickListener(this)
        tv_pay.setOnClickListener(this)
        tv_cancel.setOnClickListener(this)
        tv_take.setOnClickListener(this)
        tv_logistics2.setOnClickListener(this)
        tv_after.setOnClickListener(this)
        tv_upload.setOnClickListener(this)
        tv_upload2.setOnClickListener(this)

        iv_toggle.setOnClickListener(this)
        // The title bar fades in with scrolling: alpha is scrollY divided by 35dp, so at 17.5dp it
        // is 0.5. From 100dp on, it is pinned to exactly 1.
        val top = 35.dp()
        scrollView.setOnScrollChangeListener { v: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int ->
            if (scrollY >= 100.dp()) {
                // The check skips the assignment when alpha is already 1, so repeated scroll
                // events past the threshold do not set it again.
                if (layout_title.alpha != 1f) {
                    layout_title.alpha = 1f
                }
            } else {
                layout_title.alpha = scrollY * 1f / top
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_discount, R.id.tv_coupon -> {
                // The arrow's selected state is the single flag for the panel, so both clickable
                // views stay in step.
                iv_discount.isSelected = !iv_discount.isSelected
                if (iv_discount.isSelected) {
                    layout_discount.visibility = View.VISIBLE
                    recyclerViewTag.visibility = View.VISIBLE
                } else {
                    layout_discount.visibility = View.GONE
                    recyclerViewTag.visibility = View.GONE
                }
            }
            R.id.tv_take -> {
                // The take request is sent only after the user confirms in the dialog.
                DialogUtils.showAlertDialog2(this, "确定收到商品？") {
                    takeData._refreshData("code" to orderCode)
                }
            }
            // Cancel, pay, after-sale and upload all use request code 55, which onActivityResult
            // treats alike.
            R.id.tv_cancel -> internalStartActivityForResult(
                OrderCancelActivity::class.java,
                55,
                "JASJFSALFJSA" to orderCode
            )
            R.id.tv_pay -> internalStartActivityForResult(
                OrderPayActivity::class.java,
                55,
                "JASJFSALFJSA" to orderCode
            )
            // Copies the displayed order number, which initData set from data.orderCode.
            R.id.tv_orderSn -> {
                val text: String = tv_orderSn.text.toString()
                _Systems.copy(this, text)
                showToast("已复制到剪贴板")

            }
            R.id.tv_logistics -> {
                internalStartActivity(
                    AppOrderLogisticsActivity::class.java,
                    "JASJFSALFJSA" to orderCode
                )
            }
            R.id.tv_logistics2 -> {
                internalStartActivity(
                    AppOrderLogisticsActivity::class.java,
                    "JASJFSALFJSA" to orderCode
                )
            }
            R.id.tv_after -> {
                internalStartActivityForResult(
                    AppAfterRequestActivity::class.java,
                    55,
                    "JASJFSALFJSA" to orderCode
                )
            }
            R.id.tv_upload -> {
                internalStartActivityForResult(
                    OrderOfflineUploadActivity::class.java,
                    55,
                    "JASJFSALFJSA" to orderCode
                )
            }
            // Unlike the first upload button, this one also passes the current payer, remark and
            // proof as an OfflineSubmitEntity extra. It reads data, so it needs a loaded order.
            R.id.tv_upload2 -> {
                internalStartActivityForResult(
                    OrderOfflineUploadActivity::class.java,
                    55,
                    "JASJFSALFJSA" to orderCode,
                    "SFSAFAFS" to OfflineSubmitEntity(
                        data.payer,
                        data.payRemark,
                        data.proof
                    )
                )
            }
            // When selected, shows the full receiver, phone and address. When deselected, it
            // applies the same masking as initData again, so any change to the masking rules has
            // to be made in both places.
            R.id.iv_toggle -> {
                iv_toggle.isSelected = !iv_toggle.isSelected
                if (iv_toggle.isSelected) {
                    tv_name.text = "${data.receiver} ${data.phone}"
                    tv_address.text = "${data.areaNames} ${data.address}"
                } else {
                    tv_name.text = "${
                        data.receiver?.let { name ->
                            if (name.length > 1)
                                if (name.length == 2)
                                    "${name.subSequence(0, 1)}*"
                                else "${name.subSequence(0, 1)}*${
                                    name.subSequence(
                                        name.length - 1,
                                        name.length
                                    )
                                }"
                            else name
                        } ?: ""
                    } ${
                        data.phone?.let {
                            _Strings.hideMiddleText(it, 3, 4)
                        } ?: ""
                    }"
                    tv_address.text = "${data.areaNames} ${data.address?.let { address ->
                        if (address.length > 6) "${address.subSequence(0, address.length - 6)}******" else "*****"
                    } ?: ""}"
                }


            }
            // Opens customer service with a URL-encoded tag whose prefix depends on whether the
            // user is the store's main account. The order code is sent both inside the tag and as
            // custom_field_1.
            R.id.tv_service -> {
                if (UserInfoManager.isStoreMainAccount())
                    internalStartActivity(
                        KefuActivity::class.java,
                        "SFSAFAFS" to "TAG=${URLEncoder.encode("门店-订单详情-$orderCode")}&custom_field_1=$orderCode"
                    )
                else
                    internalStartActivity(
                        KefuActivity::class.java,
                        "SFSAFAFS" to "TAG=${
                            URLEncoder.encode(
                                "店员-订单详情-$orderCode"
                            )
                        }&custom_field_1=$orderCode"
                    )
            }

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A RESULT_OK from any screen started with code 55 is passed on to this activity's caller,
        // and this screen closes instead of reloading.
        if (resultCode == Activity.RESULT_OK && requestCode == 55) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes a pending countdown tick so it does not run and touch the views after the
        // activity is destroyed.
        handler.removeCallbacks(run)
    }
}
