/*
 * Runs a password-reset screen. The user asks for an SMS code for a phone number, then sends that
 * code with a new password typed twice. When the code request completes, the get-code button is
 * disabled and a 60-second countdown starts. The countdown rewrites the button label, and the
 * phone watcher re-enables the button only when the label is back to its idle text. When the reset
 * completes, the screen closes, and the timer is cancelled in onDestroy.
 */
package com.syrazo.nestle.ui.user

import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.TestEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.tools.Utils
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import kotlinx.android.synthetic.main.activity_find_pwd.*

class FindPwdActivity : BaseActivity() {

    // Built in initView. The code-request listener starts it and onDestroy cancels it, so it must
    // be assigned before either runs.
    lateinit var timer: CountDownTimer
    private lateinit var codeData: LoadData<TestEntity>
    private lateinit var loadData: LoadData<Void>
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_find_pwd)
        initView()
        initRequest()
    }

    private fun initRequest() {
        codeData = LoadData<TestEntity>(Api.SendSms, this)
        codeData._setOnLoadingListener(object : SimpleProgressRequestListener<TestEntity>(this) {
            // The button is disabled before the timer starts, so the countdown owns the label
            // until onFinish restores it.
            override fun __onComplete(request: HttpRequest, result: IHttpResult<TestEntity>) {
                showToast(result.message)
                tv_getCode.isEnabled = false
                timer.start()
            }
        })
        loadData = LoadData<Void>(Api.ResetPwd, this)
        loadData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                showToast(result.message)
                finish()
            }
        })
    }

    private fun initView() {
        tv_getCode.setOnClickListener(this)
        tv_confirm.setOnClickListener(this)
        // Runs for 60 000 ms with a tick every 1 000 ms. For example, with 42 500 ms left, 42500 /
        // 1000 = 42, giving "42s…". onFinish writes back the exact idle label that the phone
        // watcher compares against.
        timer = object : CountDownTimer(60 * 1000, 1000) {
            override fun onFinish() {
                tv_getCode.isEnabled = true
                tv_getCode.text = "获取验证码"
            }

            override fun onTick(millisUntilFinished: Long) {
                tv_getCode.text = "${millisUntilFinished / 1000}s后重新获取"
            }
        }
        Utils.checkSubmit(tv_confirm, edit_phone, edit_code, edit_pwd, edit_pwd2)
        edit_phone.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Both tests must pass. With 10 characters the button stays off. With 11
                // characters during a countdown the label reads like "42s…", not the idle text, so
                // editing the number cannot re-enable it early.
                tv_getCode.isEnabled =
                    s?.length == 11 && tv_getCode.text.toString() == "获取验证码"
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {}
        })
        Utils.checkEditCleanEye(edit_pwd, iv_clean, iv_show)
        Utils.checkEditCleanEye(edit_pwd2, iv_clean2, iv_show2)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_getCode -> {
                val phone = edit_phone.text.toString()
                // This click path checks only for an empty field, not the 11-character length the
                // watcher uses.
                if (phone.isEmpty()) {
                    showToast("请输入手机号")
                    return
                }
                // The scene value tags the code request as a password reset.
                codeData._refreshData("phone" to phone, "scene" to "APP_RESET_PWD")
            }
            R.id.tv_confirm -> {
                val phone = edit_phone.text.toString()
                if (phone.isEmpty()) {
                    showToast("请输入手机号")
                    return
                }
                val code = edit_code.text.toString()
                if (code.isEmpty()) {
                    showToast("请输入验证码")
                    return
                }
                val pwd = edit_pwd.text.toString()
                val pwd2 = edit_pwd2.text.toString()
                if (pwd.isEmpty()) {
                    showToast("请输入密码")
                    return
                }
                // Reached only when pwd is non-empty, so an empty second field with a filled first
                // one fails here as a mismatch.
                if (pwd != pwd2) {
                    showToast("输入的两次密码不一致")
                    return
                }
                // The phone number is sent as userName, and both password fields are sent.
                loadData._refreshData(
                    "userName" to phone,
                    "smsCode" to code,
                    "password" to pwd,
                    "confirmPassword" to pwd2
                )
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops pending ticks or onFinish from writing to the views of a destroyed
        // screen.
        timer.cancel()
    }
}
