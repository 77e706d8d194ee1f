/*
 * Shows old orders in a tabbed ViewPager. The activity hands OrderPagerAdapter to the pager and
 * links the TabLayout to it. Two nested fragment types render the pages, and each inflates the
 * same refresh-list layout. Each fragment builds its adapter in initView, then in initRequest
 * creates a LoadData for its Api endpoint, ties it to the refresh layout and adapter through
 * SimpleListRequestListener, and starts a refresh. Every order row holds an inner RecyclerView of
 * its goods.
 */
package com.syrazo.nestle.ui.old

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.base.BaseFragment
import com.syrazo.nestle.entity.old.OldAfterOrderListEntity
import com.syrazo.nestle.entity.old.OldOrderListEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleListRequestListener
import com.syrazo.nestle.tools.refererUrl
import com.syrazo.nestle.widget.TabLayout
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.kotlin.Intents
import com.zhusx.kotlin.dp
import kotlinx.android.synthetic.main.fragment_list_refresh.view.*

class OldOrderListActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_old_order_list)
        initView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // super is not called, so no state is saved and the pages come anew from getItem, values set
    }

    private fun initView() {
        val viewPager = findViewById<ViewPager>(R.id.viewPager)
        val pagerAdapter = OrderPagerAdapter(supportFragmentManager)
        viewPager.adapter = pagerAdapter
        // Looks the pager up by id again, so this is the same ViewPager that got pagerAdapter
        // above.
        findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(findViewById(R.id.viewPager))
    }

    class OrderFragment : BaseFragment() {

        /**
         * Read only in initRequest, so it must be set before the fragment's view is created to
         * affect the first request. It is sent as the orderStatus parameter.
         */
        var status: String? = null

        private lateinit var adapter: _BaseRecyclerAdapter<OldOrderListEntity.Item>
        private lateinit var loadData: LoadData<OldOrderListEntity>

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            return inflater.inflate(R.layout.fragment_list_refresh, container, false)
        }

        /**
         * initView must run before initRequest because the listener built there reads the lateinit
         * adapter. Reversing the order throws UninitializedPropertyAccessException.
         */
        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            initView()
            initRequest()
        }

        private fun initRequest() {
            loadData = LoadData(Api.OldOrderList, this)
            // The refresh layout, loadData and adapter are all handed to one
            // SimpleListRequestListener, which is the only link between the loaded data and the
            // list.
            loadData._setOnLoadingListener(SimpleListRequestListener(requireView().smartRefreshLayout, loadData, adapter))
            loadData._setRequestParams("orderStatus" to status)
            // No other line in this class requests data, so this refresh call starts the first
            // load.
            requireView().smartRefreshLayout.autoRefresh()

        }

        private fun initView() {
            adapter = object : _BaseRecyclerAdapter<OldOrderListEntity.Item>(R.layout.item_list_old_order) {
                override fun getEmptyLayoutResource() = R.layout.layout_empty

                // Runs on every bind of an order row, so the inner goods adapter below is rebuilt
                // each time with that row's goodsList.
                override fun bindViewHolder(holder: _ViewHolder, position: Int, s: OldOrderListEntity.Item) {
                    holder.getView<TextView>(R.id.tv_orderNo).text = "订单编号：${s.orderSn}"
                    holder.getView<TextView>(R.id.tv_status).text = s.orderStatusStr
                    holder.getView<TextView>(R.id.tv_add_time).text = s.createdAtStr
                    // When separateMoney is null the total falls back to a fixed string, so null
                    // shows as ¥0.00 and "12.50" shows as ¥12.50.
                    holder.getView<TextView>(R.id.tv_total).text = "¥${s.separateMoney ?: "0.00"}"

                    holder.getView<RecyclerView>(R.id.recyclerView).adapter = object : _BaseRecyclerAdapter<OldOrderListEntity.Goods>(R.layout.item_list_order_goods, s.goodsList) {
                        override fun bindViewHolder(holder2: _ViewHolder, position2: Int, s2: OldOrderListEntity.Goods) {
                            // Glide.with on the view ties the load to that view's host. CenterCrop
                            // runs before RoundedCorners, so the 8dp corners are cut from the
                            // already-cropped bitmap.
                            Glide.with(holder2.getView<ImageView>(R.id.iv_image))
                                .load(s2.goodsImg?.refererUrl())
                                .apply(
                                    RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(8.dp())))
                                        .error(R.color.bg_gray)
                                        .placeholder(R.color.bg_gray)
                                        .fallback(R.color.bg_gray)
                                )
                                .into(holder2.getView<ImageView>(R.id.iv_image))
                            holder2.getView<TextView>(R.id.tv_title).text = s2.goodsName
                            holder2.getView<TextView>(R.id.tv_market).text = "¥${s2.goodsPrice}"
                            holder2.getView<TextView>(R.id.tv_attr).text = "${s2.goodsAttr}；效期 ${s2.validityDate}"
                            // A goodsNumber of 3 shows as ×3.
                            holder2.getView<TextView>(R.id.tv_num).text = "×${s2.goodsNumber}"
                            // The goods rows sit inside the order card, so they get the same
                            // handler as the card. Tapping either one opens OldOrderDetailActivity
                            // with the parent order's orderId under the same extra key.
                            holder2.rootView.setOnClickListener {
                                Intents.internalStartActivity(this@OrderFragment, OldOrderDetailActivity::class.java, arrayOf("JASJFSALFJSA" to s.orderId))
                            }
                        }
                    }

                    holder.rootView.setOnClickListener {
                        Intents.internalStartActivity(this@OrderFragment, OldOrderDetailActivity::class.java, arrayOf("JASJFSALFJSA" to s.orderId))
                    }
                }
            }
            // recyclerView and smartRefreshLayout are found by Kotlin synthetic properties on the
            // view inflated from fragment_list_refresh, so they are only valid after onCreateView.
            requireView().recyclerView.adapter = adapter
        }


    }

    // Same setup and call order as OrderFragment, but it loads Api.OldAfterOrderList and binds
    // OldAfterOrderListEntity data.
    class AfterOrderFragment : BaseFragment() {

        /**
         * Not read anywhere in this class, so setting it does not change the request.
         */
        var status: String? = null

        private lateinit var adapter: _BaseRecyclerAdapter<OldAfterOrderListEntity.Item>
        private lateinit var loadData: LoadData<OldAfterOrderListEntity>

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            return inflater.inflate(R.layout.fragment_list_refresh, container, false)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            initView()
            initRequest()
        }

        private fun initRequest() {
            loadData = LoadData(Api.OldAfterOrderList, this)
            loadData._setOnLoadingListener(SimpleListRequestListener(requireView().smartRefreshLayout, loadData, adapter))
            // Called with no arguments, so no status filter is sent for this list.
            loadData._setRequestParams()
            requireView().smartRefreshLayout.autoRefresh()
        }

        private fun initView() {
            // Uses the same row layout as OrderFragment. No total is written here, so tv_total
            // keeps whatever the layout itself defines.
            adapter = object : _BaseRecyclerAdapter<OldAfterOrderListEntity.Item>(R.layout.item_list_old_order) {
                override fun getEmptyLayoutResource() = R.layout.layout_empty

                override fun bindViewHolder(holder: _ViewHolder, position: Int, s: OldAfterOrderListEntity.Item) {
                    holder.getView<TextView>(R.id.tv_orderNo).text = "订单编号：${s.orderSn}"
                    holder.getView<TextView>(R.id.tv_status).text = s.reStatuStr
                    holder.getView<TextView>(R.id.tv_add_time).text = s.createdStr
                    // Hidden on every bind, so a recycled row never shows the tool area.
                    holder.getView<View>(R.id.layout_tools).visibility = View.GONE

                    // Like OrderFragment, this builds a new goods adapter for each bound row from
                    // that item's goodsList.
                    holder.getView<RecyclerView>(R.id.recyclerView).adapter = object : _BaseRecyclerAdapter<OldAfterOrderListEntity.Goods>(R.layout.item_list_order_goods, s.goodsList) {
                        override fun bindViewHolder(holder2: _ViewHolder, position2: Int, s2: OldAfterOrderListEntity.Goods) {
                            // The image load matches OrderFragment: the gray color shows while
                            // loading, on error, and as the fallback when goodsImg is null and the
                            // safe call passes null to load.
                            Glide.with(holder2.getView<ImageView>(R.id.iv_image))
                                .load(s2.goodsImg?.refererUrl())
                                .apply(
                                    RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), RoundedCorners(8.dp())))
                                        .error(R.color.bg_gray)
                                        .placeholder(R.color.bg_gray)
                                        .fallback(R.color.bg_gray)
                                )
                                .into(holder2.getView<ImageView>(R.id.iv_image))
                            holder2.getView<TextView>(R.id.tv_title).text = s2.goodsName
                            holder2.getView<TextView>(R.id.tv_market).text = "¥${s2.goodsPrice}"
                            holder2.getView<TextView>(R.id.tv_attr).text = "${s2.goodsAttr}；效期 ${s2.validityDate}"
                            holder2.getView<TextView>(R.id.tv_num).text = "×${s2.goodsNumber}"
                            holder2.rootView.setOnClickListener {

                            }
                        }
                    }

                    holder.rootView.setOnClickListener {

                    }
                }
            }
            requireView().recyclerView.adapter = adapter
        }


    }

}
