/*
 * Shows a refreshable list of after-sale refund orders. From each row the user can cancel an order
 * that is still awaiting audit, upload return logistics, or open the order's detail screen.
 * onCreate runs initView before initRequest because the list request's listener is given the
 * adapter. initRequest then wires two LoadData requests: the list fetch, and a cancel call whose
 * success reloads the list. A cancel, a logistics upload, or a detail screen that returns
 * RESULT_OK each ends in refreshData, which reruns the list request.
 */
package com.syrazo.nestle.ui.order

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions.bitmapTransform
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.AppAfterListEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleListRequestListener
import com.syrazo.nestle.network.SimpleRequestListener
import com.syrazo.nestle.tools.DialogUtils
import com.syrazo.nestle.tools.refererUrl
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.kotlin.Intents
import com.zhusx.kotlin.dp
import com.zhusx.kotlin.nullOrEmptyHint

class AppAfterOrderListActivity : BaseActivity() {

    /**
     * The list request. Its listener is built in initRequest with the refresh layout and the outer
     * adapter.
     */
    lateinit var loadData: LoadData<AppAfterListEntity>
    /**
     * The cancel request, which has no response body. Its only effect on success is a list reload.
     */
    lateinit var cancelData: LoadData<Void>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_after_order)
        // initView must run first: initRequest reads the lateinit adapter, which throws
        // UninitializedPropertyAccessException if it has not been assigned yet.
        initView()
        initRequest()
    }


    private lateinit var adapter: _BaseRecyclerAdapter<AppAfterListEntity.Item>

    private fun initRequest() {
        cancelData = LoadData(Api.AppAfterCancel, this)
        cancelData._setOnLoadingListener(object : SimpleRequestListener<Void>() {
            override fun onSuccess(data: Void?) {
                refreshData()
            }
        })

        loadData = LoadData(Api.AppAfterList, this)
        loadData._setOnLoadingListener(SimpleListRequestListener(findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout), loadData, adapter))
        // The first load is issued only after both requests have their listeners attached.
        refreshData()
    }

    private fun initView() {
        adapter = object : _BaseRecyclerAdapter<AppAfterListEntity.Item>(R.layout.item_list_app_after_order) {

            // This layout is shown instead of rows when the list has no items.
            override fun getEmptyLayoutResource(): Int {
                return R.layout.layout_empty
            }

            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: AppAfterListEntity.Item) {
                holder.getView<TextView>(R.id.tv_afterCode).text = "退单编号：${s.refundOrderSn}"
                holder.getView<TextView>(R.id.tv_statusName).text = s.reStatuName
                // The first refund goods entry's refundNum is passed as the second choice. With a
                // null or empty goods list, the safe calls make that choice null.
                holder.getView<TextView>(R.id.tv_num).text = "退单数量：${nullOrEmptyHint(s.refundNum, s.refundGoodsList?.firstOrNull()?.refundNum)}"
                holder.getView<TextView>(R.id.tv_price).text = "¥${s.refundAmount}"

                // A fresh nested adapter over this row's refundGoodsList is created on every bind
                // of the outer row.
                holder.getView<RecyclerView>(R.id.recyclerView).adapter = object : _BaseRecyclerAdapter<AppAfterListEntity.RefundGoods>(R.layout.item_list_after_goods, s.refundGoodsList) {
                    override fun bindViewHolder(holder2: _ViewHolder, position2: Int, s2: AppAfterListEntity.RefundGoods) {

                        // Image, name and attributes are bound only when originalOrderDetail is
                        // present. Otherwise those views are left as they are and only the click
                        // listener is set.
                        s2.originalOrderDetail?.let { item ->
                            holder2.getView<ImageView>(R.id.iv_image)
                                    .run {
                                        // goodsImages is a comma-separated string, and only its
                                        // first entry is loaded. For example, "a.jpg,b.jpg" loads
                                        // a.jpg after refererUrl. The gray color shows while
                                        // loading, on error, and when the resulting URL is null.
                                        Glide
                                                .with(this)
                                                .load(item.goodsImages?.split(",")?.firstOrNull()?.refererUrl())
                                                .apply(bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(8.dp)))
                                                        .error(R.color.bg_gray)
                                                        .placeholder(R.color.bg_gray)
                                                        .fallback(R.color.bg_gray))
                                                .into(this)

                                    }
                            holder2.getView<TextView>(R.id.tv_name).text = item.goodsName

                            // Goods of type "2" get an empty attribute line. Any other type shows
                            // the attributes, the quantity with its unit, and the validity term.
                            if (item.goodsType == "2") {
                                holder2.getView<TextView>(R.id.tv_attr).text = ""
                            } else {
                                holder2.getView<TextView>(R.id.tv_attr).text = item.attrNames + "；${item.quantity}${item.unit}；效期 ${item.termOfValidity}"
                            }
                        }
                        // Tapping a goods entry opens the same detail screen as tapping the whole
                        // row, with the same request code 22 and refund number.
                        holder2.rootView.setOnClickListener {
                            Intents.internalStartActivityForResult(
                                    this@AppAfterOrderListActivity,
                                    AppAfterOrderDetailActivity::class.java, 22,
                                    arrayOf("EXTRA-ID" to s.refundOrderSn))
                        }
                    }
                }
                // Both branches set visibility because row views are reused, so a stale VISIBLE
                // must be cleared.
                if (s.isShowUploadLogistics) {
                    holder.getView<View>(R.id.btnLogistics).visibility = View.VISIBLE
                } else {
                    holder.getView<View>(R.id.btnLogistics).visibility = View.GONE
                }
                // Only WAIT_AUDIT shows the cancel button. A null status becomes "" and falls to
                // else, which hides it, as every other status does.
                when (s.reStatu
                        ?: "") {
                    "REFUND_ING" -> {
                        holder.getView<View>(R.id.btnCancel).visibility = View.GONE
                    }
                    "CLOSE" -> {
                        holder.getView<View>(R.id.btnCancel).visibility = View.GONE
                    }
                    "WAIT_REFUND" -> {
                        holder.getView<View>(R.id.btnCancel).visibility = View.GONE
                    }
                    "WAIT_AUDIT" -> {
                        holder.getView<View>(R.id.btnCancel).visibility = View.VISIBLE
                    }
                    "FINISH" -> {
                        holder.getView<View>(R.id.btnCancel).visibility = View.GONE
                    }
                    else -> {
                        holder.getView<View>(R.id.btnCancel).visibility = View.GONE
                    }
                }
                // Cancelling asks for confirmation first. The confirmed call sends refundOrderSn,
                // and cancelData's listener reloads the list on success.
                holder.getView<View>(R.id.btnCancel).setOnClickListener {
                    DialogUtils.showAlertDialog2(this@AppAfterOrderListActivity, "确认撤掉售后退单吗？", "确定", {
                        cancelData._refreshData("refundOrderSn" to s.refundOrderSn)
                    })
                }
                holder.getView<View>(R.id.btnLogistics).setOnClickListener {
                    // The logistics dialog receives this order's refund number and amount. Its
                    // callback reloads the list.
                    DialogUtils.showUploadLogistics(this@AppAfterOrderListActivity, s.refundOrderSn, s.refundAmount, {
                        refreshData()
                    })
                }
                // The result of request code 22 returns through onActivityResult.
                holder.rootView.setOnClickListener {
                    Intents.internalStartActivityForResult(
                            this@AppAfterOrderListActivity,
                            AppAfterOrderDetailActivity::class.java, 22,
                            arrayOf("EXTRA-ID" to s.refundOrderSn))
                }
            }
        }
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    /**
     * Reloads the list from the start. It is shared by the first load, a successful cancel, the
     * logistics callback, and a RESULT_OK return.
     */
    internal fun refreshData() {
        loadData._refreshData()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // RESULT_OK under any request code triggers a reload. Any other result code leaves the
        // list unchanged.
        if (resultCode == Activity.RESULT_OK) {
            refreshData()
        }
    }
}
