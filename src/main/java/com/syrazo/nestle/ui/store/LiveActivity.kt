/*
 * Shows a tabbed list of live broadcasts: the activity puts a LivePagerAdapter on viewPager and
 * links tabLayout to it. Each LiveFragment inflates a refreshable list, builds its adapter first
 * and then starts a LoadData request for Api.Test. That request's SimpleListRequestListener feeds
 * the adapter and the smartRefreshLayout. Rows are filled with fixed text and random color
 * drawables, show a goods section only when type is 0, and open LiveDetailActivity with no extras
 * when tapped.
 */
package com.syrazo.nestle.ui.store

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.base.BaseFragment
import com.syrazo.nestle.entity.TestEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleListRequestListener
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.utils._Colors
import com.zhusx.kotlin.Intents
import kotlinx.android.synthetic.main.activity_live.*
import kotlinx.android.synthetic.main.fragment_list_refresh.view.*

class LiveActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live)
        initView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // super is not called, so no state is saved and the pages come anew from getItem, values set
    }

    private fun initView() {
        viewPager.adapter = LivePagerAdapter(supportFragmentManager)
        tabLayout.setupWithViewPager(viewPager)
    }

    class LiveFragment : BaseFragment() {

        /**
         * Row adapter shared by the RecyclerView and the list request listener.
         */
        private lateinit var adapter: _BaseRecyclerAdapter<String>

        /**
         * Built again in initRequest each time the fragment's view is created.
         */
        private lateinit var loadData: LoadData<TestEntity>

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            return inflater.inflate(R.layout.fragment_list_refresh, container, false)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)

            initView()
            // Order matters: initRequest reads the lateinit adapter, so calling it before initView
            // would throw an UninitializedPropertyAccessException.
            initRequest()
        }

        private fun initRequest() {
            loadData = LoadData(Api.Test, this)
            // requireView() is valid here because this runs from onViewCreated, after the view
            // exists.
            loadData._setOnLoadingListener(SimpleListRequestListener(requireView().smartRefreshLayout, loadData, adapter))
            loadData._refreshData()
        }

        /**
         * Read inside bindViewHolder at bind time. A value of 0 shows the goods preview and any
         * other value hides it, and a change only affects rows bound after it.
         */
        var type = 0

        private fun initView() {
            adapter = object : _BaseRecyclerAdapter<String>(R.layout.item_list_live) {
                override fun bindViewHolder(holder: _ViewHolder, position: Int, item: String) {
                    holder.getView<ImageView>(R.id.iv_image).setImageDrawable(_Colors.randomColorDrawable())
                    holder.getView<ImageView>(R.id.iv_tag).setImageResource(R.drawable.ic_live_tag2)
                    holder.getView<TextView>(R.id.tv_title).text = "这里显示直播名称的全称这里显示直播的全称"
                    holder.getView<TextView>(R.id.tv_time).text = "直播时间：02-21 12:53"

                    if (type == 0) {
                        holder.getView<View>(R.id.layout_goods).visibility = View.VISIBLE
                        holder.getView<ImageView>(R.id.iv_goods).setImageDrawable(_Colors.randomColorDrawable())
                        holder.getView<ImageView>(R.id.iv_goods2).setImageDrawable(_Colors.randomColorDrawable())
                        holder.getView<TextView>(R.id.tv_goodsCount).visibility = View.VISIBLE
                        holder.getView<TextView>(R.id.tv_goodsCount).text = "共5个商品"

                    } else {
                        holder.getView<View>(R.id.layout_goods).visibility = View.GONE
                    }

                    // Each bind sets a new listener, replacing the one from the holder's previous
                    // row.
                    holder.rootView.setOnClickListener {
                        Intents.internalStartActivity(this@LiveFragment, LiveDetailActivity::class.java, emptyArray<Pair<String, Any?>>())
                    }
                }
            }
            requireView().recyclerView.adapter = adapter
        }
    }
}
