/*
 * Shows a searchable, refreshable list of bundle offers. LoadData calls Api.Test, and a
 * SimpleListRequestListener links the results to the refresh layout and the adapter. Every row
 * binds fixed literal texts and a random image colour, whatever its item holds. Tapping a row
 * opens GoodsGroupDetailActivity without extras. initView must run before initRequest, because the
 * listener is given the adapter.
 */
package com.syrazo.nestle.ui.goods

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.TestEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleListRequestListener
import com.syrazo.nestle.tools.Utils
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.kotlin.Intents
import com.zhusx.kotlin.randomColor
import kotlinx.android.synthetic.main.activity_goods_group.*

class GoodsGroupActivity : BaseActivity() {

    private lateinit var loadData: LoadData<TestEntity>
    private lateinit var adapter: _BaseRecyclerAdapter<String>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_goods_group)

        initView()
        initRequest()
    }

    private fun initRequest() {
        // Loads from the Api.Test endpoint with no request parameters.
        loadData = LoadData(Api.Test, this)
        loadData._setOnLoadingListener(SimpleListRequestListener(smartRefreshLayout, loadData, adapter))
        // Starts the first load directly rather than through the refresh layout's autoRefresh.
        loadData._refreshData()
    }

    private fun initView() {

        Utils.checkEditCleanEye(edit_query, iv_clean, null)

        adapter = object : _BaseRecyclerAdapter<String>(R.layout.item_list_goods_group) {
            // Fills the empty-state row so its message text sits beneath a topic icon.
            override fun onBindEmptyViewHolder(holder: _ViewHolder) {
                holder.getView<TextView>(R.id.tv_name).text = "暂无组合活动"
                // The four arguments are start, top, end and bottom, so only the top slot gets the
                // icon.
                holder.getView<TextView>(R.id.tv_name).setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_empty_topic, 0, 0)
            }

            // The item value s is not read; every row shows the same literal name and prices.
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: String?) {
                holder.getView<ImageView>(R.id.iv_image).randomColor()
                holder.getView<TextView>(R.id.tv_name).text = "SKU的商品名称很长很长但最多两行SKU的商品名称很长很长但最多两行"
                holder.getView<TextView>(R.id.tv_price).text = "组合立省 ¥199.00"
                holder.getView<TextView>(R.id.tv_market).text = "组合价¥ 421.00"

                holder.rootView.setOnClickListener {
                    // Opens the detail screen with no extras, so it cannot tell which row was
                    // tapped.
                    Intents.internalStartActivity(this@GoodsGroupActivity, GoodsGroupDetailActivity::class.java)
                }
            }

            override fun getEmptyLayoutResource(): Int {
                return R.layout.layout_empty
            }
        }
        recyclerView.adapter = adapter
    }

}
