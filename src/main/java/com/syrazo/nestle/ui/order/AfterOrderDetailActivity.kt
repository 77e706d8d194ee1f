/*
 * Shows one after-sales refund request. onCreate reads the refund order number from the intent and
 * builds a LoadData request for Api.AfterInfo keyed by it, with AfterInfoLoadingListener given
 * this activity, the scroll view and the loader. initData stores the loaded entity and fills the
 * header, return address, attachment grid, refunded goods list (with nested child goods) and the
 * status section. The scroll listener fades the title bar in as the page scrolls. onClick copies
 * the refund code, opens logistics or customer service, and reads the entity field that initData
 * sets, so it sees null until a load has arrived.
 */
package com.syrazo.nestle.ui.order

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
import com.syrazo.nestle.entity.AfterInfoEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.tools.refererUrl
import com.syrazo.nestle.ui.common.PhotoViewActivity
import com.syrazo.nestle.ui.user.KefuActivity
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.utils._Activitys
import com.zhusx.core.utils._Span
import com.zhusx.core.utils._Systems
import com.zhusx.core.widget.view._LinearLayout
import com.zhusx.core.widget.view._RecyclerView
import com.zhusx.kotlin.Intents
import com.zhusx.kotlin.dp
import java.net.URLEncoder

class AfterOrderDetailActivity : BaseActivity() {
    /**
     * Null until initData runs; onClick reads it with safe calls, so a logistics tap before
     * loading passes null extras.
     */
    private var data: AfterInfoEntity? = null
    private lateinit var loadData: LoadData<AfterInfoEntity>
    /**
     * Assigned in onCreate before initRequest and onClick read it.
     */
    private lateinit var refundOrderSn: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initFullScreen()
        setContentView(R.layout.activity_after_order_detail)
        // The !! throws if the "EXTRA-ID" extra is missing, so creation fails instead of
        // requesting with no key.
        refundOrderSn = intent?.getStringExtra("EXTRA-ID")!!
        initView()
        // Runs after refundOrderSn is assigned, because the request parameters read it.
        initRequest()
    }

    private fun initRequest() {
        loadData = LoadData<AfterInfoEntity>(Api.AfterInfo, this)
        loadData._setOnLoadingListener(AfterInfoLoadingListener(this, findViewById(R.id.scrollView), loadData))
        // Sends refundOrderSn as the only request parameter; results go through the listener set
        // just above.
        loadData._refreshData("refundOrderSn" to refundOrderSn)
    }

    private fun initView() {
        _Activitys.setStatusBarTextColor(this, false)
        // Passing this routes taps on these three views to onClick.
        findViewById<TextView>(R.id.tv_code).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_service).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_logistics).setOnClickListener(this)
        // Threshold in pixels over which the title bar fades in.
        val space = dp(35)
        // Title alpha rises linearly with scroll: with space = 105 px, scrollY 42 gives 0.4, and
        // any scrollY from 105 upward pins it at 1.
        findViewById<NestedScrollView>(R.id.scrollView)
            .setOnScrollChangeListener { v, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int ->
                if (scrollY >= space) {
                    // Skips the setter when the bar is already fully opaque.
                    if (findViewById<LinearLayout>(R.id.layout_title).alpha != 1f)
                        findViewById<LinearLayout>(R.id.layout_title).alpha = 1f
                } else {
                    // At scrollY 0 the title bar is fully transparent.
                    findViewById<LinearLayout>(R.id.layout_title).alpha = scrollY * 1f / space
                }
            }
    }

    /**
     * Each call overwrites the texts and replaces the adapters, so a repeated load redraws the
     * page from the new entity.
     */
    fun initData(data: AfterInfoEntity) {
        this.data = data
        findViewById<TextView>(R.id.tv_orderSn).text = data.orderSn
        findViewById<TextView>(R.id.tv_orderStatus).text = data.orderStatusName
        findViewById<TextView>(R.id.tv_way).text = data.reTypeName
        findViewById<TextView>(R.id.tv_cause).text = data.applicantRemarks
        findViewById<TextView>(R.id.tv_price).text = "¥${data.refundAmount}"
        findViewById<TextView>(R.id.tv_date).text = data.applyTime
        findViewById<TextView>(R.id.tv_code).text = data.refundOrderSn
        findViewById<TextView>(R.id.tv_note).text = data.remark
        // Only when reType equals "2" is the return address block shown; otherwise its name and
        // address lines are hidden.
        val isKdExpress = data.reType == "2"
        if (isKdExpress) {
            findViewById<LinearLayout>(R.id.layout_address).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_address).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_name).visibility = View.VISIBLE
            // Builds a span chained from the "默认" label, the ic_after_address drawable and the
            // return address after a space.
            findViewById<TextView>(R.id.tv_address).text = _Span.newSpan("默认")
                    .setImage(R.drawable.ic_after_address)
                    .append(" ${data.returnAddress}")
                    .build()
            findViewById<TextView>(R.id.tv_name).text = "${data.returnReceiver}  ${data.returnPhone}"
        } else {
            findViewById<TextView>(R.id.tv_name).visibility = View.GONE
            findViewById<TextView>(R.id.tv_address).visibility = View.GONE
        }
        // A null or empty attachment list hides the image grid entirely.
        data.attachments.let {
            if (it.isNullOrEmpty()) {
                findViewById<_RecyclerView>(R.id.recyclerView2).visibility = View.GONE
            } else {
                findViewById<_RecyclerView>(R.id.recyclerView2).visibility = View.VISIBLE
                findViewById<_RecyclerView>(R.id.recyclerView2).adapter = object : _BaseRecyclerAdapter<AfterInfoEntity.Attachment>(R.layout.item_grid_image_show, it) {
                    override fun bindViewHolder(holder: _ViewHolder, position: Int, item: AfterInfoEntity.Attachment) {
                        val imageView = holder.getView<ImageView>(R.id.iv_image)
                        // A null fileUrl gives Glide a null model.
                        Glide.with(imageView).load(item.fileUrl?.refererUrl()).into(imageView)
                        holder.rootView.setOnClickListener {
                            // Opens the viewer with a one-item list holding only the tapped
                            // image's URL.
                            Intents.internalStartActivity(this@AfterOrderDetailActivity, PhotoViewActivity::class.java,
                                    "SFSAFAFS" to arrayListOf(item.fileUrl))
                        }
                    }
                }
            }
        }
        // One row per refunded goods item; each row may carry its own nested list of child goods.
        findViewById<RecyclerView>(R.id.recyclerView).adapter =
                object : _BaseRecyclerAdapter<AfterInfoEntity.RefundGoods>(R.layout.item_list_order_goods2, data.refundGoodsList) {
                    override fun bindViewHolder(holder: _ViewHolder, position: Int, item: AfterInfoEntity.RefundGoods) {
                        val detail = item.originalOrderDetail
                        // The image and text fields are filled only when originalOrderDetail is
                        // present.
                        detail?.let {
                            val imageView = holder.getView<ImageView>(R.id.iv_image)
                            // goodsImages is a comma-separated string and only its first entry
                            // loads, e.g. "a.jpg,b.jpg" loads a.jpg; the image is center-cropped,
                            // then rounded by 8 dp, and gray shows while loading, on error and for
                            // a null URL.
                            Glide.with(imageView)
                                    .load(detail.goodsImages?.split(",")?.firstOrNull()?.refererUrl())
                                    .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(dp(8)))).error(R.color.bg_gray).placeholder(R.color.bg_gray).fallback(R.color.bg_gray))
                                    .into(imageView)
                            holder.getView<TextView>(R.id.tv_name).text = item.goodsName
                            holder.getView<TextView>(R.id.tv_market).text = "¥${detail.priceOriginal}"
                            holder.getView<TextView>(R.id.tv_num).text = "x${detail.buyCount}"
                            // When goodsType is "2" the attribute line is blank; otherwise it
                            // joins attrNames, quantity with 件装 and the validity term.
                            if (detail.goodsType == "2") {
                                holder.getView<TextView>(R.id.tv_attr).text = ""
                            } else {
                                holder.getView<TextView>(R.id.tv_attr).text = "${detail.attrNames}；${detail.quantity}件装；效期 ${detail.termOfValidity}"
                            }
                        }
                        // A null detail yields a null list here, which hides the nested list the
                        // same as an empty one.
                        detail?.goodsList.let {
                            if (it.isNullOrEmpty()) {
                                holder.getView<RecyclerView>(R.id.recyclerView).visibility = View.GONE
                            } else {
                                holder.getView<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
                                // A fresh child adapter is built on every bind of the parent row.
                                holder.getView<RecyclerView>(R.id.recyclerView).adapter = object : _BaseRecyclerAdapter<AfterInfoEntity.Goods>(R.layout.item_list_order_goods_child, it) {
                                    override fun bindViewHolder(holder: _ViewHolder, position: Int, item: AfterInfoEntity.Goods) {
                                        val imageView = holder.getView<ImageView>(R.id.iv_image)
                                        Glide.with(imageView)
                                                .load(item.goodsImages?.split(",")?.firstOrNull()?.refererUrl())
                                                .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(dp(8)))).error(R.color.bg_gray).placeholder(R.color.bg_gray).fallback(R.color.bg_gray))
                                                .into(imageView)
                                        holder.getView<TextView>(R.id.tv_name).text = item.goodsName
                                        holder.getView<TextView>(R.id.tv_num).text = "x${item.buyCount}"
                                        // Unlike the parent row, the validity term goes on its own
                                        // line.
                                        holder.getView<TextView>(R.id.tv_attr).text = "${item.attrNames}；${item.quantity}件装；效期\n${item.termOfValidity}"
                                    }
                                }
                            }
                        }
                    }
                }
        // A null reStatu becomes "" and so falls to the else branch.
        when (data.reStatu ?: "") {
            "REFUND_ING", "WAIT_REFUND" -> {
                findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.ic_order_status_6)
                findViewById<ImageView>(R.id.iv_status2).setImageResource(R.drawable.ic_order_status_6)
                findViewById<TextView>(R.id.tv_statusDesc).text = "卖家正在打款中，请耐心等待"
                // Logistics are shown only in this branch and in FINISH; every other status hides
                // the logistics row.
                val list = data.logisticsList
                if (list.isNullOrEmpty()) {
                    findViewById<_LinearLayout>(R.id.layout_logistics).visibility = View.GONE
                } else {
                    // Shows the address block even when isKdExpress is false, so tracking info has
                    // a place to appear.
                    findViewById<LinearLayout>(R.id.layout_address).visibility = View.VISIBLE
                    findViewById<_LinearLayout>(R.id.layout_logistics).visibility = View.VISIBLE
                    // With 3 entries the row shows a count message; with 1 it shows the company
                    // name, a space and the tracking code.
                    if (list.size > 1) {
                        findViewById<TextView>(R.id.tv_logistics).text = "有${list.size}条快递信息，请注意查看"
                    } else {
                        findViewById<TextView>(R.id.tv_logistics).text = list.firstOrNull()?.let { it.logisticsCompanyName + " " + it.trackingCode }
                    }
                }
            }
            "WAIT_AUDIT" -> {
                // This blank is replaced after the when by reStatuName.
                findViewById<TextView>(R.id.tv_status).text = ""
                findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.ic_order_status_7)
                findViewById<ImageView>(R.id.iv_status2).setImageResource(R.drawable.ic_order_status_7)
                findViewById<TextView>(R.id.tv_statusDesc).text = "商家正加紧处理中，请耐心等待"
                findViewById<_LinearLayout>(R.id.layout_logistics).visibility = View.GONE
            }
            "CLOSE" -> {
                // A closed request gets its own icon and message and no logistics row.
                findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.ic_order_status_5)
                findViewById<ImageView>(R.id.iv_status2).setImageResource(R.drawable.ic_order_status_5)
                findViewById<TextView>(R.id.tv_statusDesc).text = "售后流程已取消~"
                findViewById<_LinearLayout>(R.id.layout_logistics).visibility = View.GONE
            }
            "FINISH" -> {
                findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.ic_order_status_4)
                findViewById<ImageView>(R.id.iv_status2).setImageResource(R.drawable.ic_order_status_4)
                findViewById<TextView>(R.id.tv_statusDesc).text = "卖家已退款，感谢惠顾~"
                // Same logistics handling as the refunding branch: hidden when empty, count
                // message for several entries, company and code for one.
                val list = data.logisticsList
                if (list.isNullOrEmpty()) {
                    findViewById<_LinearLayout>(R.id.layout_logistics).visibility = View.GONE
                } else {
                    findViewById<LinearLayout>(R.id.layout_address).visibility = View.VISIBLE
                    findViewById<_LinearLayout>(R.id.layout_logistics).visibility = View.VISIBLE
                    if (list.size > 1) {
                        findViewById<TextView>(R.id.tv_logistics).text = "有${list.size}条快递信息，请注意查看"
                    } else {
                        findViewById<TextView>(R.id.tv_logistics).text = list.firstOrNull()?.let { it.logisticsCompanyName + " " + it.trackingCode }
                    }
                }
            }
            // 其他
            else -> {
                // Unknown statuses reuse the finished icon with an empty description.
                findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.ic_order_status_4)
                findViewById<ImageView>(R.id.iv_status2).setImageResource(R.drawable.ic_order_status_4)
                findViewById<TextView>(R.id.tv_statusDesc).text = ""
                findViewById<_LinearLayout>(R.id.layout_logistics).visibility = View.GONE
            }
        }
        // The status label always comes from reStatuName, whatever branch ran above.
        findViewById<TextView>(R.id.tv_status).text = data.reStatuName
        // The title copies the label just set, so both always show the same text.
        findViewById<TextView>(R.id.tv_title).text = findViewById<TextView>(R.id.tv_status).text
    }

    /**
     * Handles the three views registered in initView; other ids fall through with no action.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_code -> {
                // Copies whatever tv_code shows, which is refundOrderSn once initData has run, or
                // the layout's text before that.
                val text = findViewById<TextView>(R.id.tv_code).text.toString()
                _Systems.copy(this, text)
                showToast("已复制到剪贴板")
            }
            // Passes the fixed "1", the refund order number and every tracking code in order; the
            // last two are null if no data has loaded.
            R.id.tv_logistics -> Intents.internalStartActivity(this, OrderLogisticsActivity::class.java,
                    "ASDA" to "1",
                    "JASJFSALFJSA" to data?.refundOrderSn,
                    "SFSAFAFS" to data?.logisticsList?.map { it.trackingCode })
            R.id.tv_service -> {
                // The account type picks the prefix of the tag sent to KefuActivity; the
                // one-argument URLEncoder.encode percent-encodes it with the platform default
                // charset, so the Chinese text and hyphens arrive URL-safe.
                if (UserInfoManager.isStoreMainAccount()) {
                    Intents.internalStartActivity(this, KefuActivity::class.java, "SFSAFAFS" to "TAG=${URLEncoder.encode("门店-售后详情-${refundOrderSn}")}")
                } else {
                    Intents.internalStartActivity(this, KefuActivity::class.java, "SFSAFAFS" to "TAG=${URLEncoder.encode("店员-售后详情-${refundOrderSn}")}")
                }
            }
        }
    }
}
