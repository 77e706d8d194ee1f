/*
 * Shows the user's orders in a five-tab pager, where each tab is an OrderFragment that loads one
 * status filter of the order list. The activity builds one fragment per tab and sets its status
 * code and order-code filter before handing it to the pager. Each fragment builds its adapter
 * first and then its loaders, so the list listener can be given the adapter; after that it
 * registers on EventBus. Row buttons open follow-up screens for a result, and any RESULT_OK, or a
 * keyword-change event, reloads the list with the same filters.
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
import com.syrazo.nestle.entity.OfflineSubmitEntity
import com.syrazo.nestle.entity.OrderListEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleListRequestListener
import com.syrazo.nestle.tools.DialogUtils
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

//订单列表，带tab
class AppOrderListActivity : BaseActivity() {
    /**
     * Search filter copied into every fragment's orderCode in getItem; null means no order-code
     * filter is sent.
     */
    private var keyword: String? = null
    /**
     * Tab to show first, read from the launching intent; 0 selects the first tab.
     */
    private var index = 0
    /**
     * Slot per tab, indexed by pager position 0..4 and filled as getItem builds each page.
     */
    private val fragments = arrayOfNulls<OrderFragment>(5)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_list2)

        // A null intent or a missing extra both leave index at 0.
        index = intent?.getIntExtra("ASDFASDFASF", 0) ?: 0
        initView()

    }

    override fun onSaveInstanceState(outState: Bundle) {
        // super is not called, so no state is saved and the pages come anew from getItem, values set
    }

    private fun initView() {
        // FragmentPagerAdapter calls getItem only for positions that have no fragment in the
        // manager yet, so each call makes and stores a new OrderFragment.
        findViewById<ViewPager>(R.id.viewPager).adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            val titles = arrayListOf("全部", "待付款", "待发货", "待收货", "已完成")
            // Position maps to the status sent to the server: 0→"0", 1→"20", 2→"30", 3→"40",
            // 4→"100". The row binder labels status "20" 待支付, "30" 待发货, "40" 待收货 and "100" 已完成,
            // matching the titles at positions 1 to 4.
            override fun getItem(position: Int): Fragment {
                fragments[position] = OrderFragment()
                if (position == 0)
                    fragments[position]!!.status = "0"
                else if (position == 1)
                    fragments[position]!!.status = "20"
                else if (position == 2)
                    fragments[position]!!.status = "30"
                else if (position == 3)
                    fragments[position]!!.status = "40"
                else if (position == 4)
                    fragments[position]!!.status = "100"
                // status and orderCode are plain fields, not fragment arguments, so they hold only
                // for fragments made here before attach.
                fragments[position]!!.orderCode = keyword
                return fragments[position]!!
            }

            override fun getCount(): Int {
                // The five titles set the page count, so titles and the status mapping above must
                // stay the same length.
                return titles.size
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return titles[position]
            }

        }
        findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(findViewById<ViewPager>(R.id.viewPager))
        // ViewPager clamps the item into 0..count-1, so an index outside 0..4 opens the nearest
        // end tab.
        findViewById<ViewPager>(R.id.viewPager).currentItem = index
    }

    /**
     * One page of the order list, filtered by status and orderCode, with per-row actions that
     * depend on the order's status and payment type.
     */
    class OrderFragment : BaseFragment() {
        private lateinit var loadData: LoadData<OrderListEntity>
        /**
         * Loader for the "confirm received" call; it is null until initRequest runs, and only the
         * tv_received dialog uses it.
         */
        private var takeData: LoadData<Void>? = null
        var status: String? = null
        var orderCode: String? = null

        override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View? {
            return inflater.inflate(R.layout.fragment_list_refresh, container, false)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            // initView must run first: initRequest hands adapter, a lateinit, to the list listener
            // and would throw if it were still unset.
            initView()
            initRequest()
            // This runs after initRequest because onOrderChanged reads loadData, which is
            // lateinit. EventBus throws if an object registers twice, so this call is paired with
            // the unregister in onDestroyView.
            EventBus.getDefault().register(this)
        }

        private fun initRequest() {
            // The confirm-received response goes to AppOrderListTakeListener with this fragment.
            takeData = LoadData<Void>(Api.AppOrderTake, this@OrderFragment)
            takeData!!._setOnLoadingListener(AppOrderListTakeListener(this@OrderFragment))

            loadData = LoadData<OrderListEntity>(Api.AppOrderList, this)

            loadData._setOnLoadingListener(
                SimpleListRequestListener(
                    requireView().findViewById(R.id.smartRefreshLayout),
                    loadData,
                    adapter
                )
            )
            // These params are stored on the loader; the refresh layout's auto refresh with zero
            // delay then starts the first load.
            loadData._setRequestParams("status" to status, "orderCode" to orderCode)
            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).autoRefresh(0)
        }

        @Subscribe
        fun onOrderChanged(info: String) {
            if (info == Constant.NOTIFY_CHANGE_ORDER_KEYWORD) {
                // The reload reuses this page's current status and orderCode, so any change to the
                // filters must be made to these fields first.
                loadData._refreshData("status" to status, "orderCode" to orderCode)
            }
        }

        private lateinit var adapter: _BaseRecyclerAdapter<OrderListEntity.Item>
        private fun initView() {
            // Binds one order card: payment icons, status label and buttons, price, an optional
            // discount list, and a nested goods list.
            adapter = object : _BaseRecyclerAdapter<OrderListEntity.Item>(
                R.layout.item_list_order2
            ) {
                override fun bindViewHolder(
                    holder: _ViewHolder,
                    position: Int,
                    s: OrderListEntity.Item
                ) {
                    // For orderType "2": payment type "1" or "2" shows iv_type2 and hides iv_type;
                    // any other type shows iv_type. For every other orderType both icons stay
                    // hidden.
                    if (s.orderType == "2") {
                        if (s.paymentType == "1" || s.paymentType == "2") {
                            holder.getView<View>(R.id.iv_type).visibility = View.GONE
                            holder.getView<View>(R.id.iv_type2).visibility = View.VISIBLE
                            // The payment-way label shows only for payment type "1" or "2" with a
                            // non-empty name; a null or empty name hides it.
                            if (s.paymentTypeName.isNullOrEmpty()) {
                                holder.getView<TextView>(R.id.tv_payWays).visibility = View.GONE
                            } else {
                                holder.getView<TextView>(R.id.tv_payWays).visibility = View.VISIBLE
                                holder.getView<TextView>(R.id.tv_payWays).text = s.paymentTypeName
                            }
                        } else {
                            holder.getView<TextView>(R.id.tv_payWays).visibility = View.GONE
                            holder.getView<View>(R.id.iv_type).visibility = View.VISIBLE
                            holder.getView<View>(R.id.iv_type2).visibility = View.GONE
                        }
                    } else {
                        if (s.paymentType == "1" || s.paymentType == "2") {
                            if (s.paymentTypeName.isNullOrEmpty()) {
                                holder.getView<TextView>(R.id.tv_payWays).visibility = View.GONE
                            } else {
                                holder.getView<TextView>(R.id.tv_payWays).visibility = View.VISIBLE
                                holder.getView<TextView>(R.id.tv_payWays).text = s.paymentTypeName
                            }
                        } else {
                            holder.getView<TextView>(R.id.tv_payWays).visibility = View.GONE
                        }
                        holder.getView<View>(R.id.iv_type).visibility = View.GONE
                        holder.getView<View>(R.id.iv_type2).visibility = View.GONE
                    }

                    // Rows are recycled, so the reject label and every action button are hidden
                    // first. Each status case then turns on only its own buttons; otherwise a
                    // reused row would keep buttons from the order it showed before.
                    holder.getView<TextView>(R.id.tv_reject).visibility = View.GONE
                    holder.getView<TextView>(R.id.tv_position).text = "订单编号：${s.orderCode}"
                    holder.getView<View>(R.id.tv_cancel).visibility = View.GONE
                    holder.getView<View>(R.id.tv_paid).visibility = View.GONE
                    holder.getView<View>(R.id.tv_received).visibility = View.GONE
                    holder.getView<View>(R.id.tv_apply).visibility = View.GONE
                    holder.getView<View>(R.id.tv_logistics).visibility = View.GONE
                    holder.getView<View>(R.id.tv_contact).visibility = View.GONE
                    holder.getView<View>(R.id.tv_edit).visibility = View.GONE

                    // A status not listed here leaves every action button hidden.
                    when (s.status) {
                        "10" -> {
                            holder.getView<TextView>(R.id.tv_status).text = "已关闭"
                        }
                        "20" -> {
                            holder.getView<TextView>(R.id.tv_status).text = "待支付"
                            holder.getView<View>(R.id.tv_cancel).visibility = View.VISIBLE
                            holder.getView<View>(R.id.tv_paid).visibility = View.VISIBLE
                        }
                        "21" -> {
                            holder.getView<TextView>(R.id.tv_status).text = "待上传"
                            holder.getView<View>(R.id.tv_cancel).visibility = View.VISIBLE
                            // Only payment type "1" gets the contact button. The reject label also
                            // needs a non-empty offlineRejectionReason, so a first upload shows no
                            // reject notice.
                            if (s.paymentType == "1") {
                                holder.getView<View>(R.id.tv_contact).visibility = View.VISIBLE
                                if (!s.offlineRejectionReason.isNullOrEmpty())
                                    holder.getView<TextView>(R.id.tv_reject).visibility = View.VISIBLE
                            }
                        }
                        "22" -> {
                            holder.getView<TextView>(R.id.tv_status).text = "待确认"
                            // Status "22": cancel is offered unless the payment type is "2", and
                            // edit only for payment type "1". For example, type "1" shows both,
                            // type "2" shows neither.
                            if (s.paymentType != "2")
                                holder.getView<View>(R.id.tv_cancel).visibility = View.VISIBLE
                            if (s.paymentType == "1" )
                                holder.getView<TextView>(R.id.tv_edit).visibility = View.VISIBLE
                        }
                        "30" -> {
                            holder.getView<TextView>(R.id.tv_status).text = "待发货"
                        }
                        "40" -> {
                            holder.getView<TextView>(R.id.tv_status).text = "待收货"
                            holder.getView<View>(R.id.tv_logistics).visibility = View.VISIBLE
                            holder.getView<View>(R.id.tv_received).visibility = View.VISIBLE
                        }
                        "100" -> {
                            holder.getView<TextView>(R.id.tv_status).text = "已完成"
                            holder.getView<View>(R.id.tv_logistics).visibility = View.VISIBLE
                        }
                    }
                    holder.getView<TextView>(R.id.tv_time).text = s.createTime
                    holder.getView<TextView>(R.id.tv_price).text =
                        formatRMBPrice(s.paymentMoney, 12, 12)

                    // A null or empty discount list hides the whole discount block; otherwise a
                    // new nested adapter is set on each bind.
                    if (!s.discountList.isNullOrEmpty()) {
                        holder.getView<View>(R.id.discountLayout).visibility = View.VISIBLE
                        holder.getView<RecyclerView>(R.id.recyclerView2).adapter =
                            object : _BaseRecyclerAdapter<OrderListEntity.Discount>(
                                R.layout.item_list_order_discount,
                                s.discountList
                            ) {
                                // Here s is the discount, shadowing the outer order item inside
                                // this adapter.
                                override fun bindViewHolder(
                                    holder: _ViewHolder,
                                    position: Int,
                                    s: OrderListEntity.Discount
                                ) {
                                    holder.getView<TextView>(R.id.tv_name).text = s.actDesc
                                    holder.getView<TextView>(R.id.tv_money).text =
                                        "-¥${s.discountMoney}"
                                }
                            }
                    } else
                        holder.getView<View>(R.id.discountLayout).visibility = View.GONE

                    holder.getView<RecyclerView>(R.id.recyclerView).adapter =
                        object : _BaseRecyclerAdapter<OrderListEntity.Goods>(
                            R.layout.item_list_order_goods3,
                            s.detailList
                        ) {
                            override fun bindViewHolder(
                                holder: _ViewHolder,
                                position: Int,
                                goods: OrderListEntity.Goods
                            ) {
                                // Only the first comma-separated image is shown: "a.jpg,b.jpg"
                                // loads "a.jpg". A null goodsImages gives a null model, so Glide
                                // shows the gray fallback.
                                Glide.with(holder.getView<ImageView>(R.id.iv_image))
                                    .load(goods.goodsImages?.split(",")?.firstOrNull()
                                        ?.refererUrl())
                                    .apply(
                                        RequestOptions.bitmapTransform(
                                            MultiTransformation(
                                                CenterCrop(),
                                                RoundedCorners(8.dp)
                                            )
                                        ).error(R.color.bg_gray).placeholder(R.color.bg_gray)
                                            .fallback(R.color.bg_gray)
                                    ).into(holder.getView<ImageView>(R.id.iv_image))
                                holder.getView<TextView>(R.id.tv_name).text = goods.goodsName
                                holder.getView<TextView>(R.id.tv_market).text = "¥" + goods.price
                                // Joins attributes, pack size and shelf life, e.g. attrNames
                                // "500g" and quantity 6 give "500g；6件装；效期 …".
                                holder.getView<TextView>(R.id.tv_attr).text =
                                    goods.attrNames + "；" + goods.quantity + "件装；效期 ${goods.termOfValidity}"
                                holder.getView<TextView>(R.id.tv_count).text = "×" + goods.buyCount
                                // Inside the goods adapter s still refers to the enclosing order,
                                // so tapping a goods line opens that order's detail, the same as
                                // tapping the card.
                                holder.rootView.setOnClickListener {
                                    Intents.internalStartActivityForResult(
                                        this@OrderFragment,
                                        AppOrderDetailActivity::class.java,
                                        33,
                                        "JASJFSALFJSA" to s.orderCode
                                    )
                                }
                            }
                        }

                    holder.rootView.setOnClickListener {
                        // Every launch from a row uses request code 33 and passes the order code
                        // under the same key; onActivityResult ignores the code and checks only
                        // resultCode.
                        Intents.internalStartActivityForResult(
                            this@OrderFragment,
                            AppOrderDetailActivity::class.java,
                            33,
                            "JASJFSALFJSA" to s.orderCode
                        )
                    }

                    holder.getView<View>(R.id.tv_cancel).setOnClickListener {
                        Intents.internalStartActivityForResult(
                            this@OrderFragment,
                            OrderCancelActivity::class.java,
                            33,
                            "JASJFSALFJSA" to s.orderCode
                        )
                    }
                    holder.getView<View>(R.id.tv_paid).setOnClickListener {
                        Intents.internalStartActivityForResult(
                            this@OrderFragment,
                            OrderPayActivity::class.java,
                            33,
                            "JASJFSALFJSA" to s.orderCode
                        )
                    }
                    // Asks for confirmation first; only on confirm does takeData send the order
                    // code, and AppOrderListTakeListener handles the response.
                    holder.getView<View>(R.id.tv_received).setOnClickListener {
                        DialogUtils.showAlertDialog2(
                            this@OrderFragment.requireActivity(),
                            "确定收到商品？"
                        ) {
                            takeData!!._refreshData("orderCode" to s.orderCode)
                        }
                    }
                    holder.getView<View>(R.id.tv_apply).setOnClickListener {
                        Intents.internalStartActivityForResult(
                            this@OrderFragment,
                            AppAfterRequestActivity::class.java,
                            33,
                            "JASJFSALFJSA" to s.orderCode
                        )
                    }
                    // Edit and contact both open the offline-upload screen, prefilled with this
                    // order's payer, remark and proof.
                    holder.getView<View>(R.id.tv_edit).setOnClickListener {
                        val submitEntity = OfflineSubmitEntity(s.payer, s.payRemark, s.proof)
                        Intents.internalStartActivityForResult(
                            this@OrderFragment,
                            OrderOfflineUploadActivity::class.java,
                            33,
                            "JASJFSALFJSA" to s.orderCode,
                            "SFSAFAFS" to submitEntity
                        )
                    }
                    holder.getView<View>(R.id.tv_contact).setOnClickListener {
                        val submitEntity = OfflineSubmitEntity(s.payer, s.payRemark, s.proof)
                        Intents.internalStartActivityForResult(
                            this@OrderFragment,
                            OrderOfflineUploadActivity::class.java,
                            33,
                            "JASJFSALFJSA" to s.orderCode,
                            "SFSAFAFS" to submitEntity
                        )
                    }
                    holder.getView<View>(R.id.tv_logistics).setOnClickListener {
                        Intents.internalStartActivityForResult(
                            this@OrderFragment,
                            AppOrderLogisticsActivity::class.java,
                            33,
                            "JASJFSALFJSA" to s.orderCode
                        )
                    }
                }

                override fun getEmptyLayoutResource(): Int {
                    // Layout shown when the list has no items.
                    return R.layout.layout_empty_80
                }

            }
            // The outer adapter goes on R.id.recyclerView in the fragment view; the goods list
            // inside each card uses the same id in the item layout.
            requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        }

        override fun onDestroyView() {
            super.onDestroyView()
            // Unregistering here matches the register in onViewCreated, so a page whose view is
            // destroyed and recreated by the pager can register again.
            EventBus.getDefault().unregister(this)
        }


        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            super.onActivityResult(requestCode, resultCode, data)
            // A result from any launched screen with RESULT_OK reloads this page with its current
            // filters; a cancelled result changes nothing.
            if (resultCode == Activity.RESULT_OK)
                loadData._refreshData("status" to status, "orderCode" to orderCode)
        }
    }
}
