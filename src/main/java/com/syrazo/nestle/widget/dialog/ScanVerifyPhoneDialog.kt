/*
 * The confirm button checks the typed number, and a valid one goes to loadData as "phone".
 * loadData's completion handler, set once in init, turns the answer into a MemberInfo and starts
 * the outbound screen. The dialog holds no state besides the input field.
 */
package com.syrazo.nestle.widget.dialog

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.widget.EditText
import android.widget.Toast
import com.syrazo.nestle.Constant
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseDialog
import com.syrazo.nestle.entity.MemberInfo
import com.syrazo.nestle.entity.OutboundUserEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.ui.store.ScanOutboundDetailActivity
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Strings
import com.zhusx.kotlin.Intents

/**
 * Finds the member by the phone number typed in (Api.OutboundUser) instead of a scanned member
 * code, and opens the outbound screen for that member.
 */
class ScanVerifyPhoneDialog(val activity: Activity) : BaseDialog(activity) {

    /**
     * A single request is reused for every confirm, so repeated taps all go through the same
     * listener.
     */
    private val loadData = LoadData<OutboundUserEntity>(Api.OutboundUser, activity)

    init {
        setContentView(R.layout.dialog_scan_verify_phone)
        _setBackgroundColor(Color.TRANSPARENT)
        val editPhone = findViewById<EditText>(R.id.edit_phone)
        findViewById<View>(R.id.tv_cancel).setOnClickListener { dismiss() }
        findViewById<View>(R.id.tv_confirm).setOnClickListener {
            val phone = editPhone.text.toString().trim()
            // The empty check comes first, so a blank field gets its own message rather than the
            // "wrong number" one.
            if (phone.isEmpty()) {
                Toast.makeText(context, "请输入会员手机号", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // Only numbers that _Strings.isMobilePhone accepts reach the backend.
            if (!_Strings.isMobilePhone(phone)) {
                Toast.makeText(context, "手机号有误，请重新输入", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            loadData._refreshData("phone" to phone)
        }
        loadData._setOnLoadingListener(object : SimpleProgressRequestListener<OutboundUserEntity>(activity) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<OutboundUserEntity>) {
                // If the answer has no data, the handler stops here: the dialog stays open and the
                // number stays typed.
                val user = result.data ?: return
                // The field is cleared before dismissing, so the next time this dialog is shown it
                // starts empty.
                editPhone.setText("")
                dismiss()
                // Only the id, image, nick name and phone of the answer travel on, under
                // Constant.EXTRA_DATA.
                Intents.internalStartActivity(activity, ScanOutboundDetailActivity::class.java,
                        Constant.EXTRA_DATA to MemberInfo(user.id, user.image, user.nickName, user.phone))
            }
        })
    }
}
