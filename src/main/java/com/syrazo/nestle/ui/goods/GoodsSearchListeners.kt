/*
 * Two listeners for the goods search screen. One turns a loaded WeChat goods entity into the share
 * dialog. The other leaves the paged results entirely to SimpleListRequestListener, with the
 * refresh layout, LoadData and adapter.
 */
package com.syrazo.nestle.ui.goods

import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.syrazo.nestle.entity.GoodsListEntity
import com.syrazo.nestle.entity.WxGoodsEntity
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleListRequestListener
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.tools.DialogUtils
import com.zhusx.core.adapter._BaseRecyclerAdapter
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest

/**
 * A row's share button: the goods' share card.
 */
class WxGoodsQrLoadingListener(private val act: GoodsSearchActivity) : SimpleProgressRequestListener<WxGoodsEntity>(act) {
    override fun __onComplete(request: HttpRequest, result: IHttpResult<WxGoodsEntity>) {
        // result.data is passed to the dialog as it arrives, with no check here.
        DialogUtils.showShareGoods(act, result.data)
    }
}

/**
 * The search results, paged by the refresh layout.
 */
class GoodsListLoadingListener(
    context: GoodsSearchActivity,
    view: SmartRefreshLayout,
    loadData: LoadData<GoodsListEntity>,
    adapter: _BaseRecyclerAdapter<GoodsListEntity.Item>
) : SimpleListRequestListener<GoodsListEntity>(view, loadData, adapter)
