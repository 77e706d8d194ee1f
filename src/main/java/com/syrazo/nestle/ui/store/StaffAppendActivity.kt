/*
 * Adds a staff member. initView wires the cancel and confirm buttons, and initRequest prepares an
 * Api.StaffEdit request whose completion shows a toast and closes the screen. onClick checks the
 * form before sending it. The request is built only in initRequest and sent only from the confirm
 * branch, so onCreate must run before any click is handled.
 */
package com.syrazo.nestle.ui.store

import android.os.Bundle
import android.view.View
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.tools.Utils
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import kotlinx.android.synthetic.main.activity_staff_add.*

class StaffAppendActivity : BaseActivity() {

    private lateinit var loadData : LoadData<Void>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_staff_add)
        initView()
        initRequest()
    }

    private fun initRequest() {
        loadData = LoadData(Api.StaffEdit, this)
        loadData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                showToast("添加成功")
                finish()
            }
        })
    }

    private fun initView(){
        tv_cancel.setOnClickListener(this)
        tv_confirm.setOnClickListener(this)
        Utils.checkSubmit(tv_confirm, edit_name, edit_phone, edit_pwd, edit_pwd2)
    }

    override fun onClick(v: View) {
        when(v.id){
            R.id.tv_cancel->finish()
            R.id.tv_confirm->{
                val name = edit_name.text.toString()
                // Checks stop at the first failure, in the order name, phone, password, then
                // confirmation; each failure shows its own toast and sends nothing.
                if(name.isEmpty()){
                    showToast("请输入真实姓名")
                    return
                }
                val phone = edit_phone.text.toString()
                if(phone.isEmpty()){
                    showToast("请输入手机号")
                    return
                }
                val pwd = edit_pwd.text.toString()
                if(pwd.isEmpty()){
                    showToast("请输入初始密码")
                    return
                }
                // The two password fields must match exactly; e.g. "abc" and "abc " differ,
                // because no trimming is done.
                if(pwd != edit_pwd2.text.toString()){
                    showToast("输入的两次密码不一致")
                    return
                }
                // Sends the phone, name and password with a fixed status of 1; the phone is only
                // checked for being non-empty.
                loadData._refreshData("phone" to phone, "realName" to name, "pwd" to pwd, "status" to 1)
            }
        }
    }
}
