package com.syrazo.nestle.ui.user

import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest

/**
 * LogoffAccount2Activity's account deletion: once the backend has closed the account, the session
 * ends as on logout.
 */
class LogoffListener(private val act: LogoffAccount2Activity) : SimpleProgressRequestListener<Void>(act) {
    override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
        act.logout()
    }
}
