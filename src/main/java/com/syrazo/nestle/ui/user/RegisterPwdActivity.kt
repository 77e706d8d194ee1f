/*
 * Runs the phone-and-SMS-code step of sign-up through two LoadData requests. A tap on tv_getCode
 * sends SendSms, and its completion starts a 60-second CountDownTimer that locks the button and
 * writes the remaining seconds into its label. A tap on tv_confirm validates the inputs and sends
 * CheckAuthCode, and its completion hands the returned entity, phone and code to RegisterActivity.
 * The idle label text also serves as state: the phone watcher re-enables the button only when the
 * label shows the idle text, so the countdown and the watcher share it.
 */
package com.syrazo.nestle.ui.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.RegisterInfoEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.tools.Utils
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Strings
import com.zhusx.core.widget.view._TextView
import com.zhusx.kotlin.Intents

/**
 * First registration step. It requests an SMS code, checks it, then starts RegisterActivity with
 * request code 4242. A submitted registration (RESULT_OK) closes this step too.
 */
class RegisterPwdActivity : BaseActivity() {
    /**
     * Both loaders are created in initRequest, which onCreate calls, so they exist before any
     * click can reach onClick.
     */
    private lateinit var codeData: LoadData<Void>
    private lateinit var checkData: LoadData<RegisterInfoEntity>
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register_pwd)
        initView()
        initRequest()
    }

    private fun initRequest() {
        codeData = LoadData(Api.SendSms, this)
        codeData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this@RegisterPwdActivity) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                showToast(result.message)
                // The button stays enabled while SendSms is in flight. It is disabled and the
                // countdown starts only once a reply completes.
                timer.start()
                findViewById<_TextView>(R.id.tv_getCode).isEnabled = false
            }
        })
        checkData = LoadData(Api.CheckAuthCode, this)
        checkData._setOnLoadingListener(object : SimpleProgressRequestListener<RegisterInfoEntity>(this@RegisterPwdActivity) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<RegisterInfoEntity>) {
                // Phone and code are read from the fields when the reply arrives, not taken from
                // the request, so they reflect the fields at that moment. Request code 4242 must
                // match the check in onActivityResult.
                Intents.internalStartActivityForResult(this@RegisterPwdActivity, RegisterActivity::class.java, 4242,
                    arrayOf("SFSAFAFS" to result.data,
                    "userName" to findViewById<EditText>(R.id.edit_phone).text.toString(),
                    "smsCode" to findViewById<EditText>(R.id.edit_code).text.toString()))
            }
        })
    }

    private fun initView() {
        findViewById<_TextView>(R.id.tv_getCode).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this)
        // The timer runs 60,000 ms in total with a tick every 1,000 ms. The label shows whole
        // seconds by integer division, so 42,700 ms left shows 42.
        timer = object : CountDownTimer(60000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                findViewById<_TextView>(R.id.tv_getCode).text = "${millisUntilFinished / 1000}s后重新获取"
            }

            override fun onFinish() {
                findViewById<_TextView>(R.id.tv_getCode).isEnabled = true
                findViewById<_TextView>(R.id.tv_getCode).text = "获取验证码"
            }
        }
        Utils.checkSubmit(findViewById(R.id.tv_confirm), findViewById(R.id.edit_phone),
            findViewById(R.id.edit_code))
        findViewById<EditText>(R.id.edit_phone).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // At 11 digits during a countdown, the label shows seconds rather than the idle
                // text, so the button stays disabled. After onFinish resets the label, an 11-digit
                // number enables it. Any other length disables it.
                if (s?.length == 11) findViewById<_TextView>(R.id.tv_getCode).isEnabled =
                    findViewById<_TextView>(R.id.tv_getCode).text.toString() == "获取验证码"
                else
                    findViewById<_TextView>(R.id.tv_getCode).isEnabled = false
            }

            override fun afterTextChanged(s: Editable?) {}
        })
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Only emptiness is checked before sending. The mobile-format check applies only on
            // confirm.
            R.id.tv_getCode -> {
                val phone = findViewById<EditText>(R.id.edit_phone).text.toString()
                if (phone.isEmpty()) {
                    showToast("请输入手机号")
                    return
                }
                codeData._refreshData("phone" to phone, "scene" to "APP_REGISTER")
            }
            R.id.tv_confirm -> {
                val phone = findViewById<EditText>(R.id.edit_phone).text.toString()
                if (phone.isEmpty()) {
                    showToast("请输入手机号")
                    return
                }
                if (!_Strings.isMobilePhone(phone)) {
                    showToast("手机号有误，请重新输入")
                    return
                }
                val code = findViewById<EditText>(R.id.edit_code).text.toString()
                if (code.isEmpty()) {
                    showToast("请输入验证码")
                    return
                }
                checkData._refreshData("userName" to phone, "scene" to "APP_REGISTER", "smsCode" to code)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful registration closes this step and passes RESULT_OK back. Any other
        // result leaves the user here to retry.
        if (requestCode == 4242 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown so its ticks no longer update this activity's views after it is
        // destroyed.
        timer.cancel()
    }

    lateinit var timer: CountDownTimer
}
