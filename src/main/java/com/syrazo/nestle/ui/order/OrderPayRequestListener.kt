/*
 * Routes a completed pay-info request for OrderPayActivity by its payType. Types 5 and 6 turn the
 * returned paymentInfo into a JSON string for alipayPay or wxPay; any other type shows the server
 * message and calls paySuccess.
 */
package com.syrazo.nestle.ui.order

import com.syrazo.nestle.entity.PayInfoEntity
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Maps

class OrderPayRequestListener(private val activity: OrderPayActivity) : SimpleProgressRequestListener<PayInfoEntity>(activity) {
    override fun __onComplete(request: HttpRequest, result: IHttpResult<PayInfoEntity>) {
        when (activity.payType) {
            5 -> {
                // When data or paymentInfo is null, the let block shows a toast and returns from
                // __onComplete, so no payment call is made.
                val string = _Maps.toJson(result.data?.paymentInfo ?: let {
                    activity.showToast("支付发生错误，支付串未返回")
                    return
                }).toString()
                activity.alipayPay(string)
            }
            6 -> {
                val string = _Maps.toJson(result.data?.paymentInfo ?: let {
                    activity.showToast("支付发生错误，支付串未返回")
                    return
                }).toString()
                activity.wxPay(string)
            }
            else -> {
                activity.showToast(result.message)
                activity.paySuccess()
            }
        }
    }
}
