/*
 * Manages earnings and withdrawals. The header shows four amounts from one summary request. A
 * ViewPager holds an order-detail fragment and a withdrawal-history fragment, and one tab-strip
 * adapter swaps its labels and status codes with the current page. tabItemStatus1 and
 * tabItemStatus2 keep the chosen status for each page and are passed to the fragments'
 * refreshData. The withdraw button sends a submit request; on success it sets RESULT_OK, reloads
 * the summary and refreshes history if that page is not showing. An app-bar offset listener fades
 * in the title bar and swaps the tab background as the header collapses.
 */
package com.syrazo.nestle.ui.old

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.google.android.material.appbar.AppBarLayout
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.old.OldEarningsInfoEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.widget.TTFTextView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.widget.view._TextView

class OldMoneyManagerActivity : BaseActivity() {

    /**
     * One adapter serves both pages; onPageSelected swaps its list between tab1 and tab2.
     */
    private lateinit var tabAdapter: _BaseRecyclerAdapter<String>
    private lateinit var withdrawData: LoadData<Void>  //提现请求
    lateinit var loadData: LoadData<OldEarningsInfoEntity>

    /**
     * Both fragments are created once with the activity and returned from getItem, so the
     * refreshData calls below reach the instances the pager shows.
     */
    val orderFragment = OldMoneyMangerEarningsFragment()
    val historyFragment = OldMoneyMangerHistoryFragment()

    private val tab1 = mutableListOf<String>("待入账", "已入账", "已提现")
    private val tab2 = mutableListOf<String>("提现成功", "提现审核中", "打款中", "提现失败")

    /**
     * Status codes are the strings bound to tab rows. For page 0, position n maps to "n". For page
     * 1, position n maps to "n+1": tapping position 2 ("打款中") sets tabItemStatus2 to "3". The
     * defaults select the first tab of each page.
     */
    var tabItemStatus1: String? = "0"
    var tabItemStatus2: String? = "1"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initFullScreen()
        setContentView(R.layout.activity_old_manager_money)
        initView()
        initRequest()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // super is not called, so no state is saved and the pages come anew from getItem, values set
    }

    private fun initRequest() {
        withdrawData = LoadData(Api.OldWithdrawSubmit, this)
        withdrawData._setOnLoadingListener(assist(this, {
            setResult(Activity.RESULT_OK) //申请提现成功，设置下返回值，然后刷新提现记录数据
            loadData._refreshData()
            if (findViewById<ViewPager>(R.id.viewPager).currentItem != 1) {
                //当前不在提现记录界面时，刷新提现记录
                historyFragment.refreshData(tabItemStatus2)
            }
        }, showData = false))
        loadData = LoadData(Api.OldMoneyManager, this)
        loadData._setOnLoadingListener(assist(this, {
            initData(it)
        }, refreshIndicator = true))
        // First summary load; it is repeated on pull-to-refresh, on withdraw success and on a
        // successful result for request 55.
        loadData._refreshData()
    }

    /**
     * With null data the four amount views keep their previous text.
     */
    fun initData(data: OldEarningsInfoEntity?) {
        data?.let {
            findViewById<TTFTextView>(R.id.tv_amount).text = it.canWithdrawAmount
            findViewById<TTFTextView>(R.id.tv_un).text = it.unRecordAmount
            findViewById<TTFTextView>(R.id.tv_ing).text = it.withdrawIngAmount
            findViewById<TTFTextView>(R.id.tv_ed).text = it.withdrawAmount
        }
    }

    private fun initView() {
        findViewById<_TextView>(R.id.tv_withdraw).setOnClickListener(this)
        findViewById<_TextView>(R.id.tv_order).setOnClickListener(this)
        findViewById<_TextView>(R.id.tv_history).setOnClickListener(this)

        findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Position 0 is order details. Besides flipping the two header tabs, the list swap
            // makes the tab rows rebind, and bindViewHolder reads currentItem to pick the matching
            // status mapping.
            override fun onPageSelected(position: Int) {
                if (position == 0) {
                    findViewById<_TextView>(R.id.tv_order).setSelected(true)
                    findViewById<_TextView>(R.id.tv_history).setSelected(false)
                    tabAdapter._setItemToUpdate(tab1)
                } else {
                    findViewById<_TextView>(R.id.tv_order).setSelected(false)
                    findViewById<_TextView>(R.id.tv_history).setSelected(true)
                    tabAdapter._setItemToUpdate(tab2)
                }
            }
        })

        findViewById<_TextView>(R.id.tv_order).setSelected(true) //默认选中订单明细

        findViewById<ViewPager>(R.id.viewPager).adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            private val titles = mutableListOf<String>("订单明细", "提现记录")
            override fun getCount(): Int {
                return titles.size
            }

            override fun getPageTitle(position: Int): CharSequence {
                return titles[position]
            }

            // The history fragment receives the current tabItemStatus2 before it is returned, so
            // whenever the pager asks for it, it starts with the chosen status.
            override fun getItem(position: Int): Fragment {
                val fragment: Fragment
                if (position == 0) { //订单明细
                    fragment = orderFragment
                } else {
                    fragment = historyFragment
                    historyFragment.setStatus(tabItemStatus2)
                }
                return fragment
            }
        }

        // Pull-to-refresh reloads only the summary amounts, not the fragment lists.
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnRefreshListener {
            loadData._refreshData()
        }

        // girdViewHeight is how far the bar scrolls before only the tab layout remains. With a
        // 600px bar and a 100px tab it is 500: an offset of -250 gives title alpha 0.5, and -500
        // or beyond gives alpha 1 and the rounded background.
        findViewById<AppBarLayout>(R.id.appBarLayout).addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            val girdViewHeight = appBarLayout.height - findViewById<FrameLayout>(R.id.layout_tab).height
            Math.abs(verticalOffset).apply {
                when {
                    girdViewHeight <= this -> {
                        if (findViewById<FrameLayout>(R.id.layout_title).alpha != 1f) findViewById<FrameLayout>(R.id.layout_title).alpha = 1f
                        // The tag acts as a flag so the background is swapped once per crossing
                        // rather than on every offset callback.
                        if (findViewById<FrameLayout>(R.id.layout_tab).tag == null) {
                            findViewById<FrameLayout>(R.id.layout_tab).tag = "a"
                            findViewById<FrameLayout>(R.id.layout_tab).setBackgroundResource(R.drawable.round_bottom_white_10_bg)
                        }
                    }
                    else -> {
                        // This branch runs only when girdViewHeight > |offset| >= 0, so the
                        // divisor is positive.
                        findViewById<FrameLayout>(R.id.layout_title).alpha = (this * 1f) / girdViewHeight
                        if (findViewById<FrameLayout>(R.id.layout_tab).tag != null) {
                            findViewById<FrameLayout>(R.id.layout_tab).tag = null
                            findViewById<FrameLayout>(R.id.layout_tab).setBackgroundResource(R.drawable.ic_money_top_shaw)
                        }
                    }
                }
            }
        })

        val list = mutableListOf<String>()
        tabAdapter = object : _BaseRecyclerAdapter<String>(R.layout.item_list_money_tab, list) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: String) {
                holder.getView<TextView>(R.id.tv_title).text = item
                // Rows take their status mapping from the current page at bind time, so the same
                // adapter gives different codes on each page.
                if (findViewById<ViewPager>(R.id.viewPager).currentItem == 0) {
                    val status = when (position) {
                        0 -> "0"
                        1 -> "1"
                        2 -> "2"
                        else -> null
                    }
                    holder.getView<TextView>(R.id.tv_title).isSelected = status == tabItemStatus1
                    holder.rootView.setOnClickListener {
                        tabItemStatus1 = status
                        // Rebinding all rows moves the selected state to the tapped row alone
                        // before the fragment reloads with the new status.
                        notifyDataSetChanged()
                        orderFragment.refreshData(tabItemStatus1)
                    }
                } else {
                    val status = when (position) {
                        0 -> "1"
                        1 -> "2"
                        2 -> "3"
                        3 -> "4"
                        else -> null
                    }
                    holder.getView<TextView>(R.id.tv_title).isSelected = tabItemStatus2 == status
                    holder.rootView.setOnClickListener {
                        tabItemStatus2 = status
                        notifyDataSetChanged()
                        historyFragment.refreshData(tabItemStatus2)
                    }
                }
            }
        }
        tabAdapter._setItemToUpdate(tab1) //重置成第一个Tag栏
        findViewById<RecyclerView>(R.id.recyclerViewTab).adapter = tabAdapter

        findViewById<_TextView>(R.id.tv_withdraw).visibility = View.VISIBLE
    }

    /**
     * A header tab click returns early if that tab is already selected; otherwise it changes the
     * pager page, and onPageSelected then sets both tabs' selection and the tab strip.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_order -> {
                if (findViewById<_TextView>(R.id.tv_order).isSelected) return
                findViewById<_TextView>(R.id.tv_order).isSelected = true
                findViewById<_TextView>(R.id.tv_order).isSelected = false
                findViewById<ViewPager>(R.id.viewPager).currentItem = 0
            }
            R.id.tv_history -> {
                if (findViewById<_TextView>(R.id.tv_history).isSelected) return
                findViewById<_TextView>(R.id.tv_order).isSelected = false
                findViewById<_TextView>(R.id.tv_order).isSelected = true
                findViewById<ViewPager>(R.id.viewPager).currentItem = 1
            }
            R.id.tv_withdraw -> {
                // Every click sends a new submit request; its success is handled by the listener
                // set in initRequest.
                withdrawData._refreshData()
            }
            else -> {
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A successful result for request code 55 repeats the same steps as the withdraw success
        // handler.
        if (resultCode == Activity.RESULT_OK && requestCode == 55) {
            setResult(Activity.RESULT_OK) //申请提现成功，设置下返回值，然后刷新提现记录数据
            loadData._refreshData()
            if (findViewById<ViewPager>(R.id.viewPager).currentItem != 1) {
                //当前不在提现记录界面时，刷新提现记录
                historyFragment.refreshData(tabItemStatus2)
            }
        }
    }
}
