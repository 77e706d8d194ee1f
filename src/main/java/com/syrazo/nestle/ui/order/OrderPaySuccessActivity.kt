/*
 * Shows the screen after an order is paid or submitted, reading the order code and a pay type from
 * the launching Intent. The pay type decides which texts and buttons appear. The buttons lead to
 * voucher upload, order detail or back to the main screen. An upload that returns RESULT_OK under
 * request code 55 is passed on as RESULT_OK to whoever started this screen, which then closes.
 */
package com.syrazo.nestle.ui.order

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.ui.main.MainActivity
import com.zhusx.kotlin.Intents

/**
 * 订单-支付成功
 */
class OrderPaySuccessActivity : BaseActivity(),View.OnClickListener {

    private lateinit var orderCode: String
    private var payType: Int = 0//是否是线下付款

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initFullScreen()
        setContentView(R.layout.activity_order_pay_success)
        // The order code must be present under this key; it is forwarded unchanged to the upload
        // and detail screens.
        orderCode = intent!!.getStringExtra("JASJFSALFJSA")!!
        // A missing extra gives 0, which matches no branch in initView, so the layout's own texts
        // and buttons stay as they are.
        payType = intent?.getIntExtra("ASDA", 0) ?: 0
        initView()
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_goShop).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_order).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_upload).setOnClickListener(this)
        // Type 1 changes the title and description, reveals the upload button and restyles the
        // shop button with a border; type 2 only changes the title.
        when (payType){
            1 -> {
                findViewById<TextView>(R.id.tv_title).text = "订单提交完成"
                findViewById<TextView>(R.id.tv_desc).text = "请尽快上传凭证～"
                findViewById<TextView>(R.id.tv_upload).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_goShop).setBackgroundResource(R.drawable.btn_theme_border_bg)
                findViewById<TextView>(R.id.tv_goShop).setTextColor(resources.getColor(R.color.font_themeBlack))
            }
            2 -> {
                findViewById<TextView>(R.id.tv_title).text = "订单提交完成"
            }
        }
    }

    override fun onClick(v: View) {
        when(v.id){
            R.id.tv_upload -> {
                Intents.internalStartActivityForResult(this, OrderOfflineUploadActivity::class.java, 55, "JASJFSALFJSA" to orderCode)
            }
            R.id.tv_order -> {
                Intents.internalStartActivity(this, AppOrderDetailActivity::class.java, "JASJFSALFJSA" to orderCode)
            }
            R.id.tv_goShop -> {
                val intent = Intent(this, MainActivity::class.java)
                intent.putExtra("ASDFASDFASF",1)
                startActivity(intent)
                finish()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && requestCode == 55){
            setResult(RESULT_OK)
            finish()
        }
    }
    
}
