package com.syrazo.nestle.ui.user

import com.syrazo.nestle.entity.LoginEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.ui.main.MainActivity
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.kotlin.Intents
import kotlinx.android.synthetic.main.activity_login.*

/**
 * LoginActivity's login: keeps the session and the account, and the password only while the
 * "remember" toggle tv_save is selected. A store owner whose review status is not "1" goes to
 * RegisterActivity to see that status; everyone else goes to MainActivity. An error shows the
 * backend's message.
 */
class LoginListener(private val act: LoginActivity) : SimpleProgressRequestListener<LoginEntity>(act) {
    override fun __onComplete(request: HttpRequest, result: IHttpResult<LoginEntity>) {
        UserInfoManager.user = result.data
        UserInfoManager.userName = act.edit_account.text.toString()
        UserInfoManager.password = if (act.tv_save.isSelected) act.edit_pwd.text.toString() else null
        if (UserInfoManager.isStoreMainAccount() && result.data?.status != "1")
            Intents.internalStartActivity(act, RegisterActivity::class.java)
        else
            Intents.internalStartActivity(act, MainActivity::class.java)
        act.finish()
    }
}
