package com.syrazo.nestle.wxapi

import android.os.Bundle
import com.syrazo.nestle.Constant
import com.syrazo.nestle.base.BaseActivity
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * The WeChat OpenSDK entry. WeChat hands its answers here (handleIntent); started by the app with
 * "path" and "userName", it opens that WeChat mini program page. It shows nothing of its own and
 * finishes at once.
 */
class WXEntryActivity : BaseActivity(), IWXAPIEventHandler {

    private lateinit var api: IWXAPI

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api = WXAPIFactory.createWXAPI(this, Constant.WX_APP_ID, true)
        // An intent that is no WeChat answer is the app's own start: open the mini program.
        if (!api.handleIntent(intent, this)) {
            launchMiniProgram(intent.getStringExtra("userName"), intent.getStringExtra("path"))
        }
        finish()
    }

    private fun launchMiniProgram(userName: String?, path: String?) {
        api.registerApp(Constant.WX_APP_ID)
        val req = WXLaunchMiniProgram.Req()
        req.userName = userName
        req.path = path
        req.miniprogramType = Constant.miniProgramType
        if (!api.sendReq(req)) {
            showToast("打开微信小程序失败，请确认已安装微信")
        }
    }

    override fun onReq(req: BaseReq) {
    }

    override fun onResp(resp: BaseResp) {
        if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
            showToast(resp.errStr)
        }
    }
}
