package com.syrazo.nestle.wxapi

import android.os.Bundle
import com.syrazo.nestle.Constant
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.ui.order.OrderPaySuccessActivity
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.zhusx.kotlin.Intents

/**
 * Where WeChat hands the result of a WeChat Pay (OrderPayActivity.wxPay). A paid order (ERR_OK) opens
 * its result page, with the order code that wxPay put in extData; any other answer is shown.
 */
class WXPayEntryActivity : BaseActivity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WXAPIFactory.createWXAPI(this, Constant.WX_APP_ID, true).handleIntent(intent, this)
        finish()
    }

    override fun onReq(req: BaseReq) {
    }

    override fun onResp(resp: BaseResp) {
        if (resp is PayResp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            Intents.internalStartActivity(this, OrderPaySuccessActivity::class.java, "JASJFSALFJSA" to resp.extData, "ASDA" to 6)
        } else {
            showToast(resp.errStr ?: "支付未完成")
        }
    }
}
