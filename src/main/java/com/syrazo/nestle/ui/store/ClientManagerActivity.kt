/*
 * Shows the store's members as one paged list whose time scope is switched by three tabs. onCreate
 * builds the adapter in initView first, because the list listener created next takes it, and then
 * clicks the starting tab. onClick marks only that tab as selected and reloads loadData with its
 * scope. The first load and every later tab switch therefore go through the same path.
 */
package com.syrazo.nestle.ui.store

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.EmployeeListEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleListRequestListener
import com.syrazo.nestle.tools.refererUrl
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.kotlin.Intents
import com.zhusx.kotlin.nullOrEmptyHint
import kotlinx.android.synthetic.main.activity_client_manager.*

/**
 * 会员管理: the store's members, all of them or those new today or this month; the extra
 * "ASDFASDFASF" (0 all, 1 today, 2 this month) picks the starting tab. A row opens the member.
 */
class ClientManagerActivity : BaseActivity() {
    private lateinit var loadData: LoadData<EmployeeListEntity>
    private lateinit var adapter: _BaseRecyclerAdapter<EmployeeListEntity.Item>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_client_manager)
        initView()
        loadData = LoadData(Api.EmployeeList, this)
        // The adapter is already set by initView at this point; calling initView after this line
        // would read an uninitialised lateinit.
        loadData._setOnLoadingListener(SimpleListRequestListener(smartRefreshLayout, loadData, adapter))
        // A missing or unknown value, such as 3, ends in the else branch and starts on all
        // members. performClick runs onClick, which needs the tab listeners set in initView and
        // the loadData assigned just above.
        when (intent.getIntExtra("ASDFASDFASF", 0)) {
            1 -> tv_today.performClick()
            2 -> tv_month.performClick()
            else -> tv_total.performClick()
        }
    }

    private fun initView() {
        tv_total.setOnClickListener(this)
        tv_today.setOnClickListener(this)
        tv_month.setOnClickListener(this)
        adapter = object : _BaseRecyclerAdapter<EmployeeListEntity.Item>(R.layout.item_list_client) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: EmployeeListEntity.Item) {
                // A null image path loads nothing, so Glide shows the fallback. A failed load
                // shows the same default head. The image is cropped to a circle.
                Glide.with(holder.rootView).load(s.memberImage?.refererUrl())
                    .apply(RequestOptions.circleCropTransform().error(R.drawable.ic_default_header_client)
                        .placeholder(R.drawable.ic_default_header_client).fallback(R.drawable.ic_default_header_client))
                    .into(holder.getView<ImageView>(R.id.iv_header))
                // Falls back to the phone number when the nickname is empty.
                holder.getView<TextView>(R.id.tv_name).text = s.nickName.nullOrEmptyHint(s.phone)
                holder.getView<TextView>(R.id.tv_date).text = "注册：${s.createTime}"
                holder.rootView.setOnClickListener {
                    // The detail screen gets the member's id under "EXTRA-ID".
                    Intents.internalStartActivity(this@ClientManagerActivity, ClientDetailActivity::class.java, "EXTRA-ID" to s.id)
                }
            }

            override fun getEmptyLayoutResource() = R.layout.layout_empty
        }
        recyclerView.adapter = adapter
    }

    override fun onClick(v: View) {
        // Each tab is compared to the clicked view, so exactly one ends up selected. For example,
        // tapping tv_month clears the other two and sends "Month".
        tv_total.isSelected = v == tv_total
        tv_today.isSelected = v == tv_today
        tv_month.isSelected = v == tv_month
        // The same scopes as the purchase statistics: "All", "Day" or "Month".
        loadData._refreshData("timeScope" to if (v == tv_today) "Day" else if (v == tv_month) "Month" else "All")
    }
}
