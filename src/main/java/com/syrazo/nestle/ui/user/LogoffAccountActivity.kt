/*
 * First step of account cancellation: cancel closes the screen, and confirm opens
 * LogoffAccount2Activity, where the code check and the cancellation request happen.
 */
package com.syrazo.nestle.ui.user

import android.os.Bundle
import android.view.View

import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.zhusx.kotlin.Intents
import kotlinx.android.synthetic.main.activity_logoff.*

/**
 * 注销账户
 */
class LogoffAccountActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_logoff)
        this.initView()
    }

    private fun initView() {
        tv_cancel.setOnClickListener(this)
        tv_confirm.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Closes the screen without sending any request.
            R.id.tv_cancel -> {
                finish()
            }
            R.id.tv_confirm -> {
                Intents.internalStartActivity(this, LogoffAccount2Activity::class.java)
            }
        }
    }

}
