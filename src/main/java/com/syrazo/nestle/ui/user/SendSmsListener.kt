package com.syrazo.nestle.ui.user

import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import kotlinx.android.synthetic.main.activity_logoff2.*

/**
 * LogoffAccount2Activity's SMS send: shows the server's message, then starts the 60 s countdown
 * and disables tv_getCode until the countdown's onFinish enables it again.
 */
class SendSmsListener(private val act: LogoffAccount2Activity) : SimpleProgressRequestListener<Void>(act) {
    override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
        act.showToast(result.message)
        act.timer.start()
        act.tv_getCode.isEnabled = false
    }
}
