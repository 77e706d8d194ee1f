/*
 * A bottom sheet that must be filled by one of the setData overloads before it is confirmed,
 * because submit reads the code and delivery type that show() stored. The confirm button runs
 * submit(), which checks the form and starts submitData. The listener registered once in init then
 * reacts to the request's completion. Until setData runs, both stored values are null, and a
 * confirm sends them as null.
 */
package com.syrazo.nestle.widget.dialog

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseDialog
import com.syrazo.nestle.entity.GiftWriteInfoEntity
import com.syrazo.nestle.entity.ShopWriteHistoryEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest

/**
 * Hands a written-off gift over: by express (deliveryType "1": carrier and tracking number) or to
 * the member in the store. The hand-over goes to Api.GiftGetType (the voucher's delivery); success
 * calls the callback (0, null) and closes the dialog.
 */
class GiftWriteDialog(activity: Activity) : BaseDialog(activity) {

    /**
     * Copied from the last setData call. They outlive the views, so submit does not depend on what
     * the layout currently shows.
     */
    private var redeemCode: String? = null
    private var deliveryType: String? = null

    /**
     * One request object serves every confirm. Its completion listener is attached once in init,
     * so each later _refreshData reuses it.
     */
    private val submitData = LoadData<String>(Api.GiftGetType, activity)

    init {
        setContentView(R.layout.dialog_gift_write)
        _setBackgroundColor(Color.TRANSPARENT)
        _setGravity(Gravity.BOTTOM)
        findViewById<View>(R.id.iv_close).setOnClickListener { dismiss() }
        findViewById<View>(R.id.tv_confirm).setOnClickListener { submit() }
        submitData._setOnLoadingListener(object : SimpleProgressRequestListener<String>(activity) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<String>) {
                Toast.makeText(context, "操作成功", Toast.LENGTH_SHORT).show()
                _callBackListener?.callBack(0, null)
                dismiss()
            }
        })
    }

    fun setData(data: GiftWriteInfoEntity?) {
        show(data?.voucherName, data?.redeemCode, data?.deliveryType)
    }

    fun setData(data: ShopWriteHistoryEntity.Item) {
        show(data.voucherName, data.redeemCode, data.deliveryType)
    }

    /**
     * Both setData overloads end here, so the nullable entity and the history row fill the dialog
     * the same way.
     */
    private fun show(voucherName: String?, redeemCode: String?, deliveryType: String?) {
        this.redeemCode = redeemCode
        this.deliveryType = deliveryType
        // Only the exact string "1" counts as express. Null, or any other value such as "2", gives
        // the in-store title and hides the carrier and tracking fields.
        val express = deliveryType == "1"
        findViewById<TextView>(R.id.tv_title).text = if (express) "快递发货" else "会员提货"
        findViewById<TextView>(R.id.tv_name).text = voucherName
        findViewById<TextView>(R.id.tv_code).text = "兑换码：${redeemCode.orEmpty()}"
        findViewById<View>(R.id.layout_express).visibility = if (express) View.VISIBLE else View.GONE
        // Both inputs are cleared on every show, so a dialog reused for another gift starts
        // without the previous carrier or tracking number.
        findViewById<EditText>(R.id.edit_company).setText("")
        findViewById<EditText>(R.id.edit_express).setText("")
    }

    private fun submit() {
        // Branches on the stored type, the same test that show() used to pick the layout.
        if (deliveryType == "1") {
            val company = findViewById<EditText>(R.id.edit_company).text.toString().trim()
            val express = findViewById<EditText>(R.id.edit_express).text.toString().trim()
            // Both inputs are trimmed first, so "  " counts as empty. The company is checked
            // before the number, so only the first missing field is reported.
            if (company.isEmpty()) {
                Toast.makeText(context, "请输入快递公司", Toast.LENGTH_SHORT).show()
                return
            }
            if (express.isEmpty()) {
                Toast.makeText(context, "请输入快递单号", Toast.LENGTH_SHORT).show()
                return
            }
            submitData._refreshData("redeemCode" to redeemCode, "deliveryType" to deliveryType,
                    "expressCompany" to company, "expressCode" to express)
        } else {
            // The in-store hand-over sends just the two stored values, with no express keys.
            submitData._refreshData("redeemCode" to redeemCode, "deliveryType" to deliveryType)
        }
    }
}
