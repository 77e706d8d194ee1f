/*
 * Builds a visitor-mode profile screen with placeholder name and account text, a set of header
 * entries, and two grids filled from hard-coded ItemClass lists. Header clicks, every item in the
 * first grid, and second-grid items that have a class all open the visitor login dialog through
 * DialogUtils, so none of the listed activities is launched here. All views are found through
 * requireView, which works because initView is only called from onViewCreated, after onCreateView
 * has returned the inflated layout.
 */
package com.syrazo.nestle.ui.main.temp

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseFragment
import com.syrazo.nestle.entity.ItemClass
import com.syrazo.nestle.tools.DialogUtils
import com.syrazo.nestle.ui.order.AddressActivity
import com.syrazo.nestle.ui.order.AfterOrderListActivity
import com.syrazo.nestle.ui.order.CouponActivity
import com.syrazo.nestle.ui.order.OrderListActivity
import com.syrazo.nestle.ui.store.ClientManagerActivity
import com.syrazo.nestle.ui.store.InvoiceInfoActivity
import com.syrazo.nestle.ui.store.MoneyManagerActivity
import com.syrazo.nestle.ui.store.SalesDetailActivity
import com.syrazo.nestle.ui.store.StaffManagerActivity
import com.syrazo.nestle.ui.user.BankAccountActivity
import com.syrazo.nestle.ui.user.HelpActivity
import com.syrazo.nestle.ui.user.ProtocolActivity
import com.syrazo.nestle.ui.user.SettingActivity
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder

class TempMineFragment : BaseFragment() {
    private var adapter: _BaseRecyclerAdapter<String>? = null
    /**
     * attachToRoot is false because the fragment framework adds the returned view to the container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_main_mine, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    private fun initView() {
        requireView().findViewById<TextView>(R.id.tv_name).text = "游客状态，请先登录"
        requireView().findViewById<TextView>(R.id.tv_loginName).text = "账号：--"
        // Each of these header views shares the fragment's onClick, which ignores which view was
        // clicked and always asks the visitor to log in.
        requireView().findViewById<View>(R.id.tv_unGet).setOnClickListener(this)
        requireView().findViewById<View>(R.id.tv_unPay).setOnClickListener(this)
        requireView().findViewById<View>(R.id.tv_unSend).setOnClickListener(this)
        requireView().findViewById<View>(R.id.tv_complete).setOnClickListener(this)
        requireView().findViewById<View>(R.id.tv_more).setOnClickListener(this)
        requireView().findViewById<View>(R.id.tv_more2).setOnClickListener(this)
        requireView().findViewById<View>(R.id.tv_after).setOnClickListener(this)
        requireView().findViewById<View>(R.id.tv_service).setOnClickListener(this)
        requireView().findViewById<View>(R.id.layout_store).setOnClickListener(this)

        // The id, label, icon and activity class are fixed here in display order. Only the label
        // and icon are used when binding.
        val list = mutableListOf<ItemClass>()
        list.add(ItemClass(1, "分佣订单", R.drawable.ic_mine_1_1, OrderListActivity::class.java))
        list.add(ItemClass(2, "分佣退单", R.drawable.ic_mine_1_2, AfterOrderListActivity::class.java))
        list.add(ItemClass(3, "收益详情", R.drawable.ic_mine_1_3, MoneyManagerActivity::class.java))
        list.add(ItemClass(4, "销售详情", R.drawable.ic_mine_1_4, SalesDetailActivity::class.java))
        list.add(ItemClass(5, "员工管理", R.drawable.ic_mine_1_5, StaffManagerActivity::class.java))
        list.add(ItemClass(6, "会员管理", R.drawable.ic_mine_1_6, ClientManagerActivity::class.java))
        // Both grids use the same item layout, R.layout.item_grid_txt_image.
        requireView().findViewById<RecyclerView>(R.id.recyclerView1).adapter = object : _BaseRecyclerAdapter<ItemClass>(R.layout.item_grid_txt_image, list) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: ItemClass) {
                holder.getView<ImageView>(R.id.iv_img).setImageResource(s.res)
                holder.getView<TextView>(R.id.tv_name).text = s.name
                // A listener is set again on every bind, so a recycled holder always carries the
                // listener for the item it now shows.
                holder.rootView.setOnClickListener { DialogUtils.showVisitorLogin(requireActivity()) }
            }
        }

        // These entries feed the second grid. Its click handling differs from the first grid only
        // in the null-class check.
        val list2 = mutableListOf<ItemClass>()
        list2.add(ItemClass(1, "优惠券", R.drawable.ic_mine_2_1, CouponActivity::class.java))
        list2.add(ItemClass(2, "提现账户", R.drawable.ic_mine_2_2, BankAccountActivity::class.java))
        list2.add(ItemClass(3, "收货地址", R.drawable.ic_mine_2_3, AddressActivity::class.java))
        list2.add(ItemClass(4, "开票信息", R.drawable.ic_mine_2_4, InvoiceInfoActivity::class.java))
        list2.add(ItemClass(5, "平台协议", R.drawable.ic_mine_2_5, ProtocolActivity::class.java))
        list2.add(ItemClass(6, "帮助中心", R.drawable.ic_mine_2_6, HelpActivity::class.java))
        list2.add(ItemClass(7, "个人设置", R.drawable.ic_mine_2_7, SettingActivity::class.java))
        requireView().findViewById<RecyclerView>(R.id.recyclerView2).adapter = object : _BaseRecyclerAdapter<ItemClass>(R.layout.item_grid_txt_image, list2) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: ItemClass) {
                holder.getView<ImageView>(R.id.iv_img).setImageResource(s.res)
                holder.getView<TextView>(R.id.tv_name).text = s.name
                holder.rootView.setOnClickListener {
                    // An item with a null class shows a toast and not the login prompt. The first
                    // grid has no such branch.
                    if (s.clazz == null) {
                        showCustomToast("功能开发中")
                    } else {
                        DialogUtils.showVisitorLogin(requireActivity())
                    }
                }
            }
        }
    }

    /**
     * The clicked view is not checked, so every header view behaves the same way.
     */
    override fun onClick(v: View) {
        DialogUtils.showVisitorLogin(requireActivity())
    }
}
