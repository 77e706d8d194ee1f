package com.syrazo.nestle.ui.order

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.syrazo.nestle.Constant
import com.syrazo.nestle.R
import com.syrazo.nestle.entity.AfterInfoEntity
import com.syrazo.nestle.entity.AppAfterInfoEntity
import com.syrazo.nestle.entity.AppOrderInfoEntity
import com.syrazo.nestle.entity.LogisticsEntity
import com.syrazo.nestle.entity.OrderInfoEntity
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.LoadingHelper
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import org.greenrobot.eventbus.EventBus

/** A commission refund order's detail, loaded over contentView and bound by initData. */
class AfterInfoLoadingListener(private val act: AfterOrderDetailActivity, contentView: View, loadData: LoadData<AfterInfoEntity>) :
    LoadingHelper<AfterInfoEntity>(contentView, loadData) {
    override fun __onComplete(request: HttpRequest, result: IHttpResult<AfterInfoEntity>) {
        act.initData(result.data)
    }
}

/** A purchase after-sales order's detail, loaded over contentView and bound by initData. */
class AppAfterInfoLoadingListener(private val act: AppAfterOrderDetailActivity, contentView: View, loadData: LoadData<AppAfterInfoEntity>) :
    LoadingHelper<AppAfterInfoEntity>(contentView, loadData) {
    override fun __onComplete(request: HttpRequest, result: IHttpResult<AppAfterInfoEntity>) {
        act.initData(result.data)
    }
}

/** A cancelled after-sales request: the server message, and the list that opened the detail reloads. */
class CancelLoadingListener(private val act: AppAfterOrderDetailActivity) : SimpleProgressRequestListener<Void>(act) {
    override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
        act.showToast(result.message)
        act.setResult(Activity.RESULT_OK)
        act.finish()
    }
}

/** A purchase order's detail, loaded over contentView and bound by initData. */
class AppOrderInfoListener(private val act: AppOrderDetailActivity, contentView: View, loadData: LoadData<AppOrderInfoEntity>) :
    LoadingHelper<AppOrderInfoEntity>(contentView, loadData) {
    override fun __onComplete(request: HttpRequest, result: IHttpResult<AppOrderInfoEntity>) {
        act.initData(result.data)
    }
}

/**
 * Receipt confirmed on the detail: as after a cancel there, the caller is told and the screen is
 * rebuilt with the order's new status.
 */
class AppOrderTakeListener(private val act: AppOrderDetailActivity) : SimpleProgressRequestListener<Void>(act) {
    override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
        act.showToast(result.message)
        act.setResult(Activity.RESULT_OK)
        act.recreate()
    }
}

/**
 * Receipt confirmed from a list row: the order changes tab, so every purchase-order list reloads
 * through the string the order fragments listen for.
 */
class AppOrderListTakeListener(private val f: AppOrderListActivity.OrderFragment) : SimpleProgressRequestListener<Void>(f) {
    override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
        f.showToast(result.message)
        EventBus.getDefault().post(Constant.NOTIFY_CHANGE_ORDER_KEYWORD)
    }
}

/** A commission order's detail, loaded over contentView and bound by initData. */
class OrderInfoLoadingListener(private val act: OrderDetailActivity, contentView: View, loadData: LoadData<OrderInfoEntity>) :
    LoadingHelper<OrderInfoEntity>(contentView, loadData) {
    override fun __onComplete(request: HttpRequest, result: IHttpResult<OrderInfoEntity>) {
        act.initData(result.data)
    }
}

/** One parcel's carrier, tracking number and trace list. */
class LogisticsLoadingListener(private val f: OrderLogisticsActivity.LogisticsFragment, contentView: View, loadData: LoadData<LogisticsEntity>) :
    LoadingHelper<LogisticsEntity>(contentView, loadData) {
    override fun __onComplete(request: HttpRequest, result: IHttpResult<LogisticsEntity>) {
        val data = result.data ?: return
        f.view?.findViewById<TextView>(R.id.tv_name)?.text = data.logisticsCompanyName
        f.view?.findViewById<TextView>(R.id.tv_code)?.text = "快递单号：${data.trackingSn}"
        f.adapter._setItemToUpdate(data.traceList)
    }
}
