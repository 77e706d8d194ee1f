/*
 * Loads an old order's detail using the order id from the launching intent and shows each shipment
 * as a pager page, where each page lists that shipment's tracking events as a vertical timeline.
 * onCreate reads the id and calls initRequest, whose completion callback passes the response body
 * to initData. initData builds the pager adapter, and getItem gives each LogisticsFragment its
 * ShippingInfo before the fragment's view exists; the fragment then fills its header and list in
 * onViewCreated. The tab strip is shown only when there are two or more shipments.
 */
package com.syrazo.nestle.ui.old

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter

import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.base.BaseFragment
import com.syrazo.nestle.entity.old.OldOrderDetailEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.LoadingHelper
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.kotlin.setTextBold

import kotlinx.android.synthetic.main.activity_order_logistics.*
import kotlinx.android.synthetic.main.fragment_order_logistices.*

class OldOrderLogisticsActivity : BaseActivity() {

    private lateinit var orderId: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_logistics)
        // The launching intent has to carry a string under "EXTRA-ID"; if it is absent, the !!
        // throws here during creation.
        orderId = intent?.getStringExtra("EXTRA-ID")!!
        initRequest()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // super is not called, so no state is saved and the pages come anew from getItem, values set
    }

    private lateinit var loadData: LoadData<OldOrderDetailEntity>
    private fun initRequest() {
        loadData = LoadData(Api.OldOrderDetail, this)
        // The helper is built with layout_root and loadData, and only its completion hook is
        // overridden, so initData runs only on a completed load with the response body.
        loadData._setOnLoadingListener(object : LoadingHelper<OldOrderDetailEntity>(layout_root, loadData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<OldOrderDetailEntity>) {
                initData(result.data)
            }
        })
        // The id is sent as the "orderId" parameter, and this call comes after loadData and its
        // listener are set up so that the result reaches initData.
        loadData._refreshData("orderId" to orderId)
    }

    internal fun initData(data: OldOrderDetailEntity) {
        // With no shipments, a toast appears and the pager is left without an adapter, so the
        // screen shows no pages.
        if (data.shippingInfo.isEmpty()){
            showToast("无物流信息")
            return
        }
        // one page per shipment
        viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getCount(): Int = data.shippingInfo.size

            override fun getItem(position: Int): Fragment =
                LogisticsFragment().also { it.data = data.shippingInfo[position] }
        }
        tabLayout.setupWithViewPager(viewPager)
        // A count of 0 cannot reach this point; a single shipment hides the tab strip, while for
        // example three shipments keep three tabs visible.
        if (viewPager.adapter!!.count <= 1) {
            tabLayout.visibility = View.GONE
        } else {
            tabLayout.visibility = View.VISIBLE
        }
    }

    class LogisticsFragment : BaseFragment() {

        /**
         * Assigned in getItem right after construction rather than through fragment arguments;
         * while it is null, the header texts and the list receive null.
         */
        var data: OldOrderDetailEntity.ShippingInfo? = null

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            return inflater.inflate(R.layout.fragment_order_logistices, container, false)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            initView()
        }

        private lateinit var adapter: _BaseRecyclerAdapter<OldOrderDetailEntity.ShippingLog>
        private fun initView() {
            tv_name.text = data?.shippingName
            tv_code.text = data?.trackingNo
            // The rows come straight from data?.shippingLog, so the timeline keeps the order in
            // which the response lists the entries.
            adapter = object : _BaseRecyclerAdapter<OldOrderDetailEntity.ShippingLog>(R.layout.item_list_logistics, data?.shippingLog) {
                override fun bindViewHolder(holder: _ViewHolder, position: Int, item: OldOrderDetailEntity.ShippingLog) {
                    // Every branch sets both connectors, the icon, the colours and the bold state,
                    // so a reused holder carries nothing over from its previous position. With 3
                    // entries, positions 0, 1 and 2 take the first, middle and last branch.
                    // Because 0 is matched first, a single entry gets the first-row style and
                    // keeps its lower line visible.
                    when (position) {
                        0 -> {
                            holder.getView<View>(R.id.line).visibility = View.GONE
                            holder.getView<View>(R.id.line2).visibility = View.VISIBLE
                            holder.getView<ImageView>(R.id.iv_image).setImageResource(R.drawable.ic_logistics_1)
                            holder.getView<TextView>(R.id.tv_message).setTextColor(resources.getColor(R.color.font_black))
                            setTextBold(holder.getView<TextView>(R.id.tv_message), true)
                            holder.getView<TextView>(R.id.tv_time).setTextColor(resources.getColor(R.color.font_gray_dark))
                        }
                        itemCount - 1 -> {
                            holder.getView<View>(R.id.line).visibility = View.VISIBLE
                            holder.getView<View>(R.id.line2).visibility = View.GONE
                            holder.getView<ImageView>(R.id.iv_image).setImageResource(R.drawable.ic_logistics_3)
                            holder.getView<TextView>(R.id.tv_message).setTextColor(resources.getColor(R.color.font_gray))
                            setTextBold(holder.getView<TextView>(R.id.tv_message), false)
                            holder.getView<TextView>(R.id.tv_time).setTextColor(resources.getColor(R.color.font_gray))
                        }
                        else -> {
                            holder.getView<View>(R.id.line).visibility = View.VISIBLE
                            holder.getView<View>(R.id.line2).visibility = View.VISIBLE
                            holder.getView<ImageView>(R.id.iv_image).setImageResource(R.drawable.ic_logistics_2)
                            holder.getView<TextView>(R.id.tv_message).setTextColor(resources.getColor(R.color.font_gray))
                            setTextBold(holder.getView<TextView>(R.id.tv_message), false)
                            holder.getView<TextView>(R.id.tv_time).setTextColor(resources.getColor(R.color.font_gray))
                        }
                    }
                    // The message and time text are set after the branch, the same way for every
                    // position.
                    holder.getView<TextView>(R.id.tv_message).text = item.context
                    holder.getView<TextView>(R.id.tv_time).text = item.timeStr
                }
            }
            recyclerView.adapter = adapter
        }
    }
}
