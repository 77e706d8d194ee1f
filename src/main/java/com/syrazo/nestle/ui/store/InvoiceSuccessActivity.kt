/*
 * Confirmation screen reached after an invoice is added. Its only action, the confirm button, sets
 * RESULT_OK and closes, so an activity that started it for a result gets a success code.
 */
package com.syrazo.nestle.ui.store

import android.app.Activity
import android.os.Bundle
import android.view.View
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import kotlinx.android.synthetic.main.activity_invoice_success.*

/**
 * 发票添加成功
 */
class InvoiceSuccessActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invoice_success)
        initView()
    }

    private fun initView() {
        tv_confirm.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_confirm -> {
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }
}
