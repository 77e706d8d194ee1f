package com.syrazo.nestle.ui.old

import android.view.View
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.old.OldOrderDetailEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.LoadingHelper
import com.syrazo.nestle.network.SimpleRequestListener
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest

/** The old order into [OldOrderDetailActivity], behind a loading view. */
class OldOrderDetailLoadingListener(private val act: OldOrderDetailActivity, view: View, loadData: LoadData<OldOrderDetailEntity>) :
    LoadingHelper<OldOrderDetailEntity>(view, loadData) {
    override fun __onComplete(request: HttpRequest, result: IHttpResult<OldOrderDetailEntity>) = act.initData(result.data)
}

/**
 * A listener for [activity]'s requests that hands the data of a completed request to [onSuccess].
 * With showData false the request is an action with no data to show, so its message is shown
 * instead; with refreshIndicator the request drives the page's pull-to-refresh indicator, which stops
 * when the request ends.
 */
fun <T> assist(activity: BaseActivity, onSuccess: (T?) -> Unit, showData: Boolean = true, refreshIndicator: Boolean = false): SimpleRequestListener<T> =
    object : SimpleRequestListener<T>() {
        override fun onLoadError(api: Api, request: HttpRequest, result: IHttpResult<T>?, isAPIError: Boolean, message: String?) {
            super.onLoadError(api, request, result, isAPIError, message)
            if (refreshIndicator) activity.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh(false)
        }

        override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<T>) {
            if (refreshIndicator) activity.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
            if (!showData) activity.showToast(result.message)
            onSuccess(result.data)
        }
    }
