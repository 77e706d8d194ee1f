/*
 * Lets the user cancel one order by picking a reason from a radio group. onCreate reads the order
 * code from the intent, wires the views, then prepares the cancel request; the submit click sends
 * the code together with the checked button's text.
 */
package com.syrazo.nestle.ui.order

import android.os.Bundle
import android.view.View
import android.widget.RadioButton
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import kotlinx.android.synthetic.main.activity_cancel.*

class OrderCancelActivity : BaseActivity() {
    private lateinit var orderCode:String
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initFullScreen()
        setContentView(R.layout.activity_cancel)
        // The !! throws a NullPointerException when the intent has no "JASJFSALFJSA" extra, so
        // this screen needs that extra to open.
        orderCode = intent?.getStringExtra("JASJFSALFJSA")!!
        initView()
        initRequest()
    }

    private lateinit var submitData:LoadData<Void>
    private fun initRequest(){
        submitData = LoadData<Void>(Api.AppOrderCancel,this)
        submitData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                showToast(result.message)
                // Closes the screen once the cancel request completes, after showing the server
                // message; the list or detail that opened it reloads.
                setResult(RESULT_OK)
                finish()
            }
        })
    }

    private fun initView(){
        tv_submit.setOnClickListener(this)
        // Checking any reason enables the submit button.
        radio.setOnCheckedChangeListener { _, _ ->
            tv_submit.isEnabled = true
        }
    }
    override fun onClick(v: View) {

        when(v.id){
            R.id.tv_submit -> {
                // Takes the label of the checked radio button and sends it as the cancel reason.
                val reason = radio.findViewById<RadioButton>(radio.checkedRadioButtonId)
                submitData._refreshData(
                    "orderCode" to orderCode,
                    "cancelReason" to reason.text.toString()
                )
            }
        }
    }

}
