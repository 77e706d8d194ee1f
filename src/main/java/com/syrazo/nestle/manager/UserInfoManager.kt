/*
 * Keeps the signed-in session (user, store, credentials, service phone and theme flag) in
 * delegated properties, and treats the app as logged in whenever user is non-null. exit() clears
 * the session fields, wipes TBS web storage and cookies, closes all screens, then restarts the app
 * after 200 ms.
 */
package com.syrazo.nestle.manager

import android.app.Activity
import android.os.Handler
import android.os.Looper

import com.syrazo.nestle.entity.LoginEntity
import com.syrazo.nestle.entity.StoreInfoEntity
import com.tencent.smtt.sdk.CookieManager
import com.tencent.smtt.sdk.CookieSyncManager
import com.tencent.smtt.sdk.WebStorage
import com.zhusx.core.manager.SystemExitManager
import com.zhusx.core.utils._Intents
import com.zhusx.kotlin.BooleanAttr
import com.zhusx.kotlin.ObjectAttr
import com.zhusx.kotlin.StringAttr

object UserInfoManager {
    var user: LoginEntity? by ObjectAttr(LoginEntity::class.java)
    var store: StoreInfoEntity? by ObjectAttr(StoreInfoEntity::class.java)

    var userName: String? by StringAttr()
    var password: String? by StringAttr()
    var serviceTel: String? by StringAttr()

    //是否灰色
    var isGrayTheme: Boolean by BooleanAttr()

    //判断是否登录
    fun isLogin() = user != null

    //退出登录
    fun exit(activity: Activity) {
        // Returns early when nobody is logged in, so repeat calls do nothing; userName, password
        // and isGrayTheme are left as they are.
        if (user == null) return
        user = null
        store = null
        serviceTel = null

        //清除TBS缓存
        WebStorage.getInstance().deleteAllData();
        //清除cookies
        CookieSyncManager.createInstance(activity)
        val cookieManager = CookieManager.getInstance()
        cookieManager.removeSessionCookies(null)
        cookieManager.removeAllCookie()
        cookieManager.flush()

        //关闭所有界面
        SystemExitManager.exitSystem(false)

        //重启app
        Handler(Looper.getMainLooper()).postDelayed({
            // Posted to the main looper 200 ms after exitSystem, so the restart runs after the
            // close-all call.
            _Intents.restartRunApp(activity)
        }, 200)
    }

    //是否是专卖店店主
    fun isStoreMainAccount(): Boolean {
        if (user == null) return false
        // Returns true only when roleCode equals "003"; with no user it is always false.
        return user?.roleCode == "003"
    }
}
