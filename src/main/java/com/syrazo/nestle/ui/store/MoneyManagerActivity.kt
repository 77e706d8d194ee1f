/*
 * Shows a store's earnings summary above a two-page ViewPager, with one page for earnings records
 * and one for withdrawal records. initRequest loads the summary through LoadData into four
 * TextViews, and pull-to-refresh reloads it. A RecyclerView filter row swaps its labels between
 * tab1 and tab2 when the page changes. Tapping a label stores its status in tabItemStatus1 or
 * tabItemStatus2 and passes it to refreshData on the matching fragment. A RESULT_OK return from
 * the withdraw screen reloads the summary and sets this activity's own result to RESULT_OK.
 */
package com.syrazo.nestle.ui.store

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.android.material.appbar.AppBarLayout
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.EarningsInfoEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.network.OnHttpLoadingListener
import com.zhusx.kotlin.Intents
import kotlinx.android.synthetic.main.activity_manager_money.*
import kotlin.math.abs

/*
 * 店铺-账户管理
 */
class MoneyManagerActivity:BaseActivity() {

    /**
     * The filter status picked on page 0 (this field) and on page 1 (the next) starts as null,
     * which matches the position-0 item, so that item is highlighted first.
     */
    var tabItemStatus1 : String? = null
    var tabItemStatus2 : String? = null

    /**
     * Assigned in initRequest, and reused by the pull-to-refresh listener and onActivityResult,
     * which both call _refreshData on this same instance.
     */
    private lateinit var loadData : LoadData<EarningsInfoEntity>
    private lateinit var tabAdapter : _BaseRecyclerAdapter<String>
    /**
     * getItem hands out these same two instances, and they are the objects that the tab clicks and
     * onActivityResult call refreshData on.
     */
    val orderFragment = MoneyMangerEarningsFragment()
    val historyFragment = MoneyMangerHistoryFragment()
    /**
     * A label's index here is the position that bindViewHolder turns into a status string, so the
     * order of labels must match the when branches.
     */
    private val tab1 = mutableListOf("全部","待入账","已入账","已提现")
    private val tab2 = mutableListOf("全部","待审核","审核拒绝","打款中","打款成功","打款失败")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initFullScreen()
        // The layout must be set before initView, because the synthetic view properties look their
        // views up in it.
        setContentView(R.layout.activity_manager_money)
        initView()
        initRequest()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // super is not called, so no state is saved and the pages come anew from getItem, values set
    }

    //获取收益信息
    private fun initRequest() {
        loadData = LoadData(Api.EarningsInfo, this)
        loadData._setOnLoadingListener(object : OnHttpLoadingListener<Api, IHttpResult<EarningsInfoEntity>> {
            override fun onLoadStart(api: Api, request: HttpRequest) {}
            // On error the refresh animation stops as failed, and the amounts already shown stay
            // on screen.
            override fun onLoadError(api: Api, request: HttpRequest, result: IHttpResult<EarningsInfoEntity>?, isAPIError: Boolean, errorMessage: String?) { smartRefreshLayout.finishRefresh(false) }
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<EarningsInfoEntity>) {
                smartRefreshLayout.finishRefresh()
                // result.data may be null, and initData skips null.
                initData(result.data)
            }
        })
        loadData._refreshData()
    }

    //赋值收益信息
    private fun initData(data: EarningsInfoEntity?) {
        data?.let {
            tv_amount.text = it.canApplyAmount
            tv_un.text = it.unIncomeAmount
            tv_ing.text = it.applyingAmount
            tv_ed.text = it.remitAmount
        }

    }

    private fun initView() {
        tv_withdraw.setOnClickListener(this)
        tv_order.setOnClickListener(this)
        tv_history.setOnClickListener(this)

        // bindViewHolder reads viewPager.currentItem, so refilling tabAdapter here rebinds every
        // label with the status mapping of the newly selected page.
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageSelected(position: Int) {
                if (position==0){
                    tv_order.isSelected = true
                    tv_history.isSelected = false
                    tabAdapter._setItemToUpdate(tab1)
                }else{
                    tv_order.isSelected = false
                    tv_history.isSelected = true
                    tabAdapter._setItemToUpdate(tab2)
                }
            }
        })

        tv_order.isSelected = true
        // getCount is 2, so getItem only ever sees positions 0 and 1.
        viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            private val titles = mutableListOf<String>("订单明细","提现记录")
            override fun getCount() =  titles.size
            override fun getPageTitle(position: Int) = titles[position]
            override fun getItem(position: Int): Fragment {
                if (position == 0){
                    return orderFragment
                }
                return historyFragment
            }
        }

        smartRefreshLayout.setOnRefreshListener { loadData._refreshData() }
        appBarLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            val offset = abs(verticalOffset)
            // Example: with an app bar 600 px tall and a tab layout 100 px tall, scrollEndY is
            // 500. An offset of 250 sets the title alpha to 0.5, and an offset of 500 or more sets
            // it to 1 and swaps the tab background.
            val scrollEndY = appBarLayout.height - layout_tab.height

            if (offset >= scrollEndY){ // 滑动到顶部
                if (layout_title.alpha != 1f)
                    layout_title.alpha = 1f
                // The tag works as a flag, so each background resource is applied only once per
                // crossing rather than on every offset callback.
                if (layout_tab.tag == null){
                    layout_tab.tag = "a"
                    layout_tab.setBackgroundResource(R.drawable.round_bottom_white_10_bg)
                }
            }else{
                layout_title.alpha = offset * 1f / scrollEndY

                if (layout_tab.tag != null){
                    layout_tab.tag = null
                    layout_tab.setBackgroundResource(R.drawable.ic_money_top_shaw)
                }
            }
        })

        tabAdapter = object : _BaseRecyclerAdapter<String>(R.layout.item_list_money_tab, mutableListOf()) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, item: String?) {
                holder.getView<TextView>(R.id.tv_title).text = item

                // A click stores the status, and notifyDataSetChanged rebinds every item so the
                // highlight moves. The fragment is then reloaded with that status, and position 0
                // passes null.
                if (viewPager.currentItem ==0){
                    val status = when(position){
                        1 -> "0"//待入账
                        2 -> "1"//已入账
                        3 -> "2"//已提现
                        else -> null//全部
                    }
                    holder.getView<TextView>(R.id.tv_title).isSelected = tabItemStatus1 == status
                    holder.rootView.setOnClickListener {
                        tabItemStatus1 = status
                        notifyDataSetChanged()
                        orderFragment.refreshData(tabItemStatus1)
                    }
                }else{
                    // Positions do not map in order here: position 2 gives "2", position 3 gives
                    // "1", and positions 4 and 5 give "4" and "5".
                    val status = when(position){
                        1 -> "0"//待审核
                        2 -> "2"//审核拒绝
                        3 -> "1"//打款中
                        4 -> "4"//打款成功
                        5 -> "5"//打款失败
                        else -> null//全部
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
        tabAdapter._setItemToUpdate(tab1)
        recyclerViewTab.adapter = tabAdapter

        val store = UserInfoManager.store
        // The withdraw button is made visible only when shopType is "1"; otherwise its visibility
        // stays as the layout set it.
        if (store?.shopType == "1"){
            tv_withdraw.visibility = View.VISIBLE
        }

    }

    override fun onClick(v: View) {
        when(v.id){
            R.id.tv_order -> { //账单
                if (tv_order.isSelected) return
                tv_order.isSelected = true
                tv_order.isSelected = false
                viewPager.currentItem = 0

            }
            R.id.tv_history -> { //提现记录
                if (tv_history.isSelected) return
                tv_order.isSelected = false
                tv_order.isSelected = true
                viewPager.currentItem = 1

            }
            R.id.tv_withdraw -> { //提现
                // Request code 55 is the one that onActivityResult checks.
                Intents.internalStartActivityForResult(this, WithdrawActivity::class.java, 55, emptyArray())

            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK is handled, so a cancelled withdrawal changes nothing.
        if (resultCode == Activity.RESULT_OK)
        when (requestCode) {
            55 -> { //提现成功
                // Passes the successful withdrawal on to whatever screen started this activity.
                setResult(Activity.RESULT_OK)
                loadData._refreshData() //刷新收益
                if (viewPager.currentItem != 1) {
                    // Uses the status filter currently picked on page 1, so the reloaded list
                    // keeps the chosen filter.
                    historyFragment.refreshData(tabItemStatus2) //刷新提现记录
                }
            }
        }
    }
}
