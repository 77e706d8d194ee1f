package com.syrazo.nestle.ui.goods

import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.syrazo.nestle.entity.GoodsCommentListEntity
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleListRequestListener
import com.zhusx.core.adapter._BaseRecyclerAdapter

/**
 * The reviews of one goods, paged by the refresh layout.
 */
class CommentListRequestListener(
    act: GoodsCommentListActivity,
    refresh: SmartRefreshLayout,
    loadData: LoadData<GoodsCommentListEntity>,
    adapter: _BaseRecyclerAdapter<GoodsCommentListEntity.Item>
) : SimpleListRequestListener<GoodsCommentListEntity>(refresh, loadData, adapter)
