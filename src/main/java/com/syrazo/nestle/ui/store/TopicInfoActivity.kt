/*
 * Opens a topic from the "EXTRA-ID" extra through three chained requests that share this activity.
 * The topic request runs first. When it completes, it stores the topic in data, fills the counts
 * line, swaps in TopicInfoJoinFragment and asks for the ranking by the topic's assistId. Tapping a
 * ranking row sends a store request whose result opens TopicPreImageActivity. The counts line
 * ignores taps until the topic has arrived.
 */
package com.syrazo.nestle.ui.store

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.TopicInfoEntity
import com.syrazo.nestle.entity.TopicRankEntity
import com.syrazo.nestle.entity.TopicStoreInfoEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleListRequestListener
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.adapter._ViewHolder
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.kotlin.Intents
import kotlinx.android.synthetic.main.activity_topic_info.*

/**
 * 专题活动 (id in "EXTRA-ID"): the topic with the store's part in it (TopicInfoJoinFragment), the
 * supporters count, which opens the supporters, and the stores' ranking, whose rows open a store's
 * poster.
 */
class TopicInfoActivity : BaseActivity() {
    // Its completion is the step that starts the ranking request.
    lateinit var loadData: LoadData<TopicInfoEntity>
    private lateinit var rankData: LoadData<TopicRankEntity>
    private lateinit var storeData: LoadData<TopicStoreInfoEntity>
    // Null until the topic request completes, so earlier taps on tv_likes do nothing.
    private var data: TopicInfoEntity? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_topic_info)
        tv_likes.setOnClickListener(this)
        // Ranks come from the row position, so rank 1 is simply the first item in the server's
        // order.
        val adapter = object : _BaseRecyclerAdapter<TopicRankEntity.Item>(R.layout.item_list_topic_rank) {
            override fun bindViewHolder(holder: _ViewHolder, position: Int, s: TopicRankEntity.Item) {
                holder.getView<TextView>(R.id.tv_rank).text = "${position + 1}"
                holder.getView<TextView>(R.id.tv_name).text = s.shopName
                holder.getView<TextView>(R.id.tv_likes).text = "${s.boostNum}人助力"
                // Taps only arrive after onCreate returns, so storeData is already initialised
                // when this runs.
                holder.rootView.setOnClickListener { storeData._refreshData("id" to s.id, "assistId" to s.assistId) }
            }
        }
        recyclerView.adapter = adapter

        // Each row tap runs this request, and its whole result goes to the poster screen under
        // "SFSAFAFS".
        storeData = LoadData(Api.TopicStoreInfo, this)
        storeData._setOnLoadingListener(object : SimpleProgressRequestListener<TopicStoreInfoEntity>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<TopicStoreInfoEntity>) {
                Intents.internalStartActivity(this@TopicInfoActivity, TopicPreImageActivity::class.java, "SFSAFAFS" to result.data)
            }
        })
        rankData = LoadData(Api.TopicRank, this)
        rankData._setOnLoadingListener(SimpleListRequestListener(smartRefreshLayout, rankData, adapter))
        loadData = LoadData(Api.TopicInfo, this)
        loadData._setOnLoadingListener(object : SimpleProgressRequestListener<TopicInfoEntity>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<TopicInfoEntity>) {
                data = result.data
                // For example, boostNum 12 and views 340 give "累计12人为您助力 · 浏览340次".
                tv_likes.text = "累计${result.data.boostNum}人为您助力 · 浏览${result.data.views}次"
                // The fragment reads its data once, when its view is created.
                supportFragmentManager.beginTransaction()
                    .replace(R.id.layout_content, TopicInfoJoinFragment().also { it.data = result.data }).commit()
                // The ranking is keyed by the topic's assistId, so it can only be asked for once
                // the topic has arrived.
                rankData._refreshData("assistId" to result.data.assistId)
            }
        })
        // The whole chain starts here, and a missing extra sends a null id.
        loadData._refreshData("id" to intent.getStringExtra("EXTRA-ID"))
    }

    // The supporters screen receives the whole topic entity.
    override fun onClick(v: View) {
        data?.let { Intents.internalStartActivity(this, TopicLikesActivity::class.java, "SFSAFAFS" to it) }
    }
}
