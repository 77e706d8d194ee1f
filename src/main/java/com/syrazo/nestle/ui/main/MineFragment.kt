/*
 * Shows the account page for a store user: a header with logo, shop name and masked login name,
 * four order-status badges, a row of live covers, and two grids of entries that open other
 * screens. onViewCreated runs initView to wire clicks and lists, then initRequest to build two
 * loaders. The order-count loader is fetched at once and again whenever a screen started with
 * request code 44 returns. The store-info loader is fetched each time the fragment is shown, and
 * its result goes into UserInfoManager.store, which changeInfo reads when it repaints the header.
 * changeInfo is called directly once and then on EventBus posts, for as long as the view exists.
 */
package com.syrazo.nestle.ui.main

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.syrazo.nestle.Constant
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseFragment
import com.syrazo.nestle.entity.ItemClass
import com.syrazo.nestle.entity.OrderStatusCountEntity
import com.syrazo.nestle.entity.StoreInfoEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleRequestListener
import com.syrazo.nestle.tools.refererUrl
import com.syrazo.nestle.ui.order.AddressActivity
import com.syrazo.nestle.ui.order.AfterOrderListActivity
import com.syrazo.nestle.ui.order.AppAfterOrderListActivity
import com.syrazo.nestle.ui.order.AppOrderListActivity
import com.syrazo.nestle.ui.order.CouponActivity
import com.syrazo.nestle.ui.order.OrderListActivity
import com.syrazo.nestle.ui.store.ClientManagerActivity
import com.syrazo.nestle.ui.store.InvoiceInfoActivity
import com.syrazo.nestle.ui.store.LiveActivity
import com.syrazo.nestle.ui.store.LiveDetailActivity
import com.syrazo.nestle.ui.store.MoneyManagerActivity
import com.syrazo.nestle.ui.store.SalesDetailActivity
import com.syrazo.nestle.ui.store.StaffManagerActivity
import com.syrazo.nestle.ui.store.StoreManagerActivity
import com.syrazo.nestle.ui.user.BankAccountActivity
import com.syrazo.nestle.ui.user.HelpActivity
import com.syrazo.nestle.ui.user.KefuActivity
import com.syrazo.nestle.ui.user.ProtocolActivity
import com.syrazo.nestle.ui.user.SettingActivity
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Strings
import com.zhusx.core.utils._Views
import com.zhusx.core.widget.view._TextView
import com.zhusx.kotlin.Intents
import com.zhusx.kotlin.glide.CircleCropBorder
import com.zhusx.kotlin.nullOrEmptyHint

import java.net.URLEncoder

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class MineFragment : BaseFragment() {

    /**
     * Feeds the live-cover RecyclerView; it is assigned only in initView.
     */
    private lateinit var adapter: _BaseRecyclerAdapter<String>
    /**
     * Order-status counts loader; onActivityResult also refreshes it, so initRequest must have run
     * before any result comes back.
     */
    private lateinit var loadData: LoadData<List<OrderStatusCountEntity>>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_main_mine, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView must come first: it paints the header and binds the lists, and initRequest then
        // starts the count request against views that already have listeners.
        initView()
        initRequest()
        // Registration happens after the first header paint, so that paint comes from the direct
        // changeInfo call in initView, not from an event.
        EventBus.getDefault().register(this)
    }

    /**
     * Assigned in initRequest and refreshed in onShowFragment, so onShowFragment relies on
     * initRequest having already run.
     */
    private lateinit var userData: LoadData<StoreInfoEntity>
    private fun initRequest() {
        loadData = LoadData(Api.OrderStatusCount, this)
        loadData._setOnLoadingListener(object : SimpleRequestListener<List<OrderStatusCountEntity>>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<List<OrderStatusCountEntity>>) {
                // All four badges are hidden before the result is read, so a status missing from
                // the new result does not keep an old count; if data is null the loop returns with
                // every badge hidden.
                requireView().findViewById<TextView>(R.id.tv_unPayCount).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tv_unSendCount).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tv_unGetCount).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tv_completeCount).visibility = View.GONE
                for (entity in result.data ?: return) {
                    // A null status becomes an empty string, and that, like any status other than
                    // the four listed, matches no branch and is skipped.
                    when (entity.status ?: "") {
                        "20" -> {
                            requireView().findViewById<TextView>(R.id.tv_unPayCount).visibility = View.VISIBLE
                            // Counts above 99 are capped, so 150 shows "99+" and 99 shows "99"; a
                            // count of 0 still makes the badge visible with "0".
                            requireView().findViewById<TextView>(R.id.tv_unPayCount).text = if (entity.orderCount > 99) "99+" else entity.orderCount.toString()
                        }
                        "30" -> {
                            requireView().findViewById<TextView>(R.id.tv_unSendCount).visibility = View.VISIBLE
                            requireView().findViewById<TextView>(R.id.tv_unSendCount).text = if (entity.orderCount > 99) "99+" else entity.orderCount.toString()
                        }
                        "40" -> {
                            requireView().findViewById<TextView>(R.id.tv_unGetCount).visibility = View.VISIBLE
                            requireView().findViewById<TextView>(R.id.tv_unGetCount).text = if (entity.orderCount > 99) "99+" else entity.orderCount.toString()
                        }
                        "100" -> {
                            requireView().findViewById<TextView>(R.id.tv_completeCount).visibility = View.GONE
                            requireView().findViewById<TextView>(R.id.tv_completeCount).text = if (entity.orderCount > 99) "99+" else entity.orderCount.toString()
                        }
                    }
                }
            }
        })
        loadData._refreshData()

        userData = LoadData(Api.StoreInfo, this)
        userData._setOnLoadingListener(object : SimpleRequestListener<StoreInfoEntity>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<StoreInfoEntity>) {
                // A null result.data clears the shared store; the header is not repainted here and
                // only picks this up on the next changeInfo call.
                UserInfoManager.store = result.data
            }
        })
    }

    override fun onShowFragment(isFirst: Boolean) {
        // Store info is re-fetched on every show, the first one included, since isFirst is not
        // checked.
        userData._refreshData()
    }

    private fun initView() {
        // The fragment itself is the listener for all nine views; onClick picks the action by view
        // id.
        requireView().findViewById<TextView>(R.id.tv_unGet).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_unPay).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_unSend).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_complete).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_more).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_more2).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_after).setOnClickListener(this)
        requireView().findViewById<_TextView>(R.id.tv_service).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.layout_store).setOnClickListener(this)

        // Paints the header from whatever UserInfoManager.store holds right now, before any store
        // request made by this fragment has finished.
        changeInfo(Constant.NOTIFY_CHANGE_INFO)

        // Three empty strings give three rows; the bound views never read the item value.
        val list = arrayListOf("","","")

        adapter = object: _BaseRecyclerAdapter<String>(R.layout.item_list_live_cover, list) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: String) {
                holder.getView<ImageView>(R.id.iv_img).setImageResource(R.color.theme_bg)
                holder.getView<TextView>(R.id.tv_date).setText("05-01 09:00")
                holder.getView<TextView>(R.id.tv_state).setText("直播中")
                // Every cover row opens LiveDetailActivity with no extras, whatever its position.
                holder.rootView.setOnClickListener {
                    // 观看
                    Intents.internalStartActivity(this@MineFragment, LiveDetailActivity::class.java, arrayOf())
                }
            }
        }
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.adapter = adapter

        // A main store account gets six entries here and other accounts five, because staff
        // management is added only for the main account; the numeric ids are not read when
        // binding.
        val list1 = ArrayList<ItemClass>()
        list1.add(ItemClass(1, "分佣订单", R.drawable.ic_mine_1_1, OrderListActivity::class.java))
        list1.add(ItemClass(2, "分佣退单", R.drawable.ic_mine_1_2, AfterOrderListActivity::class.java))
        list1.add(ItemClass(3, "收益详情", R.drawable.ic_mine_1_3, MoneyManagerActivity::class.java))
        list1.add(ItemClass(4, "销售详情", R.drawable.ic_mine_1_4, SalesDetailActivity::class.java))
        if (UserInfoManager.isStoreMainAccount()) {
            list1.add(ItemClass(5, "员工管理", R.drawable.ic_mine_1_5, StaffManagerActivity::class.java))
        }
        list1.add(ItemClass(6, "会员管理", R.drawable.ic_mine_1_6, ClientManagerActivity::class.java))

        val adapter1 = object: _BaseRecyclerAdapter<ItemClass>(R.layout.item_grid_txt_image, list1) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: ItemClass) {
                holder.getView<ImageView>(R.id.iv_img).setImageResource(item.res)
                holder.getView<TextView>(R.id.tv_name).setText(item.name)
                holder.rootView.setOnClickListener {
                    // Starts the entry's class directly with a plain Intent and no extras, not for
                    // a result.
                    startActivity(Intent(requireActivity(), item.clazz ))
                }
            }
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView1).adapter = adapter1

        val list2 = ArrayList<ItemClass>()
        // A main account gets all seven entries; other accounts get four: withdrawal account,
        // protocol, help and settings.
        if (UserInfoManager.isStoreMainAccount()) {
            list2.add(ItemClass(1, "优惠券", R.drawable.ic_mine_2_1, CouponActivity::class.java))
        }
        list2.add(ItemClass(2, "提现账户", R.drawable.ic_mine_2_2, BankAccountActivity::class.java))
        if (UserInfoManager.isStoreMainAccount()) {
            list2.add(ItemClass(3, "收货地址", R.drawable.ic_mine_2_3, AddressActivity::class.java))
            list2.add(ItemClass(4, "开票信息", R.drawable.ic_mine_2_4, InvoiceInfoActivity::class.java))
        }
        list2.add(ItemClass(5, "平台协议", R.drawable.ic_mine_2_5, ProtocolActivity::class.java))
        list2.add(ItemClass(6, "帮助中心", R.drawable.ic_mine_2_6, HelpActivity::class.java))
        list2.add(ItemClass(7, "个人设置", R.drawable.ic_mine_2_7, SettingActivity::class.java))

        val adapter2 = object: _BaseRecyclerAdapter<ItemClass>(R.layout.item_grid_txt_image, list2) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: ItemClass) {
                holder.getView<ImageView>(R.id.iv_img).setImageResource(item.res)
                holder.getView<TextView>(R.id.tv_name).setText(item.name)
                holder.rootView.setOnClickListener {
                    if (item.clazz == null) {
                        showCustomToast("功能开发中")
                        return@setOnClickListener
                    }
                    startActivity(Intent(requireActivity(), item.clazz ))
                }
            }
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView2).adapter = adapter2
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.layout_store -> {
                // 门店
                Intents.internalStartActivity(this, StoreManagerActivity::class.java, arrayOf())
            }

            R.id.tv_unPay -> {
                // Each status opens AppOrderListActivity with request code 44 and a different
                // integer under the same extra key: tv_unPay 1, tv_unSend 2, tv_unGet 3,
                // tv_complete 4, and tv_more 0. Returning from any of them refreshes the badge
                // counts through onActivityResult.
                Intents.internalStartActivityForResult(this, AppOrderListActivity::class.java, 44, arrayOf("ASDFASDFASF" to 1))
            }
            R.id.tv_unSend -> {
                Intents.internalStartActivityForResult(this, AppOrderListActivity::class.java, 44, arrayOf("ASDFASDFASF" to 2))
            }
            R.id.tv_unGet -> {
                Intents.internalStartActivityForResult(this, AppOrderListActivity::class.java, 44, arrayOf("ASDFASDFASF" to 3))
            }
            R.id.tv_complete -> {
                Intents.internalStartActivityForResult(this, AppOrderListActivity::class.java, 44, arrayOf("ASDFASDFASF" to 4))
            }
            R.id.tv_service -> {
                // The role text is chosen by account type and joined with a fixed page label. The
                // one-argument URLEncoder.encode uses the platform default charset, and the
                // encoded text is passed as a string extra prefixed with "TAG=".
                val role = if (UserInfoManager.isStoreMainAccount()) "门店" else "店员"
                Intents.internalStartActivity(this, KefuActivity::class.java, arrayOf("SFSAFAFS" to "TAG=" + URLEncoder.encode(role + "-我的页面")))
            }
            R.id.tv_more -> {
                Intents.internalStartActivityForResult(this, AppOrderListActivity::class.java, 44, arrayOf("ASDFASDFASF" to 0))
            }
            R.id.tv_more2 -> {
                Intents.internalStartActivity(this, LiveActivity::class.java, arrayOf())
            }
            R.id.tv_after -> {
                Intents.internalStartActivity(this, AppAfterOrderListActivity::class.java, arrayOf())
            }
        }
    }


    /**
     * Without a thread mode, EventBus calls this on the posting thread, so the view updates below
     * need the String to be posted from the main thread. Any posted String reaches this method,
     * but only NOTIFY_CHANGE_INFO acts.
     */
    @Subscribe
    fun changeInfo(key: String)  {
        if (Constant.NOTIFY_CHANGE_INFO.equals(key)) {
            //更新头像、门店名
            UserInfoManager.store?.apply {
                (requireView().findViewById<ImageView>(R.id.iv_header))?.run {
                    // When UserInfoManager.store is null, the apply block is skipped and the
                    // header keeps its previous values. A null logo URL shows the fallback
                    // drawable, a failed load shows the error drawable, and the image is
                    // circle-cropped with a 1.5 dp border.
                    Glide.with(this)
                        .load(this@apply.shopLogo?.refererUrl())
                        .apply(
                            RequestOptions.bitmapTransform(CircleCropBorder(_Views.dip2px(1.5f), Color.parseColor("#5A3B9E")))
                                .error(R.drawable.ic_store_header)
                                .placeholder(R.drawable.ic_store_header)
                                .fallback(R.drawable.ic_store_header)
                        )
                        .into(this)
                }
                (requireView().findViewById<TextView>(R.id.tv_name))?.run {
                    this.setText(this@apply.shopName)
                }
                // A null userName leaves only the label; otherwise the name is passed through
                // _Strings.hideMiddleText with 3 and 4.
                requireView().findViewById<TextView>(R.id.tv_loginName).text = "帐号：${UserInfoManager.userName?.let { _Strings.hideMiddleText(it, 3, 4) } ?: ""}"

                // Only main accounts switch the order layout and level label to visible; nothing
                // here hides them for other accounts, so they stay as the layout defines.
                if (UserInfoManager.isStoreMainAccount()) {
                    requireView().findViewById<LinearLayout>(R.id.layout_order).visibility = View.VISIBLE
                    requireView().findViewById<_TextView>(R.id.tv_level).visibility = View.VISIBLE
                    // levelName is passed to nullOrEmptyHint together with a fallback text.
                    requireView().findViewById<_TextView>(R.id.tv_level).setText(nullOrEmptyHint(levelName, "暂无等级"))
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 44, used by the order-list launches in onClick, triggers a recount;
        // other request codes are ignored.
        if (requestCode == 44) {
            loadData._refreshData()
        }
    }
    override fun onDestroyView() {
        super.onDestroyView()
        // This pairs with the registration in onViewCreated, so a recreated view can register
        // again; EventBus throws if the same subscriber is registered twice.
        EventBus.getDefault().unregister(this)
    }
}
