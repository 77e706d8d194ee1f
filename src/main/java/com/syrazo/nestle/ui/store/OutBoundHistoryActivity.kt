/*
 * Shows the store's outbound history as a paged list, filtered by operator and by month. The
 * filters live in three nullable fields. Each picker writes them and then calls refreshData, which
 * sends all three values as request parameters. The list adapter must exist before initRequest
 * runs, because the list loading listener is built with it. A separate staff request fills the
 * operator picker, and only main store accounts can open it.
 */
package com.syrazo.nestle.ui.store

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.OutboundHistoryEntity
import com.syrazo.nestle.entity.OutboundStaffEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleListRequestListener
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.tools.DialogUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.widget.view._TextView
import com.syrazo.nestle.R

class OutBoundHistoryActivity : BaseActivity() {
    private lateinit var loadData: LoadData<OutboundHistoryEntity>
    private lateinit var userData: LoadData<List<OutboundStaffEntity>>
    /**
     * Operator filter: the id and type are always set together from one Operator. The first entry
     * in the main account's list sets both back to null.
     */
    private var operatorUserId: String? = null
    private var operatorType: String? = null
    /**
     * Month filter in year-month form with a two-digit month. It starts null, so the first load is
     * sent with no month value.
     */
    private var outboundTime: String? = null
    private lateinit var adapter: _BaseRecyclerAdapter<OutboundHistoryEntity.Item>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_outbound_history)
        // initView must run first: initRequest reads the lateinit adapter, and reversing the calls
        // would throw UninitializedPropertyAccessException.
        initView()
        initRequest()
    }

    private fun initRequest() {
        userData = LoadData(Api.OutboundStaff, this)
        userData._setOnLoadingListener(object : SimpleProgressRequestListener<List<OutboundStaffEntity>>(this) {
                override fun __onComplete(request: HttpRequest, result: IHttpResult<List<OutboundStaffEntity>>) {
                    val list = ArrayList<Operator>()
                    // Main accounts get an entry with null id and type, then the store itself with
                    // type "003", then each staff member from the response with type "004".
                    if (UserInfoManager.isStoreMainAccount()) {
                        list.add(Operator("全部", null, null))
                        UserInfoManager.store?.let {
                            list.add(Operator(it.shopName, it.id, "003"))
                        }
                        list.addAll(result.data.map {
                            Operator(it.realName, it.id, "004")
                        })
                    } else UserInfoManager.store?.let {
                        list.add(Operator(it.employeeName, it.employeeId, "004"))
                    }
                    // Choosing an entry replaces both filter fields and the label, then reloads
                    // the list from its first page.
                    DialogUtils.selectItem(this@OutBoundHistoryActivity, "操作人", list) {
                        operatorUserId = it.id
                        operatorType = it.type
                        findViewById<_TextView>(R.id.tv_user).text = it.name
                        refreshData()
                    }
                }
            })
        loadData = LoadData(Api.OutboundHistory, this)
        // This listener is tied to the refresh layout, loadData and the adapter, so paging and
        // pull-to-refresh go through loadData.
        loadData._setOnLoadingListener(object : SimpleListRequestListener<OutboundHistoryEntity>(findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout), loadData, adapter) {
                override fun onLoadComplete(api: Api?, request: HttpRequest, result: IHttpResult<OutboundHistoryEntity>) {
                    super.onLoadComplete(api, request, result)
                    // Only refresh responses update the totals: shown when the first page has
                    // records, hidden when it has none; later page loads leave the line as it is.
                    if (request.isRefresh) {
                        if (!result.data.pageList.isNullOrEmpty()) {
                            findViewById<TextView>(R.id.tv_count).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tv_count).text = "共计 ${result.data.outboundCount} 条出库记录，${result.data.outboundGoodCount} 件出库商品"
                        } else findViewById<TextView>(R.id.tv_count).visibility = View.GONE
                    }
                }
            })
        refreshData()
    }

    private fun initView() {
        findViewById<_TextView>(R.id.tv_date).setOnClickListener(this)
        findViewById<_TextView>(R.id.tv_user).setOnClickListener(this)
        adapter = object : _BaseRecyclerAdapter<OutboundHistoryEntity.Item>(R.layout.item_list_outbound) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: OutboundHistoryEntity.Item) {
                holder.getView<TextView>(R.id.tv_name).text = s.operatorName
                holder.getView<TextView>(R.id.tv_date).text = s.createTime
                // The traceability codes come as one comma-separated string and are shown one per
                // line, each with the prefix. For example, "A,B" becomes two prefixed lines.
                s.traceabilityCode?.split(",")?.let {
                    holder.getView<TextView>(R.id.tv_data).text = it.joinToString("\n") { "溯源码：${it}" }
                }
            }

            override fun onBindEmptyViewHolder(holder: _ViewHolder) {
                holder.getView<TextView>(R.id.tv_empty).text = "暂无出库信息记录"
            }

            override fun getEmptyLayoutResource(): Int {
                return R.layout.layout_empty_80
            }
        }
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // Accounts that are not main see their own name fixed in the operator field, since they
        // cannot change it.
        if (!UserInfoManager.isStoreMainAccount()) {
            UserInfoManager.store?.let {
                findViewById<_TextView>(R.id.tv_user).text = it.employeeName
            }
        }
    }

    fun refreshData() {
        // All three filters go with every refresh, so changing one filter keeps the others in
        // effect.
        loadData._refreshData("operatorId" to operatorUserId, "operatorType" to operatorType, "outboundTime" to outboundTime)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_user -> {
                // Only main store accounts may change the operator, so other accounts ignore the
                // tap.
                if (!UserInfoManager.isStoreMainAccount()) return
                userData._requestCache()
            }
            R.id.tv_date -> DialogUtils.showSelectMonth(this, "出库时间") { year, month ->
                if (month > 9) {
                    outboundTime = "$year-$month"
                    findViewById<_TextView>(R.id.tv_date).text = "$year-$month"
                } else {
                    outboundTime = "$year-0$month"
                    findViewById<_TextView>(R.id.tv_date).text = "$year-0$month"
                }
                refreshData()
            }
        }
    }

    /**
     * toString returns only the name, so anything that renders these items through toString shows
     * the operator's name.
     */
    private data class Operator(val name: String, val id: String?, val type: String?) {
        override fun toString(): String {
            return name
        }
    }
}
