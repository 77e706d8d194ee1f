/*
 * showDialog resets the form for one order, and refundOrderSn and company carry its state to
 * submit. The first tap on tv_company only fetches the carriers; on completion the fetch calls
 * selectCompany again to open the picker. The carrier list is cached for the life of the dialog
 * and reused across orders. Confirm checks the carrier, then the tracking number, before sending.
 */
package com.syrazo.nestle.widget.dialog

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.base.BaseDialog
import com.syrazo.nestle.entity.LogisticsCompanyEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.tools.DialogUtils
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest

/**
 * Uploads the return shipment of an after-sales order: the carrier, picked from
 * Api.LogisticsCompany, and the tracking number, sent with Api.AppAfterUploadLogistics. Success
 * calls the callback (0, null) and closes the dialog.
 */
class AfterLogisticsUploadDialog(val activity: BaseActivity) : BaseDialog(activity) {

    /**
     * Set by showDialog and sent unchanged as refundOrderSn.
     */
    private var refundOrderSn = ""
    private var company: LogisticsCompanyEntity? = null
    /**
     * Null until the first fetch succeeds, then kept, so later orders never fetch it again.
     */
    private var companies: List<LogisticsCompanyEntity>? = null

    private val companyData = LoadData<List<LogisticsCompanyEntity>>(Api.LogisticsCompany, activity)
    private val submitData = LoadData<Void>(Api.AppAfterUploadLogistics, activity)

    init {
        setContentView(R.layout.dialog_after_logistics_upload)
        _setBackgroundColor(Color.TRANSPARENT)
        _setGravity(Gravity.BOTTOM)
        findViewById<View>(R.id.iv_close).setOnClickListener { dismiss() }
        findViewById<View>(R.id.tv_company).setOnClickListener { selectCompany() }
        findViewById<View>(R.id.tv_confirm).setOnClickListener { submit() }

        companyData._setOnLoadingListener(object : SimpleProgressRequestListener<List<LogisticsCompanyEntity>>(activity) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<List<LogisticsCompanyEntity>>) {
                companies = result.data
                // With companies now set, this call opens the picker instead of fetching again.
                selectCompany()
            }
        })
        submitData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(activity) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                activity.showToast("提交成功")
                // Code 0 with null data tells the caller only that the upload succeeded.
                _callBackListener?.callBack(0, null)
                dismiss()
            }
        })
    }

    /** Opens the dialog for one after-sales order; [refundFreight] is shown as the refund amount. */
    fun showDialog(refundOrderSn: String, refundFreight: String?) {
        this.refundOrderSn = refundOrderSn
        // Clearing the carrier and tracking number lets a reused dialog start blank for the next
        // order.
        company = null
        findViewById<TextView>(R.id.tv_company).text = ""
        findViewById<EditText>(R.id.edit_code).setText("")
        findViewById<TextView>(R.id.tv_amount).apply {
            // Hidden when blank, though the text is still set either way.
            visibility = if (refundFreight.isNullOrBlank()) View.GONE else View.VISIBLE
            text = "退款金额：¥$refundFreight"
        }
        show()
    }

    /** The carriers are loaded on the first tap and then picked from a list. */
    private fun selectCompany() {
        val list = companies
        if (list == null) {
            companyData._refreshData()
            return
        }
        DialogUtils.selectItem(activity, "选择物流公司", list, company) {
            company = it
            findViewById<TextView>(R.id.tv_company).text = it.name
        }
    }

    private fun submit() {
        // Trimming means a tracking number of only spaces counts as empty.
        val code = findViewById<EditText>(R.id.edit_code).text.toString().trim()
        // The local copy lets the later null check smart-cast the carrier.
        val company = company
        // The carrier is checked first, so when both are missing only its message shows.
        if (company == null) {
            activity.showToast("请选择物流公司")
            return
        }
        if (code.isEmpty()) {
            activity.showToast("请输入物流单号")
            return
        }
        // The carrier's code and name are sent together.
        submitData._refreshData("refundOrderSn" to refundOrderSn, "logisticsCompanyCode" to company.code,
                "logisticsCompanyName" to company.name, "trackingCode" to code)
    }
}
