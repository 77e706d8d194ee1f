/*
 * Second step of account cancellation: the user asks for an SMS code for a phone number, then
 * confirms, and the code is verified before the cancellation request goes out. The requests run in
 * a fixed chain: codeData sends the code with scene CANCELLATION, checkData verifies the phone and
 * code in the same scene, and only a non-null verification result starts loadData's Logoff
 * request. A 60-second CountDownTimer drives the label of the get-code button, and onDestroy
 * cancels it.
 */
package com.syrazo.nestle.ui.user

import android.os.Bundle
import android.os.CountDownTimer
import android.view.View

import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.RegisterInfoEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.tools.DialogUtils
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import kotlinx.android.synthetic.main.activity_logoff2.*

/**
 * 注销账户
 */
class LogoffAccount2Activity : BaseActivity() {
    private lateinit var codeData: LoadData<Void>
    private lateinit var checkData: LoadData<RegisterInfoEntity>

    // Sent with no parameters. It is internal, unlike codeData and checkData, so other code in the
    // module can reach it.
    internal lateinit var loadData: LoadData<Void>

    // Internal, so other code in the module can reach it. onFinish re-enables tv_getCode and
    // restores its label.
    internal lateinit var timer: CountDownTimer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_logoff2)
        this.initView()
        this.initRequest()
    }

    private fun initRequest() {
        codeData = LoadData(Api.SendSms, this)
        codeData._setOnLoadingListener(SendSmsListener(this))

        //校验验证码
        checkData = LoadData(Api.CheckAuthCode, this)
        checkData._setOnLoadingListener(object : SimpleProgressRequestListener<RegisterInfoEntity>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<RegisterInfoEntity>) {
                // A null data result ends the flow here and sends no cancellation request.
                // loadData is assigned later in initRequest, but still before any response can
                // arrive, so it is initialised by the time this runs.
                if (result.data != null) {
                    loadData._refreshData()
                }
            }
        })

        //注销账户
        loadData = LoadData(Api.Logoff, this)
        loadData._setOnLoadingListener(LogoffListener(this))
    }

    private fun initView() {
        tv_getCode.setOnClickListener(this)
        tv_cancel.setOnClickListener(this)
        tv_confirm.setOnClickListener(this)

        // Runs for 60000 ms in total, ticking every 1000 ms.
        timer = object : CountDownTimer(60 * 1000, 1000) {
            override fun onFinish() {
                tv_getCode.isEnabled = true
                tv_getCode.text = "获取验证码"
            }

            override fun onTick(millisUntilFinished: Long) {
                // Integer division truncates, so 59400 ms remaining shows as 59.
                tv_getCode.text = (millisUntilFinished / 1000).toString() + "s后重新获取"
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_getCode -> {
                val phone = edit_phone.text.toString()
                // Only an empty field is rejected; text made only of whitespace passes and is
                // sent.
                if (phone.isEmpty()) {
                    showToast("请输入手机号")
                    return
                }
                codeData._refreshData("phone" to phone, "scene" to "CANCELLATION")
            }
            R.id.tv_cancel -> {
                finish()
            }
            R.id.tv_confirm -> {
                val phone = edit_phone.text.toString()
                if (phone.isEmpty()) {
                    showToast("请输入手机号")
                    return
                }
                val code = edit_code.text.toString()
                if (code.isEmpty()) {
                    showToast("请输入手机验证码")
                    return
                }
                // Nothing reaches the server until the user confirms this dialog, and the phone
                // number is sent as userName.
                DialogUtils.showAlertDialog2(
                    activity = this, message = "注销账户表示您主动放弃权益，请仔细阅读放弃权益内容，确认是否注销账户", btnText = "确认注销"
                ) {
                    checkData._refreshData("userName" to phone, "scene" to "CANCELLATION", "smsCode" to code)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops any pending ticks so they no longer update views. timer is always assigned in
        // onCreate through initView, so this lateinit access is valid.
        timer.cancel()
    }
}
