/*
 * Shows the store's staff by joining two requests on the client: the paged staff list and a flat
 * sales list, matched row by row by phone number. Each row can fetch that person's details into an
 * alert or reset their password, each through its own LoadData. refreshData reloads the list and
 * the sales together, both at start and whenever the add screen returns.
 */
package com.syrazo.nestle.ui.store

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.StaffInfoEntity
import com.syrazo.nestle.entity.StaffListEntity
import com.syrazo.nestle.entity.StaffResetEntity
import com.syrazo.nestle.entity.StaffSalesEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleListRequestListener
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.network.SimpleRequestListener
import com.syrazo.nestle.tools.DialogUtils
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.kotlin.Intents
import kotlinx.android.synthetic.main.activity_staff_manager.*

/**
 * 员工管理: the staff with their sales; a row shows the member of staff, 重置密码 gives a new
 * password, and 添加员工 opens the add screen, after which the list reloads.
 */
class StaffManagerActivity : BaseActivity() {
    private lateinit var listData: LoadData<StaffListEntity>
    // Sales come as one unpaged list, so a simple listener keeps them in sales instead of feeding
    // an adapter.
    private lateinit var salesData: LoadData<List<StaffSalesEntity>>
    private lateinit var infoData: LoadData<StaffInfoEntity>
    private lateinit var resetData: LoadData<StaffResetEntity>
    private lateinit var adapter: _BaseRecyclerAdapter<StaffListEntity.Item>
    /** Each member of staff's sales, found by phone. */
    private var sales: List<StaffSalesEntity>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_staff_manager)
        tv_append.setOnClickListener(this)
        adapter = object : _BaseRecyclerAdapter<StaffListEntity.Item>(R.layout.item_list_staff) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: StaffListEntity.Item) {
                holder.getView<TextView>(R.id.tv_name).text = s.realName
                holder.getView<TextView>(R.id.tv_phone).text = s.phone
                // A row bound before sales arrive, or whose phone has no match, gets no sales
                // text; with duplicate phones, the first entry wins. For example, 1200.00 and 8
                // orders show as "销售额：¥1200.00（8单）".
                holder.getView<TextView>(R.id.tv_sales).text = sales?.find { it.phone == s.phone }?.let { "销售额：¥${it.salesAmount}（${it.orderCount}单）" }
                // The reset button sends this row's id to resetData, whose answer goes to
                // DialogUtils.showStaffSuccess.
                holder.getView<TextView>(R.id.tv_reset).setOnClickListener { resetData._refreshData("id" to s.id) }
                // A row tap fetches fresh details by id instead of reusing the row's fields. The
                // details are shown in an alert titled with the person's name.
                holder.rootView.setOnClickListener { infoData._refreshData("id" to s.id) }
            }

            override fun getEmptyLayoutResource() = R.layout.layout_empty
        }
        recyclerView.adapter = adapter

        listData = LoadData(Api.StaffList, this)
        listData._setOnLoadingListener(SimpleListRequestListener(smartRefreshLayout, listData, adapter))
        salesData = LoadData(Api.StaffSales, this)
        salesData._setOnLoadingListener(object : SimpleRequestListener<List<StaffSalesEntity>>() {
            override fun onSuccess(data: List<StaffSalesEntity>?) {
                // Sales that arrive after the list redraw every row here. A list that arrives
                // after the sales binds with them already set, so either order ends fully drawn.
                sales = data
                adapter.notifyDataSetChanged()
            }
        })
        infoData = LoadData(Api.StaffInfo, this)
        infoData._setOnLoadingListener(object : SimpleProgressRequestListener<StaffInfoEntity>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<StaffInfoEntity>) {
                DialogUtils.showAlertDialog(this@StaffManagerActivity, result.data?.realName,
                    "手机号：${result.data?.phone}\n添加时间：${result.data?.createTime}")
            }
        })
        resetData = LoadData(Api.StaffReset, this)
        resetData._setOnLoadingListener(object : SimpleProgressRequestListener<StaffResetEntity>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<StaffResetEntity>) {
                DialogUtils.showStaffSuccess(this@StaffManagerActivity, result.data)
            }
        })
        refreshData()
    }

    private fun refreshData() {
        listData._refreshData()
        salesData._refreshData()
    }

    // Only tv_append has this activity as its click listener, so any click here opens the add
    // screen.
    override fun onClick(v: View) {
        // 22: the add screen closes without a result, so the list reloads on any return.
        Intents.internalStartActivityForResult(this, StaffAppendActivity::class.java, 22)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 22) refreshData()
    }
}
