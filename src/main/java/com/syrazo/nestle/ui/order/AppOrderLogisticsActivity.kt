/*
 * Shows shipment tracking for one order, with one tab page per logistics package returned by the
 * server. onCreate reads a required order code and an optional type and tracking number from the
 * intent, then sends all three in a single LogisticsList request. On completion, initData builds a
 * pager with one LogisticsFragment per entry, each titled by its company name. Each fragment
 * stores its entry before it has a view and renders the entry once the view exists, drawing the
 * trace list as a timeline with distinct first and last rows.
 */
package com.syrazo.nestle.ui.order

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.base.BaseFragment
import com.syrazo.nestle.entity.LogisticsEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.LoadingHelper
import com.syrazo.nestle.widget.TabLayout
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.kotlin.setTextBold

class AppOrderLogisticsActivity : BaseActivity() {

    /**
     * Required: !! throws NullPointerException if the extra is absent.
     */
    lateinit var orderCode: String
    /**
     * Optional, like trackingSn below. When the extra is missing, the value is null and is passed
     * to the request as null.
     */
    private var orderCodeType: String? = null
    private var trackingSn: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_logistics)
        orderCode = intent?.getStringExtra("JASJFSALFJSA")!!
        orderCodeType = intent?.getStringExtra("ASDA")
        trackingSn = intent?.getStringExtra("SFSAFAFS")
        initRequest()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // super is not called, so no state is saved and the pages come anew from getItem, values set
    }

    private lateinit var loadData: LoadData<List<LogisticsEntity>>
    private fun initRequest() {
        loadData = LoadData(Api.LogisticsList, this)
        // The LoadingHelper is bound to layout_root, and only its completion callback is
        // overridden here.
        loadData._setOnLoadingListener(object : LoadingHelper<List<LogisticsEntity>>(findViewById<View>(R.id.layout_root), loadData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<List<LogisticsEntity>>) {
                // Null data is treated as an empty list. That gives zero pages, and the tab strip
                // is hidden.
                initData(result.data ?: emptyList())
            }
        })
        loadData._refreshData("orderCode" to orderCode, "orderCodeType" to orderCodeType, "trackingSn" to trackingSn)
    }

    internal fun initData(data: List<LogisticsEntity>) {
        val viewPager = findViewById<ViewPager>(R.id.viewPager)
        // Every completion installs a new adapter, replacing any pages built earlier.
        viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getCount(): Int = data.size

            // Pages are built here before they are attached. setData therefore only stores the
            // entry, and the fragment's onViewCreated applies it later.
            override fun getItem(position: Int): Fragment = LogisticsFragment().apply {
                orderCode = this@AppOrderLogisticsActivity.orderCode
                setData(data[position])
            }

            override fun getPageTitle(position: Int): CharSequence? = data[position].logisticsCompanyName
        }
        findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(findViewById<ViewPager>(R.id.viewPager))
        // A count of 0 or 1 hides the tab strip. For example, two packages show two tabs, while
        // one package shows a single page with no tabs.
        if (findViewById<ViewPager>(R.id.viewPager).adapter!!.count <= 1) {
            findViewById<TabLayout>(R.id.tabLayout).visibility = View.GONE
        } else {
            findViewById<TabLayout>(R.id.tabLayout).visibility = View.VISIBLE
        }
    }


    /**
     * One package page. The pager sets its fields before attach, and the view is filled after it
     * is created.
     */
    class LogisticsFragment : BaseFragment() {
        private var adapter: _BaseRecyclerAdapter<LogisticsEntity.Trace>? = null
        var orderCode: String? = null
        private var data: LogisticsEntity? = null

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            return inflater.inflate(R.layout.fragment_order_logistices, container, false)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            // initView must come first so that the adapter exists when initRequest pushes the
            // trace list. Otherwise adapter?. would skip it without error.
            initView()
            initRequest()
        }

        private fun initRequest() {
            // Does nothing if no entry was stored through setData.
            data?.let {
                view?.findViewById<TextView>(R.id.tv_name)?.let { tv ->
                    tv.text = it.logisticsCompanyName
                }
                view?.findViewById<TextView>(R.id.tv_code)?.let { tv ->
                    tv.text = "快递单号：${it.trackingSn}"
                }
                adapter?._setItemToUpdate(it.traceList)
            }

        }

        private fun initView() {
            adapter = object : _BaseRecyclerAdapter<LogisticsEntity.Trace>(R.layout.item_list_logistics) {
                override fun bindViewHolder(holder: _ViewHolder, position: Int, s: LogisticsEntity.Trace) {
                    // The branches are checked in order, so position 0 wins even when it is also
                    // the last item. Example: with 3 traces, row 0 gets icon 1 with bold black
                    // text, row 2 gets icon 3, and row 1 gets icon 2. line is hidden on the first
                    // row and line2 on the last.
                    when (position) {
                        0 -> {
                            holder.getView<View>(R.id.line).visibility = View.GONE
                            holder.getView<View>(R.id.line2).visibility = View.VISIBLE
                            holder.getView<ImageView>(R.id.iv_image).setImageResource(R.drawable.ic_logistics_1)
                            // Every branch sets every style because rows are reused. A recycled
                            // first row would otherwise keep its bold black text.
                            holder.getView<TextView>(R.id.tv_message).setTextColor(resources.getColor(R.color.font_black))
                            holder.getView<TextView>(R.id.tv_message).setTextBold(true)
                            holder.getView<TextView>(R.id.tv_time).setTextColor(resources.getColor(R.color.font_gray_dark))
                        }
                        itemCount - 1 -> {
                            holder.getView<View>(R.id.line).visibility = View.VISIBLE
                            holder.getView<View>(R.id.line2).visibility = View.GONE
                            holder.getView<ImageView>(R.id.iv_image).setImageResource(R.drawable.ic_logistics_3)
                            holder.getView<TextView>(R.id.tv_message).setTextColor(resources.getColor(R.color.font_gray))
                            holder.getView<TextView>(R.id.tv_message).setTextBold(false)
                            holder.getView<TextView>(R.id.tv_time).setTextColor(resources.getColor(R.color.font_gray))
                        }
                        else -> {
                            holder.getView<View>(R.id.line).visibility = View.VISIBLE
                            holder.getView<View>(R.id.line2).visibility = View.VISIBLE
                            holder.getView<ImageView>(R.id.iv_image).setImageResource(R.drawable.ic_logistics_2)
                            holder.getView<TextView>(R.id.tv_message).setTextColor(resources.getColor(R.color.font_gray))
                            holder.getView<TextView>(R.id.tv_message).setTextBold(false)
                            holder.getView<TextView>(R.id.tv_time).setTextColor(resources.getColor(R.color.font_gray))
                        }
                    }
                    holder.getView<TextView>(R.id.tv_message).text = s.content
                    holder.getView<TextView>(R.id.tv_time).text = s.time
                }
            }
            // By the time onViewCreated calls this, view is non-null, so the adapter is attached
            // to the list.
            view?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter = adapter
        }

        /**
         * When called from the pager before attach, both view and adapter are null, so only the
         * field is set. A call after the view exists updates the labels and traces immediately.
         */
        fun setData(data: LogisticsEntity?) {
            this.data = data
            data?.let {
                view?.findViewById<TextView>(R.id.tv_name)?.let { tv ->
                    tv.text = it.logisticsCompanyName
                }
                view?.findViewById<TextView>(R.id.tv_code)?.let { tv ->
                    tv.text = "快递单号：${it.trackingSn}"
                }
                adapter?._setItemToUpdate(it.traceList)
            }
        }
    }
}
