/*
 * Login screen: it checks the account and password, requires the agreement checkbox, and then
 * sends the login request through loginData, whose result goes to LoginListener. onCreate builds
 * the views before the requests, and clicks are only dispatched after onCreate returns, so
 * loginData is set before onClick can use it. While Constant.hasCheckVersion is false, a version
 * request also runs and passes its data to DialogUtils.showAppUpdate. The same checkbox gates
 * visitor entry and registration, and the first login or registration that passes it sets
 * Constant.isAgreePrivate and calls initAgreePrivate.
 */
package com.syrazo.nestle.ui.user

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import com.syrazo.MultiManager
import com.syrazo.nestle.Constant
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.LoginEntity
import com.syrazo.nestle.entity.VersionEntity
import com.syrazo.nestle.getApp
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleRequestListener
import com.syrazo.nestle.tools.DialogUtils
import com.syrazo.nestle.tools.Utils
import com.syrazo.nestle.ui.common.WebActivity
import com.syrazo.nestle.ui.main.temp.TempMainActivity
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Span
import com.zhusx.kotlin.Intents
import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : BaseActivity() {
    // Created once in initRequest; every valid tap on tv_login reuses it for a new request.
    private lateinit var loginData: LoadData<LoginEntity>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        this.initFullScreen()
        this.initView()
        this.initRequest()
    }

    private fun initRequest() {
        loginData = LoadData(Api.Login, this)
        this.loginData._setOnLoadingListener(LoginListener(this))

        // When the flag is already true, no version request is made on this screen.
        if (!Constant.hasCheckVersion) {
            //检查APP版本
            val versionData = LoadData<VersionEntity>(Api.CheckVersion, this)
            versionData._setOnLoadingListener(object : SimpleRequestListener<VersionEntity>() {
                override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<VersionEntity>) {
                    // result.data is passed on without a null check here.
                    DialogUtils.showAppUpdate(this@LoginActivity, result.data)
                }
            })
            versionData._refreshData()
        }
    }

    private fun initView() {
        tv_login.setOnClickListener(this)
        tv_visitor.setOnClickListener(this)
        iv_check.setOnClickListener(this)
        tv_register.setOnClickListener(this)
        tv_findPwd.setOnClickListener(this)
        tv_save.setOnClickListener(this)

        // Starts selected, and each tap in onClick flips it.
        tv_save.isSelected = true

        // Builds one text with three linked titles. Each link opens WebActivity with "ASDA" set to
        // "article", the title as EXTRA_TITLE, and an EXTRA-ID of 1, 2 or 16, in that order.
        tv_protocol.text =
            _Span.newSpan("勾选此处即表示您同意")
                .append("《云帆优品平台服务协议》")
                .setTextColor(resources.getColor(R.color.font_themeBlack))
                .setOnClickListener(tv_protocol) {
                    Intents.internalStartActivity(
                        this@LoginActivity, WebActivity::class.java,
                        "ASDA" to "article", Intent.EXTRA_TITLE to "云帆优品平台服务协议", "EXTRA-ID" to "1"
                    )
                }
                .append("《个人信息保护政策》")
                .setTextColor(resources.getColor(R.color.font_themeBlack))
                .setOnClickListener(tv_protocol) {
                    Intents.internalStartActivity(
                        this@LoginActivity, WebActivity::class.java,
                        "ASDA" to "article", Intent.EXTRA_TITLE to "个人信息保护政策", "EXTRA-ID" to "2"
                    )
                }
                .append("《客户信息保护承诺书》")
                .setTextColor(resources.getColor(R.color.font_themeBlack))
                .setOnClickListener(tv_protocol) {
                    Intents.internalStartActivity(
                        this@LoginActivity, WebActivity::class.java,
                        "ASDA" to "article", Intent.EXTRA_TITLE to "客户信息保护承诺书", "EXTRA-ID" to "16"
                    )
                }
                .build()

        Utils.checkSubmit(tv_login, arrayOf(edit_account, edit_pwd))

        //初始化 账号密码
        MultiManager.initLoginAccountAndPwd(
            this,
            edit_account,
            edit_pwd
        )
        // These calls run after MultiManager.initLoginAccountAndPwd, so the fields end up holding
        // UserInfoManager's userName and password.
        edit_account.setText(UserInfoManager.userName)
        edit_pwd.setText(UserInfoManager.password)

        Utils.checkEditCleanEye(edit_pwd, null, iv_show)
        // The watcher is added after the fields are filled, so the startup setText leaves tv_hint
        // alone. Any later edit to the password clears the hint, and the non-empty check avoids
        // resetting a hint that is already empty.
        edit_pwd.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (!tv_hint.text.isNullOrEmpty()) {
                    tv_hint.setText("")
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
    }

    override fun onClick(v: View) {
        when (v.id) {
            //登录
            R.id.tv_login -> {
                val userName = edit_account.text.toString()
                // isBlank rejects input that is only whitespace, but the value is not trimmed: "
                // ab " is sent exactly as typed.
                if (userName.isBlank()) {
                    showToast("请输入账号或手机号")
                    return
                }
                val password = edit_pwd.text.toString()
                if (password.isBlank()) {
                    showToast("请输入密码")
                    return
                }
                // The checks run in the order account, password, agreement, so only the first one
                // that fails shows a toast.
                if (!iv_check.isSelected) {
                    showToast("需同意相关协议")
                    return
                }
                // The flag makes later logins and registrations skip initAgreePrivate once the
                // first one has called it.
                if (!Constant.isAgreePrivate) {
                    Constant.isAgreePrivate = true
                    getApp().initAgreePrivate()
                }
                // Sends both fields as the userName and password parameters, and the response goes
                // to the LoginListener set in initRequest.
                loginData._refreshData(
                    "userName" to userName,
                    "password" to password
                )
            }
            //游客进入
            R.id.tv_visitor -> {
                // Visitor entry needs the agreement but skips the privacy initialisation that
                // login and registration perform.
                if (!iv_check.isSelected) {
                    showToast("需同意相关协议")
                    return
                }
                Intents.internalStartActivity(this, TempMainActivity::class.java)
            }
            R.id.iv_check -> {
                // The agreement state is stored only in this view's selected flag, which the
                // login, visitor and register branches read.
                iv_check.isSelected = !iv_check.isSelected
            }
            R.id.tv_save -> {
                tv_save.isSelected = !tv_save.isSelected
            }
            R.id.tv_register -> {
                if (iv_check.isSelected) {
                    if (!Constant.isAgreePrivate) {
                        Constant.isAgreePrivate = true
                        getApp().initAgreePrivate()
                    }
                    // Opens registration with request code 33.
                    Intents.internalStartActivityForResult(
                        this,
                        RegisterPwdActivity::class.java,
                        33
                    )
                } else {
                    showToast("需同意相关协议")
                }
            }
            R.id.tv_findPwd -> {
                // Unlike login, visitor entry and registration, password recovery opens without
                // needing the agreement checkbox.
                Intents.internalStartActivity(this, FindPwdActivity::class.java)
            }
        }
    }

    // Only defers to BaseActivity, and no request code, 33 included, is handled in this class.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }
}
