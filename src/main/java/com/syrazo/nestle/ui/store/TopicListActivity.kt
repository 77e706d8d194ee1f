/*
 * Hosts a ViewPager of topic lists with tabs, where each page is a FragmentItem that requests
 * Api.TopicList filtered by its status. The first time a page is shown, it sets the status request
 * parameter and triggers a refresh. SimpleListRequestListener links the loader with the page's
 * refresh layout and adapter. Tapping a row opens TopicInfoActivity with that item's id.
 */
package com.syrazo.nestle.ui.store

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.base.BaseFragment
import com.syrazo.nestle.entity.TopicListEntity
import com.syrazo.nestle.entity.TopicListEntity.Item
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleListRequestListener
import com.syrazo.nestle.tools.refererUrl
import com.syrazo.nestle.widget.TabLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.kotlin.Intents
import com.zhusx.kotlin.dp

class TopicListActivity: BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_topic)
        initView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // super is not called, so no state is saved and the pages come anew from getItem, values set
    }

    private fun initView() {
        findViewById<ViewPager>(R.id.viewPager).adapter = TopicListPagerAdapter(supportFragmentManager)
        findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(findViewById(R.id.viewPager))
    }

    class FragmentItem: BaseFragment() {

        private lateinit var loadData: LoadData<TopicListEntity>
        private lateinit var adapter: _BaseRecyclerAdapter<Item>
        /**
         * Sent as the status request parameter; it must be set before the page is first shown,
         * because onShowFragment reads it only once.
         */
        var status: String? = null

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View
                = inflater.inflate(R.layout.fragment_list_refresh, container, false)

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            // initView must run before initRequest, since the listener built there takes the
            // lateinit adapter, which would throw if not yet assigned.
            initView()
            initRequest()
        }

        private fun initRequest() {
            loadData = LoadData(Api.TopicList, this)
            loadData._setOnLoadingListener(SimpleListRequestListener(
                    requireView().findViewById(R.id.smartRefreshLayout), this.loadData, adapter))
        }

        /**
         * Reads the lateinit loadData, so it relies on being called only after onViewCreated has
         * run; on later shows it does nothing.
         */
        override fun onShowFragment(isFirst: Boolean) {
            if (isFirst) {
                loadData._setRequestParams("status" to status)
                // Loading is started through the refresh layout instead of by calling loadData
                // directly.
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).autoRefresh()
            }
        }

        private fun initView() {
            adapter = object : _BaseRecyclerAdapter<Item>(R.layout.item_list_topic) {
                // The empty layout reuses the id tv_name for its message and puts the topic icon
                // above the text, since only the top drawable slot is non-zero.
                override fun onBindEmptyViewHolder(holder: _ViewHolder) {
                    holder.getView<TextView>(R.id.tv_name).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_empty_topic, 0, 0)
                    holder.getView<TextView>(R.id.tv_name).text = "暂无专题活动"
                }

                override fun getEmptyLayoutResource(): Int {
                    return R.layout.layout_empty
                }

                override fun bindViewHolder(holder: _ViewHolder, position: Int, bean: Item) {
                    Glide.with(holder.getView<ImageView>(R.id.iv_image)).load(bean.frontCoverImage?.refererUrl())
                            .apply(RequestOptions.bitmapTransform(
                                    MultiTransformation<Bitmap>(
                                    CenterCrop(),
                                    RoundedCorners(8.dp))))
                            .into(holder.getView<ImageView>(R.id.iv_image))
                    // Here tv_empty is the row's text for assistName, not an empty-state view.
                    holder.getView<TextView>(R.id.tv_empty).text = bean.assistName
                    // Shows start and end joined by a space, dash and space, for example "A - B",
                    // with no further formatting of either time.
                    holder.getView<TextView>(R.id.tv_time).text = bean.startTime + " - " + bean.endTime
                    // Clicking passes bean.id under EXTRA-ID to TopicInfoActivity, started from
                    // the fragment.
                    holder.rootView.setOnClickListener { Intents.internalStartActivity(this@FragmentItem, TopicInfoActivity::class.java, arrayOf("EXTRA-ID" to bean.id)) }
                }
            }

            requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        }

    }
}
