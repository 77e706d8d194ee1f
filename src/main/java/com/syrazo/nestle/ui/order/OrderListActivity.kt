/*
 * Shows a customer's orders in five swipeable tabs, each an OrderFragment that loads one page of
 * orders filtered by a status code. The activity builds a FragmentPagerAdapter whose getItem
 * creates each fragment and sets its status and orderCode before the fragment is attached. Each
 * fragment then builds its row adapter, hands it to a LoadData request through
 * SimpleListRequestListener and fires the first load. Later reloads come from an EventBus string
 * event or from a RESULT_OK returned by OrderDetailActivity.
 */
package com.syrazo.nestle.ui.order

import android.app.Activity
import android.content.Intent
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

import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.syrazo.nestle.Constant
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.base.BaseFragment
import com.syrazo.nestle.entity.OrderListEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleListRequestListener
import com.syrazo.nestle.tools.formatRMBPrice
import com.syrazo.nestle.tools.refererUrl
import com.syrazo.nestle.widget.TabLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.kotlin.Intents
import com.zhusx.kotlin.dp

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class OrderListActivity : BaseActivity() {

    /**
     * Page to show first, read from the intent extra in onCreate; 0 selects the first tab.
     */
    private var index = 0
    /**
     * One slot per tab position, written by getItem with the latest fragment it created for that
     * position.
     */
    private val fragments = arrayOfNulls<OrderFragment>(5)

    /**
     * Copied into each new page's orderCode in getItem; the shown code never assigns it, so pages
     * are created with null.
     */
    private var keyword: String? = null

    /**
     * One tab page. The pager must set status and orderCode before the view is created, because
     * every refreshData call reads them.
     */
    class OrderFragment : BaseFragment() {
        var status: String? = null
        var orderCode: String? = null
        /**
         * Both lateinit fields are set during onViewCreated: adapter in initView, then loadData in
         * initRequest.
         */
        private lateinit var loadData: LoadData<OrderListEntity>
        private lateinit var adapter: _BaseRecyclerAdapter<OrderListEntity.Item>

        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View? {
            return inflater.inflate(R.layout.fragment_list_refresh, container, false)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            // initView must run first: initRequest passes the adapter to the listener, and reading
            // an unset lateinit throws UninitializedPropertyAccessException.
            initView()
            initRequest()
            // Paired with unregister in onDestroyView, so each recreated view registers exactly
            // once; EventBus throws if the same subscriber registers twice.
            EventBus.getDefault().register(this)
        }

        private fun initRequest() {
            loadData = LoadData<OrderListEntity>(Api.OrderList, this)
            loadData._setOnLoadingListener(
                SimpleListRequestListener(
                    requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout),
                    loadData,
                    adapter
                )
            )

            // Fires the first load as soon as the loader and its listener exist.
            refreshData()
        }

        private fun initView() {
            adapter = object : _BaseRecyclerAdapter<OrderListEntity.Item>(
                R.layout.item_list_order
            ) {
                override fun getEmptyLayoutResource(): Int {
                    return R.layout.layout_empty
                }

                override fun bindViewHolder(
                    holder: _ViewHolder,
                    position: Int,
                    s: OrderListEntity.Item
                ) {
                    // Both branches set visibility because holders are reused, and a badge shown
                    // for one row must be hidden again for the next.
                    if (s.orderType == "2") {
                        holder.getView<View>(R.id.iv_type).visibility = View.VISIBLE
                    } else {
                        holder.getView<View>(R.id.iv_type).visibility = View.GONE
                    }
                    holder.getView<TextView>(R.id.tv_order_code).text = "订单编号：${s.orderCode}"
                    // These codes match the tab statuses set in getItem; for example, "20" gets
                    // the same label as tab 1's title.
                    when (s.status) {
                        "10" -> {
                            holder.getView<TextView>(R.id.tv_status).text = "已关闭"
                        }
                        "20" -> {
                            holder.getView<TextView>(R.id.tv_status).text = "待付款"
                        }
                        "30" -> {
                            holder.getView<TextView>(R.id.tv_status).text = "待发货"
                        }
                        "40" -> {
                            holder.getView<TextView>(R.id.tv_status).text = "待收货"
                        }
                        "100" -> {
                            holder.getView<TextView>(R.id.tv_status).text = "已完成"
                        }
                    }
                    holder.getView<TextView>(R.id.tv_date).text = s.createTime

                    holder.getView<TextView>(R.id.tv_price).text =
                        formatRMBPrice(s.paymentMoney, 12, 12)
                    // Both branches again reset state on a reused holder. A fresh discount adapter
                    // is built on every bind.
                    if (s.discountList != null && s.discountList!!.isNotEmpty()) {
                        //折扣
                        holder.getView<View>(R.id.layout_discount).visibility = View.VISIBLE
                        holder.getView<RecyclerView>(R.id.recyclerView_discount).adapter =
                            object :
                                _BaseRecyclerAdapter<OrderListEntity.Discount>(
                                    R.layout.item_list_order_discount,
                                    s.discountList!!
                                ) {
                                override fun bindViewHolder(
                                    holder: _ViewHolder,
                                    position: Int,
                                    discount: OrderListEntity.Discount
                                ) {
                                    holder.getView<TextView>(R.id.tv_name).text = discount.actDesc
                                    // Each discount shows as a minus sign, a yen sign and the
                                    // amount, for example "-¥5".
                                    holder.getView<TextView>(R.id.tv_money).text =
                                        "-\u00A5${discount.discountMoney}"
                                }
                            }
                    } else {
                        holder.getView<View>(R.id.layout_discount).visibility = View.GONE
                    }
                    // The goods list gets a new adapter from detailList each time the order row is
                    // bound.
                    holder.getView<RecyclerView>(R.id.recyclerView).adapter =
                        object :
                            _BaseRecyclerAdapter<OrderListEntity.Goods>(
                                R.layout.item_list_order_goods,
                                s.detailList
                            ) {
                            override fun bindViewHolder(
                                holder: _ViewHolder,
                                position: Int,
                                goods: OrderListEntity.Goods
                            ) {

                                // Loads the first comma-separated entry of goodsImages after
                                // passing it through refererUrl, so "a.jpg,b.jpg" loads only
                                // "a.jpg". A null goodsImages makes the model null and Glide shows
                                // the fallback colour. The bitmap is centre-cropped first, then
                                // rounded by dp(8).
                                Glide.with(holder.getView<ImageView>(R.id.iv_image)).load(
                                    goods.goodsImages?.split(",")?.firstOrNull()?.let { refererUrl(it) }
                                ).apply(
                                    RequestOptions.bitmapTransform(
                                        MultiTransformation(
                                            CenterCrop(), RoundedCorners(dp(8))
                                        )
                                    ).error(R.color.bg_gray).placeholder(R.color.bg_gray)
                                        .fallback(R.color.bg_gray)
                                ).into(holder.getView<ImageView>(R.id.iv_image))
                                holder.getView<TextView>(R.id.tv_title).text = goods.goodsName
                                holder.getView<TextView>(R.id.tv_market).text =
                                    "¥${goods.priceOriginal}"
                                // Type "2" clears the line explicitly so a reused holder shows no
                                // stale text. Other goods show attributes, quantity with unit, and
                                // validity, for example "A；500g；效期 X".
                                if (goods.goodsType == "2") {
                                    holder.getView<TextView>(R.id.tv_attr).text = ""
                                } else {
                                    holder.getView<TextView>(R.id.tv_attr).text =
                                        "${goods.attrNames}；${goods.quantity}${goods.unit}；效期 ${goods.termOfValidity}"
                                }
                                holder.getView<TextView>(R.id.tv_num).text = "×${goods.buyCount}"

                                // A tap on a goods row opens the same detail screen, with the
                                // enclosing order's code and request code 22, as a tap on the
                                // order card.
                                holder.rootView.setOnClickListener {
                                    Intents.internalStartActivityForResult(
                                        this@OrderFragment,
                                        OrderDetailActivity::class.java,
                                        22,
                                        arrayOf<Pair<String, Any?>>("JASJFSALFJSA" to s.orderCode)
                                    )
                                }
                            }
                        }
                    // The fragment is passed as the caller, so the result comes back to this
                    // fragment's onActivityResult.
                    holder.rootView.setOnClickListener {
                        Intents.internalStartActivityForResult(
                            this@OrderFragment,
                            OrderDetailActivity::class.java,
                            22,
                            arrayOf<Pair<String, Any?>>("JASJFSALFJSA" to s.orderCode)
                        )
                    }
                }
            }
            requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        }

        /**
         * EventBus delivers every posted String to this method. Only the keyword constant causes a
         * reload, and each page whose view is alive reloads.
         */
        @Subscribe
        fun onOrderChanged(info: String) {
            if (info == Constant.NOTIFY_CHANGE_ORDER_KEYWORD) {
                refreshData()
            }
        }

        private fun refreshData() {
            // Sends the fragment's current filters; either value may be null, since orderCode
            // comes from keyword.
            loadData._refreshData("status" to status, "orderCode" to orderCode)
        }

        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            super.onActivityResult(requestCode, resultCode, data)
            // The request code is not checked, so any RESULT_OK reloads the list.
            if (resultCode == Activity.RESULT_OK) {
                refreshData()
            }
        }

        override fun onDestroyView() {
            super.onDestroyView()
            EventBus.getDefault().unregister(this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_list)
        // A missing intent or extra falls back to the first tab. The value must lie within 0..4 to
        // name an existing page.
        index = intent?.getIntExtra("ASDFASDFASF", 0) ?: 0
        initView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // super is not called, so no state is saved and the pages come anew from getItem, values set
    }

    private fun initView() {
        findViewById<ViewPager>(R.id.viewPager).adapter = object :
            FragmentPagerAdapter(supportFragmentManager) {

            val titles = arrayListOf("全部", "待付款", "待发货", "待收货", "已完成")

            // FragmentPagerAdapter calls this only when the fragment manager holds no fragment for
            // the position. Status and orderCode set here therefore reach new instances only.
            override fun getItem(position: Int): Fragment {
                fragments[position] = OrderFragment()

                when (position) {
                    // Tab 0 uses "0", which none of the row labels maps. Tabs 1 to 4 use the codes
                    // that bindViewHolder labels.
                    0 -> {
                        fragments[position]!!.status = "0"
                    }
                    1 -> {
                        fragments[position]!!.status = "20"
                    }
                    2 -> {
                        fragments[position]!!.status = "30"
                    }
                    3 -> {
                        fragments[position]!!.status = "40"
                    }
                    4 -> {
                        fragments[position]!!.status = "100"
                    }
                }
                // Read once when the page is created; a later change to keyword does not reach
                // existing pages.
                fragments[position]!!.orderCode = keyword

                return fragments[position]!!
            }

            // Five titles give five pages, matching the five slots in fragments.
            override fun getCount(): Int {
                return this.titles.size
            }

            override fun getPageTitle(position: Int): CharSequence {
                return this.titles[position]
            }

        }

        // Tabs are built from getPageTitle. currentItem is set after the adapter is attached so
        // the requested page exists.
        findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(findViewById<ViewPager>(R.id.viewPager))
        findViewById<ViewPager>(R.id.viewPager).currentItem = index
    }

}
