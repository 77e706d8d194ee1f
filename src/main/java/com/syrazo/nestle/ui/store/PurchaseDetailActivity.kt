/*
 * Shows a purchase-order list that can be narrowed by a goods-name keyword and by a time range
 * from four tabs: total, this month, today, or a custom range picked in a date dialog. Tab clicks
 * and search actions only change selection state and fields; refreshData then reads which tab is
 * selected, derives timeScope, startDate and endDate, and hands them with the keyword to
 * orderData. The loading listener is built with the list adapter, so the adapter must exist before
 * the request is set up, and the first tab click must come after both. Each order card holds a
 * nested goods list, and taps on either open the order detail screen.
 */
package com.syrazo.nestle.ui.store

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.PurchaseOrderEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.tools.DialogUtils
import com.syrazo.nestle.tools.Utils
import com.syrazo.nestle.ui.order.AppOrderDetailActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.utils._Activitys
import com.zhusx.core.utils._EditTexts
import com.zhusx.core.widget.view._TextView
import com.zhusx.kotlin.Intents
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * 采购统计
 */
class PurchaseDetailActivity : BaseActivity() {

    /**
     * Shared with the loading listener created in initRequest, which fills it with results.
     */
    private lateinit var adapter: _BaseRecyclerAdapter<PurchaseOrderEntity.Order>
    private lateinit var orderData: LoadData<PurchaseOrderEntity>

    private var keyword: String? = null
    /**
     * Request parameter that refreshData overwrites from the selected tab on every call. It is set
     * to null for the custom range, so only startDate and endDate bound the query.
     */
    private var timeScope: String? = "All"
    /**
     * Only the date dialog sets these. The three fixed tabs reset them to null in refreshData, so
     * a custom range survives keyword searches only while the filter tab stays selected.
     */
    private var startDate: String? = null
    private var endDate: String? = null

    /**
     * Used only for the tv_date label, as year, month and day joined by dots. For fixed tabs the
     * request sends timeScope, not these formatted dates.
     */
    private val format = SimpleDateFormat("yyyy.MM.dd", Locale.CHINESE)


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initFullScreen()
        setContentView(R.layout.activity_purchase)

        // 传递
        val key = intent?.getIntExtra("ASDFASDFASF", 0) ?: 0
        // initView must run first: initRequest passes the adapter created there to the listener,
        // and reading the lateinit field earlier would throw.
        initView()
        initRequest()

        // TabView
        when (key) {
            // Clicking a tab both selects it and triggers the first load through onClick. A key
            // other than 0, 1 or 2 selects nothing and loads nothing until the user picks a tab.
            0 -> findViewById<_TextView>(R.id.tv_total).performClick()
            1 -> findViewById<_TextView>(R.id.tv_month).performClick()
            2 -> findViewById<_TextView>(R.id.tv_today).performClick()
        }

    }

    /**
     * Requests进行网络请求
     */
    private fun initRequest() {
        // The listener gets the refresh layout, orderData and the adapter, so results and the
        // refresh and load-more state are handled there rather than in this class.
        orderData = LoadData(Api.PurchaseOrder, this)
        orderData._setOnLoadingListener(
            PurchaseDetailRequestListener(
                this,
                findViewById(R.id.smartRefreshLayout),
                orderData,
                adapter
            )
        )
    }

    /**
     * initView视图初始化
     */
    private fun initView() {
        _Activitys.setStatusBarTextColor(this, false)

        // 查询
        findViewById<_TextView>(R.id.tv_total).setOnClickListener(this)
        findViewById<_TextView>(R.id.tv_today).setOnClickListener(this)
        findViewById<_TextView>(R.id.tv_month).setOnClickListener(this)
        findViewById<_TextView>(R.id.tv_filter).setOnClickListener(this)
        findViewById<_TextView>(R.id.tv_search).setOnClickListener(this)

        // 手势拖拽
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnLoadMoreListener {
            // Asks orderData for the next page without resetting the list. When the call returns
            // false, the footer is finished here; otherwise the load-more indicator would keep
            // running.
            val success = orderData._reLoadData(false)
            if (!success) {
                findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore()
            }
        }

        // 搜索输入
        Utils.checkEditCleanEye(
            findViewById<EditText>(R.id.edit_query),
            findViewById<ImageView>(R.id.iv_clean),
            null
        )
        findViewById<EditText>(R.id.edit_query).setOnEditorActionListener { view, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // Hides the keyboard, takes the typed text as the keyword and reloads. Returning
                // true consumes the search action, and other actions fall through.
                _EditTexts.hideInputMethod(findViewById<EditText>(R.id.edit_query))
                keyword = findViewById<EditText>(R.id.edit_query).text.toString()
                refreshData()
                true
            } else {
                false
            }
        }
        findViewById<EditText>(R.id.edit_query).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Only the change to empty text reloads. It drops the keyword so the list returns
                // to the unfiltered result for the current tab, and ordinary typing sends no
                // request.
                if (s?.isEmpty() == true) {
                    keyword = null
                    refreshData()
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        adapter = object :
            _BaseRecyclerAdapter<PurchaseOrderEntity.Order>(R.layout.item_list_purchase_order) {
            // Status codes other than 10, 20, 30, 40 and 100 leave tv_status empty.
            override fun bindViewHolder(
                holder: _ViewHolder,
                position: Int,
                order: PurchaseOrderEntity.Order
            ) {
                // 订单编号
                holder.getView<TextView>(R.id.tv_code).text = "订单编号：${order.orderCode}"
                // 订单状态
                when (order.status) {
                    "10" -> holder.getView<TextView>(R.id.tv_status).text = "已关闭"
                    "20" -> holder.getView<TextView>(R.id.tv_status).text = "待付款"
                    "30" -> holder.getView<TextView>(R.id.tv_status).text = "待发货"
                    "40" -> holder.getView<TextView>(R.id.tv_status).text = "已发货"
                    "100" -> holder.getView<TextView>(R.id.tv_status).text = "已完成"
                    else -> {
                        // Clearing is needed because holders are reused, so a previous order's
                        // label would otherwise remain.
                        holder.getView<TextView>(R.id.tv_status).text = ""
                    }
                }

                // 订单时间
                holder.getView<TextView>(R.id.tv_create_time).text = order.createTime

                // A new goods adapter is created on every bind and given this order's goodList. It
                // also gets the order, so a goods tap opens the same detail screen.
                holder.getView<RecyclerView>(R.id.recyclerView).apply {
                    adapter = PurchaseDetailGoodsAdapter(
                        this@PurchaseDetailActivity,
                        order,
                        order.goodList
                    )
                }

                // Passes orderCode under the same extra key the goods rows use.
                holder.rootView.setOnClickListener {
                    Intents.internalStartActivity(
                        this@PurchaseDetailActivity,
                        AppOrderDetailActivity::class.java,
                        "JASJFSALFJSA" to order.orderCode
                    )
                }

            }

            // Layout shown in place of the list when it has no items.
            override fun getEmptyLayoutResource(): Int {
                return R.layout.layout_empty_80
            }
        }
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            adapter = this@PurchaseDetailActivity.adapter
        }
    }

    private fun refreshData() {
        // Removes focus from the search box before the reload.
        findViewById<EditText>(R.id.edit_query).clearFocus()

        // The tab selection is read here, so onClick must set isSelected before calling this. If
        // no tab is selected, the previous timeScope and dates are sent unchanged.
        if (findViewById<_TextView>(R.id.tv_total).isSelected) {
            timeScope = "All"
            startDate = null
            endDate = null
        } else if (findViewById<_TextView>(R.id.tv_month).isSelected) {
            timeScope = "Month"
            startDate = null
            endDate = null
        } else if (findViewById<_TextView>(R.id.tv_today).isSelected) {
            timeScope = "Day"
            startDate = null
            endDate = null
        } else if (findViewById<_TextView>(R.id.tv_filter).isSelected) {
            // Keeps the startDate and endDate set by the dialog. Nulling timeScope leaves those
            // dates as the only time bound.
            timeScope = null
        }

        // All four parameters are sent on every reload, null ones included. The keyword comes from
        // the last search, or is null after the box was cleared.
        orderData._refreshData(
            Pair("goodsName", keyword),
            Pair("timeScope", timeScope),
            Pair("startDate", startDate),
            Pair("endDate", endDate)
        )
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_total -> {
                findViewById<_TextView>(R.id.tv_total).isSelected = true
                findViewById<_TextView>(R.id.tv_today).isSelected = false
                findViewById<_TextView>(R.id.tv_month).isSelected = false
                findViewById<_TextView>(R.id.tv_filter).isSelected = false

                // This local endDate only builds the label and shadows the field, which
                // refreshData nulls for this tab. The start of the label's range is a fixed value.
                val calendar = Calendar.getInstance()
                val endDate = format.format(calendar.time)
                findViewById<_TextView>(R.id.tv_date).text = "2023.05.25 - $endDate"

                refreshData()
            }

            R.id.tv_today -> {
                findViewById<_TextView>(R.id.tv_total).isSelected = false
                findViewById<_TextView>(R.id.tv_today).isSelected = true
                findViewById<_TextView>(R.id.tv_month).isSelected = false
                findViewById<_TextView>(R.id.tv_filter).isSelected = false

                // Start and end are both the current day, so the label shows the same date twice.
                val calendar = Calendar.getInstance()
                val startDate = format.format(calendar.time)
                val endDate = format.format(calendar.time)
                findViewById<_TextView>(R.id.tv_date).text = "$startDate - $endDate"

                refreshData()
            }

            R.id.tv_month -> {
                findViewById<_TextView>(R.id.tv_total).isSelected = false
                findViewById<_TextView>(R.id.tv_today).isSelected = false
                findViewById<_TextView>(R.id.tv_month).isSelected = true
                findViewById<_TextView>(R.id.tv_filter).isSelected = false

                val calendar = Calendar.getInstance()
                // Moving to day 1 and then to getActualMaximum gives the month's real length. In a
                // 30-day month the label ends on day 30, and in February of a non-leap year on day
                // 28. The request still sends only timeScope.
                calendar.set(Calendar.DAY_OF_MONTH, 1)
                val startDate = format.format(calendar.time)
                calendar.set(
                    Calendar.DAY_OF_MONTH,
                    calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
                )
                val endDate = format.format(calendar.time)
                findViewById<_TextView>(R.id.tv_date).text = "$startDate - $endDate"

                refreshData()
            }

            R.id.tv_filter -> {
                // The current selection is saved before the filter tab is marked selected, so the
                // first dialog callback can restore it exactly.
                val total = findViewById<_TextView>(R.id.tv_total).isSelected
                val today = findViewById<_TextView>(R.id.tv_today).isSelected
                val month = findViewById<_TextView>(R.id.tv_month).isSelected
                val filter = findViewById<_TextView>(R.id.tv_filter).isSelected
                findViewById<_TextView>(R.id.tv_total).isSelected = false
                findViewById<_TextView>(R.id.tv_today).isSelected = false
                findViewById<_TextView>(R.id.tv_month).isSelected = false
                findViewById<_TextView>(R.id.tv_filter).isSelected = true

                DialogUtils.showSelectDate(
                    this,
                    {
                        // Restores the saved selection without reloading, so the list keeps the
                        // earlier range.
                        findViewById<_TextView>(R.id.tv_total).isSelected = total
                        findViewById<_TextView>(R.id.tv_today).isSelected = today
                        findViewById<_TextView>(R.id.tv_month).isSelected = month
                        findViewById<_TextView>(R.id.tv_filter).isSelected = filter
                    },
                    { startTimeStr: String, endTimeStr: String ->
                        findViewById<_TextView>(R.id.tv_date).text =
                            "${startTimeStr.replace("-", ".")} - ${endTimeStr.replace("-", ".")}"
                        // Reselects the filter tab so that refreshData takes the custom-range
                        // branch and keeps these dates.
                        findViewById<_TextView>(R.id.tv_total).isSelected = false
                        findViewById<_TextView>(R.id.tv_today).isSelected = false
                        findViewById<_TextView>(R.id.tv_month).isSelected = false
                        findViewById<_TextView>(R.id.tv_filter).isSelected = true
                        // The dialog strings are stored unchanged. Only the label swaps '-' for
                        // '.'.
                        this@PurchaseDetailActivity.startDate = startTimeStr
                        this@PurchaseDetailActivity.endDate = endTimeStr

                        refreshData()
                    })
            }

            R.id.tv_search -> {
                // Unlike the keyboard search action, this path leaves the keyboard open.
                keyword = findViewById<EditText>(R.id.edit_query).text.toString()
                refreshData()
            }

            else -> {
            }
        }
    }
}
