package com.syrazo.nestle.ui.goods

import android.view.View
import android.webkit.WebViewClient
import com.syrazo.nestle.entity.GoodsInfoEntity
import com.syrazo.nestle.entity.WxGoodsEntity
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.LoadingHelper
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.tools.DialogUtils
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest

/**
 * Adding to the cart: the server message is shown and the cart badge is counted again.
 */
internal fun addListener(act: GoodsDetailActivity) = object : SimpleProgressRequestListener<Void>(act) {
    override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
        act.showToast(result.message)
        act.countData._refreshData()
    }
}

/**
 * The share card of the current spec (share and order-for-customer), with the goods' minimum
 * purchase from the loaded detail.
 */
internal fun qrcodeListener(act: GoodsDetailActivity) = object : SimpleProgressRequestListener<WxGoodsEntity>(act) {
    override fun __onComplete(request: HttpRequest, result: IHttpResult<WxGoodsEntity>) {
        DialogUtils.showShareGoods2(act, result.data, act.data)
    }
}

/**
 * Loads the goods detail over contentView; each loaded detail is bound by initData.
 */
internal fun goodsInfoListener(act: GoodsDetailActivity, contentView: View, loadData: LoadData<GoodsInfoEntity>) =
    object : LoadingHelper<GoodsInfoEntity>(contentView, loadData) {
        override fun __onComplete(request: HttpRequest, result: IHttpResult<GoodsInfoEntity>) {
            act.initData(result.data)
        }
    }

/**
 * The detail HTML is loaded as data; links it holds open inside the same WebView.
 */
internal fun webClient(): WebViewClient = WebViewClient()
