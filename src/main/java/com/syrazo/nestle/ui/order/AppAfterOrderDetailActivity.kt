/*
 * Shows the details of one after-sale refund request and lets the user act on it. onCreate reads
 * the refund order number from the intent, wires the views and starts an AppAfterInfo request
 * keyed by that number. initData then fills the screen from the returned AppAfterInfoEntity and
 * keeps that entity in the data field. The refund status string picks the status icons, the
 * description text and whether the logistics row shows. onClick uses both the stored number and
 * the loaded entity to copy the number, upload return logistics, open tracking, contact support,
 * or send an AppAfterCancel request after a confirmation dialog.
 */
package com.syrazo.nestle.ui.order

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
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
import com.syrazo.nestle.entity.AppAfterInfoEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.tools.DialogUtils
import com.syrazo.nestle.tools.refererUrl
import com.syrazo.nestle.ui.common.PhotoViewActivity
import com.syrazo.nestle.ui.user.KefuActivity
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.utils._Activitys
import com.zhusx.core.utils._Span
import com.zhusx.core.utils._Systems
import com.zhusx.core.widget.view._LinearLayout
import com.zhusx.core.widget.view._TextView
import com.zhusx.kotlin.Intents
import com.zhusx.kotlin.dp
import java.net.URLEncoder

/**
 * Holds the refund order number for its whole life and reuses it for the info request, the cancel
 * request, the logistics upload dialog and the support tag.
 */
class AppAfterOrderDetailActivity : BaseActivity() {

    /**
     * Set once in onCreate from the "EXTRA-ID" extra, before initRequest reads it.
     */
    private lateinit var refundOrderSn: String
    private lateinit var loadData: LoadData<AppAfterInfoEntity>
    /**
     * Built in initRequest but only fired from the cancel click, so initRequest must run before
     * any click can reach onClick.
     */
    private lateinit var cancelData: LoadData<Void>

    /**
     * Stays null until initData runs, so a click before the load finishes passes null refund
     * amount, order number and tracking code to the screens it opens.
     */
    private var data: AppAfterInfoEntity? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initFullScreen()
        setContentView(R.layout.activity_app_after_order_detail)
        // The `!!` makes a missing extra throw here, before any request is built.
        refundOrderSn = intent?.getStringExtra("EXTRA-ID")!!
        // The views are wired before the request starts, so the scroll view that initRequest hands
        // to the info listener is already in place.
        initView()
        initRequest()
    }

    private fun initRequest() {
        cancelData = LoadData(Api.AppAfterCancel, this)
        cancelData._setOnLoadingListener(CancelLoadingListener(this))
        loadData = LoadData(Api.AppAfterInfo, this)
        // The listener gets this activity, the scroll view and loadData itself; initData is public
        // and takes the entity that this request returns.
        loadData._setOnLoadingListener(AppAfterInfoLoadingListener(this, findViewById(R.id.scrollView), loadData))
        // The first load is started right away, with the refund order number as the only
        // parameter.
        loadData._refreshData("refundOrderSn" to refundOrderSn)
    }

    private fun initView() {
        _Activitys.setStatusBarTextColor(this, false)

        findViewById<TextView>(R.id.tv_code).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_service).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_logistics).setOnClickListener(this)
        findViewById<_TextView>(R.id.tv_return).setOnClickListener(this)
        findViewById<_TextView>(R.id.tv_cancel).setOnClickListener(this)

        // This converts 35dp to pixels once. At a density of 3 it is 105px, so a scrollY of 42
        // gives a title alpha of 42 / 105 = 0.4.
        val dpHeight = 35.dp()
        // Fade the title bar in while scrolling through the first 35dp
        findViewById<NestedScrollView>(R.id.scrollView).setOnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
            if (scrollY >= dpHeight) {
                // Past the threshold, the alpha is written only when it is not already 1, which
                // avoids setting it again on every scroll event.
                if (findViewById<LinearLayout>(R.id.layout_title).alpha != 1f)
                    findViewById<LinearLayout>(R.id.layout_title).alpha = 1f
            } else {
                findViewById<LinearLayout>(R.id.layout_title).alpha = scrollY * 1f / dpHeight
            }
        }
    }

    /**
     * Fills every section from one entity and stores it for onClick. It sets visibility both ways
     * for most sections, so a second call with new data redraws the screen.
     */
    fun initData(data: AppAfterInfoEntity) {
        this.data = data

        findViewById<TextView>(R.id.tv_orderSn).text = data.orderSn
        findViewById<TextView>(R.id.tv_orderStatus).text = data.orderStatusName
        findViewById<TextView>(R.id.tv_way).text = data.reTypeName
        findViewById<TextView>(R.id.tv_cause).text = data.applicantRemarks
        findViewById<TextView>(R.id.tv_price).text = "¥" + data.refundAmount
        findViewById<TextView>(R.id.tv_date).text = data.applyTime
        findViewById<TextView>(R.id.tv_code).text = data.refundOrderSn
        findViewById<TextView>(R.id.tv_note).text = data.receptionRemarks

        // Only return type "2" shows the return address and receiver. The address text starts with
        // the "默认" label and an inline address icon, followed by the address.
        if (data.reType == "2") {
            findViewById<LinearLayout>(R.id.layout_address).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_address).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_name).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_address).text = _Span.newSpan("默认")
                .setImage(R.drawable.ic_after_address)
                .append(" " + data.returnAddress)
                .build()
            findViewById<TextView>(R.id.tv_name).text = data.returnReceiver + "  " + data.returnPhone
        } else {
            // Only the address and name lines are hidden here; layout_address keeps whatever
            // visibility it already has, and the logistics branches below can still make it
            // visible.
            findViewById<TextView>(R.id.tv_address).visibility = View.GONE
            findViewById<TextView>(R.id.tv_name).visibility = View.GONE
        }

        // proof is one comma-separated string of image URLs. A null or empty value leaves
        // layout_photo and its list unchanged.
        if (!data.proof.isNullOrEmpty()) {
            findViewById<LinearLayout>(R.id.layout_photo).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.recyclerViewProof).adapter = object : _BaseRecyclerAdapter<String>(
                R.layout.item_grid_image_show, data.proof?.split(",")
                    ?: listOf()
            ) {
                override fun bindViewHolder(holder: _ViewHolder, position: Int, url: String?) {
                    Glide.with(holder.getView<ImageView>(R.id.iv_image))
                        .load(url?.let { refererUrl(it) }).into(holder.getView<ImageView>(R.id.iv_image))
                    // Each tap opens the photo viewer with a one-item list holding just this
                    // image's URL.
                    holder.rootView.setOnClickListener {
                        Intents.internalStartActivity(this@AppAfterOrderDetailActivity, PhotoViewActivity::class.java,
                            "SFSAFAFS" to arrayListOf(url))
                    }
                }
            }
        }
        // Attachments come as a list of objects, so each one's fileUrl is loaded instead of a
        // split string.
        if (data.attachments.isNullOrEmpty()) {
            findViewById<RecyclerView>(R.id.recyclerViewAttachments).visibility = View.GONE
        } else {
            findViewById<RecyclerView>(R.id.recyclerViewAttachments).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.recyclerViewAttachments).adapter = object : _BaseRecyclerAdapter<AppAfterInfoEntity.Attachment>(
                R.layout.item_grid_image_show, data.attachments
            ) {
                override fun bindViewHolder(holder: _ViewHolder, position: Int, attachment: AppAfterInfoEntity.Attachment) {
                    Glide.with(holder.getView<ImageView>(R.id.iv_image))
                        .load(attachment.fileUrl?.let { refererUrl(it) }).into(holder.getView<ImageView>(R.id.iv_image))
                    holder.rootView.setOnClickListener {
                        Intents.internalStartActivity(this@AppAfterOrderDetailActivity, PhotoViewActivity::class.java,
                            "SFSAFAFS" to arrayListOf(attachment.fileUrl))
                    }
                }
            }
        }

        // Each refund row shows the goods name from the RefundGoods item, but its image, price,
        // count and attributes come from originalOrderDetail. When that is null, the apply block
        // is skipped.
        findViewById<RecyclerView>(R.id.recyclerView).adapter = object : _BaseRecyclerAdapter<AppAfterInfoEntity.RefundGoods>(
            R.layout.item_list_order_goods2, data.refundGoodsList
        ) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, data: AppAfterInfoEntity.RefundGoods) {
                data.originalOrderDetail?.apply {
                    holder.getView<ImageView>(R.id.iv_image).run {
                        // Only the first URL of the comma-separated goodsImages is used. A null
                        // result makes Glide show the gray fallback, and a failed load shows the
                        // gray error image.
                        Glide.with(this).load(this@apply.goodsImages?.split(",")?.firstOrNull()?.let { refererUrl(it) }).apply(
                            RequestOptions.bitmapTransform(
                                MultiTransformation(
                                    CenterCrop(),
                                    RoundedCorners(8.dp())
                                )
                            ).error(R.color.bg_gray).placeholder(R.color.bg_gray).fallback(R.color.bg_gray)
                        ).into(this)
                    }
                    holder.getView<TextView>(R.id.tv_name).text = data.goodsName
                    holder.getView<TextView>(R.id.tv_market).text = "¥${this@apply.priceOriginal}"
                    holder.getView<TextView>(R.id.tv_num).text = "x${this@apply.buyCount}"

                    // Goods type "2" gets an empty attribute line. Other types read like
                    // "attrNames；6件装；效期 " followed by termOfValidity, for a quantity of 6.
                    if (this@apply.goodsType == "2") {
                        holder.getView<TextView>(R.id.tv_attr).text = ""
                    } else {
                        holder.getView<TextView>(R.id.tv_attr).text = "${this@apply.attrNames}；${this@apply.quantity}件装；"
                            .plus("效期 ")
                            .plus("${this@apply.termOfValidity}")
                    }
                }

                // A non-empty goodsList under the original order detail is shown as a nested list
                // inside this row.
                if (data.originalOrderDetail?.goodsList.isNullOrEmpty()) {
                    holder.getView<RecyclerView>(R.id.recyclerView).visibility = View.GONE
                } else {
                    holder.getView<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
                    holder.getView<RecyclerView>(R.id.recyclerView).adapter = object : _BaseRecyclerAdapter<AppAfterInfoEntity.Goods>(
                        R.layout.item_list_order_goods_child, data.originalOrderDetail?.goodsList
                    ) {
                        override fun bindViewHolder(holder: _ViewHolder, position: Int, data: AppAfterInfoEntity.Goods) {
                            holder.getView<ImageView>(R.id.iv_image).run {
                                Glide.with(this)
                                    .load(data.goodsImages?.split(",")?.firstOrNull()?.let { refererUrl(it) }).apply(
                                        RequestOptions.bitmapTransform(
                                            MultiTransformation(
                                                CenterCrop(),
                                                RoundedCorners(8.dp())
                                            )
                                        ).error(R.color.bg_gray).placeholder(R.color.bg_gray).fallback(R.color.bg_gray)
                                    ).into(this)
                            }
                            holder.getView<TextView>(R.id.tv_name).text = data.goodsName
                            holder.getView<TextView>(R.id.tv_num).text = "x${data.buyCount}"
                            // Unlike the parent row, the child row puts a line break after "效期",
                            // so the validity term sits on its own line.
                            holder.getView<TextView>(R.id.tv_attr).text = "${data.attrNames}；${data.quantity}件装；"
                                .plus("效期\n")
                                .plus("${data.termOfValidity}")
                        }
                    }
                }
            }
        }

        // The return-logistics button follows the server flag isShowUploadLogistics, whatever the
        // status.
        if (data.isShowUploadLogistics) {
            findViewById<_TextView>(R.id.tv_return).visibility = View.VISIBLE
        } else {
            findViewById<_TextView>(R.id.tv_return).visibility = View.GONE
        }

        // Each known status sets both status icons and the description text. The
        // refund-in-progress statuses are set after this block.
        when (data.reStatu) {
            "WAIT_AUDIT" -> {
                // Only this status makes the cancel button visible; other statuses leave it as the
                // layout defines it.
                findViewById<_TextView>(R.id.tv_cancel).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_status).text = ""
                findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.ic_order_status_7)
                findViewById<ImageView>(R.id.iv_status2).setImageResource(R.drawable.ic_order_status_7)
                findViewById<TextView>(R.id.tv_statusDesc).text = "商家正加紧处理中，请耐心等待"
                findViewById<_LinearLayout>(R.id.layout_logistics).visibility = View.GONE
            }

            // handled together below
            "REFUND_ING", "WAIT_REFUND" -> {
            }

            "CLOSE" -> {
                findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.ic_order_status_5)
                findViewById<ImageView>(R.id.iv_status2).setImageResource(R.drawable.ic_order_status_5)
                findViewById<TextView>(R.id.tv_statusDesc).text = "售后流程已取消~"
                findViewById<_LinearLayout>(R.id.layout_logistics).visibility = View.GONE
            }

            "FINISH" -> {
                findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.ic_order_status_4)
                findViewById<ImageView>(R.id.iv_status2).setImageResource(R.drawable.ic_order_status_4)
                findViewById<TextView>(R.id.tv_statusDesc).text = "卖家已退款，感谢惠顾~"

                // With no logistics entries the row is hidden. Otherwise the address block is also
                // shown so that the row has a container.
                if (data.logisticsList.isNullOrEmpty()) {
                    findViewById<_LinearLayout>(R.id.layout_logistics).visibility = View.GONE
                } else {
                    findViewById<LinearLayout>(R.id.layout_address).visibility = View.VISIBLE
                    findViewById<_LinearLayout>(R.id.layout_logistics).visibility = View.VISIBLE
                    // With 3 entries the row reads "有3条快递信息，请注意查看". With exactly 1 entry it shows
                    // that entry's company name and tracking code.
                    if ((data.logisticsList?.size
                            ?: 0) > 1
                    ) findViewById<TextView>(R.id.tv_logistics).text = "有${data.logisticsList?.size}条快递信息，请注意查看"
                    else
                        findViewById<TextView>(R.id.tv_logistics).text =
                            data.logisticsList?.firstOrNull()?.let { "${it.logisticsCompanyName} ${it.trackingCode}" }
                }
            }

            else -> {
                findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.ic_order_status_4)
                findViewById<ImageView>(R.id.iv_status2).setImageResource(R.drawable.ic_order_status_4)
                findViewById<TextView>(R.id.tv_statusDesc).text = ""
                findViewById<_LinearLayout>(R.id.layout_logistics).visibility = View.GONE
            }
        }

        // Both in-progress statuses share this block and use the same multi-entry or single-entry
        // logistics text as the finished case.
        if (data.reStatu == "REFUND_ING" || data.reStatu == "WAIT_REFUND") {
            findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.ic_order_status_6)
            findViewById<ImageView>(R.id.iv_status2).setImageResource(R.drawable.ic_order_status_6)
            findViewById<TextView>(R.id.tv_statusDesc).text = "卖家正在打款中，请耐心等待"

            if (data.logisticsList.isNullOrEmpty()) {
                findViewById<_LinearLayout>(R.id.layout_logistics).visibility = View.GONE
            } else {
                findViewById<LinearLayout>(R.id.layout_address).visibility = View.VISIBLE
                findViewById<_LinearLayout>(R.id.layout_logistics).visibility = View.VISIBLE
                if ((data.logisticsList?.size
                        ?: 0) > 1
                ) findViewById<TextView>(R.id.tv_logistics).text = "有${data.logisticsList?.size}条快递信息，请注意查看"
                else
                    findViewById<TextView>(R.id.tv_logistics).text =
                        data.logisticsList?.firstOrNull()?.let { "${it.logisticsCompanyName} ${it.trackingCode}" }
            }
        }

        // The status name set here replaces the text written in the WAIT_AUDIT branch, and the
        // title bar copies it, so the title bar shows the server's status name.
        findViewById<TextView>(R.id.tv_status).text = data.reStatuName
        findViewById<TextView>(R.id.tv_title).text = findViewById<TextView>(R.id.tv_status).text
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_code -> {
                // This copies the displayed refund number, which initData set from
                // data.refundOrderSn.
                _Systems.copy(this, findViewById<TextView>(R.id.tv_code).text.toString())
                showToast("已复制到剪贴板")
            }
            R.id.tv_return -> {
                // A successful upload through the dialog sets RESULT_OK and closes this screen, so
                // the activity that started it receives the result.
                DialogUtils.showUploadLogistics(this, refundOrderSn, data?.refundAmount) {
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }
            R.id.tv_logistics -> {
                // Only the first logistics entry's tracking code is passed, even when there are
                // several entries.
                Intents.internalStartActivity(
                    this, AppOrderLogisticsActivity::class.java,
                    "JASJFSALFJSA" to data?.refundOrderSn,
                    "ASDA" to "1",
                    "SFSAFAFS" to data?.logisticsList?.firstOrNull()?.trackingCode
                )
            }
            R.id.tv_service -> {
                // The support tag names the account role: store main account versus clerk. The
                // text is URL-encoded so that the Chinese characters and the refund number fit
                // inside the TAG= value.
                if (UserInfoManager.isStoreMainAccount())
                    Intents.internalStartActivity(
                        this,
                        KefuActivity::class.java,
                        "SFSAFAFS" to "TAG=${URLEncoder.encode("门店-售后详情-$refundOrderSn")}"
                    )
                else
                    Intents.internalStartActivity(
                        this,
                        KefuActivity::class.java,
                        "SFSAFAFS" to "TAG=${URLEncoder.encode("店员-售后详情-$refundOrderSn")}"
                    )

            }
            R.id.tv_cancel -> {
                // Nothing is sent until the user confirms. The cancel result then goes to
                // CancelLoadingListener, not to this method.
                DialogUtils.showAlertDialog2(this, "确认撤掉售后退单吗？", "确定") {
                    cancelData._refreshData("refundOrderSn" to refundOrderSn)
                }
            }
        }
    }

}
