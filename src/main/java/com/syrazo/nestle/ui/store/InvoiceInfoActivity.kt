/*
 * Shows the store's saved invoice details and lets the user edit them. On create it wires the two
 * click targets, then builds a LoadData for Api.InvoiceInfo with an InitRequestListener bound to
 * layout_context and starts the first load. initData turns a loaded entity into screen state: an
 * empty panel when there is no record, otherwise the type, the review status and every field.
 * Tapping confirm opens InvoiceAddActivity with the current entity as JSON under request code 22.
 * A RESULT_OK return for that code reloads through the same loadData, so the screen shows the
 * edited record.
 */
package com.syrazo.nestle.ui.store

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import com.bumptech.glide.Glide
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.InvoiceInfoEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.tools.refererUrl
import com.syrazo.nestle.ui.common.PhotoViewActivity
import com.zhusx.core.utils._Uris
import com.zhusx.kotlin.Intents
import com.zhusx.kotlin.toJsonString
import kotlinx.android.synthetic.main.activity_invoice_info.*

/**
 * 发票资料
 */
class InvoiceInfoActivity : BaseActivity() {

    // Last entity shown by initData. It stays null until a record with a real id arrives, and it
    // is what the edit button serializes.
    private var data: InvoiceInfoEntity? = null;
    // Created in initRequest during onCreate. onActivityResult reuses it, so it must exist before
    // any result comes back.
    private lateinit var loadData: LoadData<InvoiceInfoEntity>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invoice_info)
        initView()
        initRequest()
    }

    private fun initRequest() {
        loadData = LoadData(Api.InvoiceInfo, this)
        loadData._setOnLoadingListener(InitRequestListener(this, findViewById(R.id.layout_context), loadData))
        loadData._refreshData()
    }

    // Nothing in this class calls it; its internal visibility lets other code in the module hand
    // over the loaded entity. An id of null or "0" counts as no invoice on file, so only the empty
    // panel shows and the data field is left unchanged.
    internal fun initData(data: InvoiceInfoEntity?) {
        if (data?.id == null || data?.id == "0") {
            layout_body.visibility = View.GONE
            layout_empty.visibility = View.VISIBLE

        } else {
            layout_body.visibility = View.VISIBLE
            layout_empty.visibility = View.GONE


            this.data = data
            if (data != null) {
                // Type "1" hides layout_32 and layout_33, and type "2" shows them and loads the
                // special authorization image. Any other value leaves the type label and both
                // layouts as they were.
                if (data?.invoiceType == "1") {
                    tv_invoiceType.text = "普通发票"
                    layout_32.visibility = View.GONE
                    layout_33.visibility = View.GONE
                } else if (data?.invoiceType == "2") {
                    tv_invoiceType.text = "专用发票"
                    layout_32.visibility = View.VISIBLE
                    layout_33.visibility = View.VISIBLE


                    Glide.with(iv_invoiceSpeciallyAuth).load(data.speciallyAuth?.let { refererUrl(it) }).into(iv_invoiceSpeciallyAuth)

                }


                // A null status becomes an empty string, so it matches no case and tv_tips keeps
                // its previous state. Each known status uses one color for the text and the same
                // color with a 1A alpha prefix for the background.
                when (data?.status ?: "") {
                    "1" -> {
                        tv_tips.visibility = View.VISIBLE
                        tv_tips.setTextColor(Color.parseColor("#FF6000"))
                        tv_tips.setBackgroundColor(Color.parseColor("#1AFF6000"))
                        tv_tips.text = "当前是审核中"
                        tv_confirm.text = "编辑"
                    }
                    "2" -> {
                        tv_tips.visibility = View.VISIBLE
                        tv_tips.setTextColor(Color.parseColor("#0D95C1"))
                        tv_tips.setBackgroundColor(Color.parseColor("#1A0D95C1"))
                        tv_tips.text = "当前是审核通过状态"
                        tv_confirm.text = "编辑"
                    }
                    "3" -> {
                        tv_tips.visibility = View.VISIBLE
                        tv_tips.setTextColor(Color.parseColor("#FE1206"))
                        tv_tips.setBackgroundColor(Color.parseColor("#1AFE1206"))
                        tv_tips.text = "当前是审核驳回状态\n原因:${data?.auditMsg}"
                        tv_confirm.text = "编辑"
                    }
                }


                Glide.with(iv_invoiceLicenseImg).load(data.licenseImg?.let { refererUrl(it) }).into(iv_invoiceLicenseImg)
                tv_invoiceLicenseName.text = data.licenseName
                tv_invoiceCompanyAddress.text = data.companyAddress
                tv_invoiceCompanyContacts.text = data.companyContacts

                tv_invoiceAccountName.text = data.accountName
                tv_invoiceAccountCode.text = data.accountCode
                tv_invoiceContacts.text = data.contacts
                tv_invoiceLicenseCode.text = data.licenseNumber
                tv_invoicePhone.text = data.phone

                // Joins the three area names with dashes, so names A, B and C show as A-B-C.
                tv_invoiceArea.text = "${data.areaName1}-${data.areaName2}-${data.areaName3}"
                tv_invoiceAddress.text = data.address
            }


        }
    }

    private fun initView() {
        tv_confirm.setOnClickListener(this)
        iv_authDemo.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_authDemo -> {
                Intents.internalStartActivity(this, PhotoViewActivity::class.java, arrayOf("SFSAFAFS" to mutableListOf(_Uris.fromResource(this, R.drawable.ic_auth_demo).toString())))
            }
            R.id.tv_confirm -> {
                // data?.toJsonString() is null when no record has been shown yet. 22 is the
                // request code that onActivityResult checks.
                Intents.internalStartActivityForResult(this, InvoiceAddActivity::class.java, 22, arrayOf("SFSAFAFS" to data?.toJsonString()))
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both checks are needed, so a cancelled edit or another request code leaves the screen as
        // loaded. The data parameter here is the result Intent, not the field of the same name.
        if (resultCode == Activity.RESULT_OK && requestCode == 22) {
            loadData._reLoadData(true)
        }
    }
}
