/*
 * Holds process-wide keys and settings: intent extra names, notify keywords, mini-program and app
 * IDs, and flags backed by attribute delegates. AppApplication reads and writes the consent flag
 * and the statistics marker.
 */
package com.syrazo.nestle

import com.syrazo.nestle.entity.OutBoundRuleEntity
import com.zhusx.kotlin.BooleanAttr
import com.zhusx.kotlin.StringAttr

object Constant {

    const val WX_APP_ID = "YOUR_WX_APP_ID"

    var BASE_HOST = "https://backend.example/shop/api/prod/"

    /**
     * 微信小程序基础类型，测试版/体验版/正式版
     */
    var miniProgramType = 0

    /**
     * 微信小程序ID
     */
    const val WX_XCX_APP_ID = "YOUR_WX_MINI_PROGRAM_ID"

    const val EXTRA_DATA = "SFSAFAFS"
    const val EXTRA_CODE = "JASJFSALFJSA"
    const val EXTRA_INDEX = "ASDFASDFASF"
    const val EXTRA_MODE = "ASDA"
    const val EXTRA_ID = "EXTRA-ID"

    /**
     * Read in AppApplication.onCreate to decide whether the X5 web core starts.
     */
    var isAgreePrivate by BooleanAttr()
    var isAgreePrivate2 by BooleanAttr()
    var isFirstUse by BooleanAttr(default = true) //是否第一次使用

    /**
     * Plain field, so it resets to false on each process start.
     */
    var hasCheckVersion = false //本次启动是否以检查更新
    /**
     * Holds the "<userName>_1.0.9" marker set after the statistics request completes.
     */
    var statisticsVersionName by StringAttr()
    /**
     * 在线客服
     */
    const val SERVICE_LINK = "https://chat8.live800.com/live800/chatClient/chatbox.jsp?companyID=YOUR_COMPANY_ID&configID=YOUR_CONFIG_ID&jid=YOUR_JID&s=1"


    const val NOTIFY_CHANGE_ORDER_KEYWORD = "139658465321"

    const val NOTIFY_CHANGE_INFO = "wx8i9243267343"         // 选择信息状态改变


    /**
     * Stays null until assigned, so readers must handle null.
     */
    var rule: OutBoundRuleEntity? = null
}
