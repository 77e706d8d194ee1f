/*
 * Shows a pull-to-refresh list of refund orders loaded from Api.AfterList, each card holding a
 * nested list of its returned goods. initView builds the adapter, and initRequest then hands it,
 * the refresh layout and loadData to SimpleListRequestListener, which feeds results into the list.
 * adapter is lateinit, so initView must run first. A tap on a card or on any of its goods opens
 * AfterOrderDetailActivity with the refund order number, and a RESULT_OK coming back reloads the
 * list.
 */
package com.syrazo.nestle.ui.order

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.AfterListEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleListRequestListener
import com.syrazo.nestle.tools.refererUrl
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.kotlin.Intents
import com.zhusx.kotlin.dp
import com.zhusx.kotlin.nullOrEmptyHint

class AfterOrderListActivity: BaseActivity() {
    private lateinit var adapter: _BaseRecyclerAdapter<AfterListEntity.Item>

    private lateinit var loadData: LoadData<AfterListEntity>
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_after_order)
        initView()
        initRequest()
    }

    private fun initRequest() {
        loadData = LoadData(Api.AfterList, this)
        loadData._setOnLoadingListener(
            SimpleListRequestListener<AfterListEntity>(
                findViewById(R.id.smartRefreshLayout),
                loadData,
                adapter
            )
        )
        // First load, sent with no parameters; onActivityResult repeats the same call.
        loadData._refreshData()
    }

    private fun initView() {
        adapter = object : _BaseRecyclerAdapter<AfterListEntity.Item>(R.layout.item_list_after_order) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: AfterListEntity.Item) {
                holder.getView<TextView>(R.id.tv_afterCode).text = "退单编号：${s.refundOrderSn}"
                holder.getView<TextView>(R.id.tv_statu).text = s.reStatuName
                holder.getView<TextView>(R.id.tv_info).text = "退单数量：${nullOrEmptyHint(s.refundNum, s.refundGoodsList?.firstOrNull()?.refundNum)}"
                holder.getView<TextView>(R.id.tv_total).text = "¥" + s.refundAmount
                // Each bind builds a fresh inner adapter from this item's refundGoodsList, so a
                // recycled card never keeps the goods of the order it showed before.
                holder.getView<RecyclerView>(R.id.recyclerView).adapter =
                    object : _BaseRecyclerAdapter<AfterListEntity.RefundGoods>(
                        R.layout.item_list_after_goods, s.refundGoodsList
                    ) {
                        override fun bindViewHolder(
                            holder2: _ViewHolder,
                            position2: Int,
                            s2: AfterListEntity.RefundGoods
                        ) {
                            // Inside apply, goodsName, goodsType, attrNames and the other names
                            // read from originalOrderDetail; a goods row without it gets only the
                            // click listener.
                            s2.originalOrderDetail?.apply {
                                // goodsImages is comma-separated and only its first entry is
                                // shown, passed through refererUrl. With no image, the null model
                                // makes Glide show the gray fallback, and a failed load shows gray
                                // too; images are center-cropped with 8 dp rounded corners.
                                Glide.with(holder2.getView<ImageView>(R.id.iv_image))
                                    .load(this.goodsImages?.split(",")?.firstOrNull()?.let { refererUrl(it) })
                                    .apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(8.dp()))).error(R.color.bg_gray).placeholder(R.color.bg_gray).fallback(R.color.bg_gray))
                                    .into(holder2.getView<ImageView>(R.id.iv_image))
                                holder2.getView<TextView>(R.id.tv_name).text = goodsName
                                // Type 2 clears the line rather than leaving it, because a
                                // recycled row could still hold text from another item. Otherwise
                                // attrNames Red, quantity 2 and unit box show as Red；2box；效期
                                // followed by the validity term.
                                if(goodsType=="2"){
                                    holder2.getView<TextView>(R.id.tv_attr).text = ""
                                }else{
                                    holder2.getView<TextView>(R.id.tv_attr).text = "$attrNames；$quantity${unit}；效期 $termOfValidity"
                                }
                            }
                            // A tap on a goods row opens the same detail as the card, using the
                            // outer order's refundOrderSn, not anything from the goods item.
                            holder2.rootView.setOnClickListener {
                                Intents.internalStartActivityForResult(
                                    this@AfterOrderListActivity, AfterOrderDetailActivity::class.java,
                                    22, arrayOf("EXTRA-ID" to s.refundOrderSn)
                                )
                            }
                        }
                    }
                holder.rootView.setOnClickListener {
                    // Request code 22 is the only one this screen starts.
                    Intents.internalStartActivityForResult(
                        this@AfterOrderListActivity, AfterOrderDetailActivity::class.java,
                        22, arrayOf("EXTRA-ID" to s.refundOrderSn)
                    )
                }
            }

            override fun getEmptyLayoutResource(): Int {
                return R.layout.layout_empty
            }
        }
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The request code is not checked, so any RESULT_OK reply triggers a reload.
        if(resultCode==RESULT_OK){
            loadData._refreshData()
        }
    }
}
