/*
 * Lets the user fill in and submit a store's invoice details, optionally prefilled from an
 * InvoiceInfoEntity passed as JSON in the intent. onCreate builds the views first and then three
 * LoadData requests. Tapping an image slot records it in index and picks a photo, and the picked
 * file is uploaded. An uploaded licence image goes on to OCR, which fills the licence name and
 * number, and the confirm button validates the form and submits it. The invoice type lives only in
 * the isSelected state of the two type tabs, the region lives in the six area fields, and a
 * successful submit returns RESULT_OK and closes the screen.
 */
package com.syrazo.nestle.ui.store

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.google.gson.Gson
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.InvoiceInfoEntity
import com.syrazo.nestle.entity.OCREntity
import com.syrazo.nestle.entity.UploadEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleRequestListener
import com.syrazo.nestle.ui.common.PhotoViewActivity
import com.syrazo.nestle.widget.UploadImageView
import com.syrazo.nestle.widget.dialog.AddressSelectDialog
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Uris
import com.zhusx.kotlin.Intents
import org.json.JSONObject

class InvoiceAddActivity : BaseActivity() {

    // Which image slot the picked photo is for: 10 = licence image, 11 = special invoice authorisation
    var index = 0
    /**
     * Parsed from the "SFSAFAFS" extra; stays null when the extra is absent, since Gson returns
     * null for null input, so the form starts empty and the submitted id is null.
     */
    private var data: InvoiceInfoEntity? = null
    /**
     * Uploads one picked file per call; its second argument carries the slot number so the result
     * handler knows which view to fill.
     */
    private lateinit var uploadData: LoadData<UploadEntity>
    /**
     * Sends an uploaded licence image URL for recognition; its handler overwrites the licence name
     * and number fields.
     */
    lateinit var ocrData: LoadData<OCREntity>
    /**
     * Posts the whole form; only its success path is handled in this class.
     */
    private lateinit var submitData: LoadData<Void>
    private lateinit var areaDialog: AddressSelectDialog
    /**
     * Province, city and district codes for the invoice address, written by the dialog callback or
     * the prefill; only the first is checked before submit.
     */
    private var invoiceAreaCode1: String? = null
    private var invoiceAreaCode2: String? = null
    private var invoiceAreaCode3: String? = null
    /**
     * Display names matching the three codes, sent with the submit and joined with hyphens in
     * tv_invoiceAddress.
     */
    private var invoiceAreaName1: String? = null
    private var invoiceAreaName2: String? = null
    private var invoiceAreaName3: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invoice_add)
        data = Gson().fromJson(intent?.getStringExtra("SFSAFAFS"), InvoiceInfoEntity::class.java)
        // initView runs before the requests exist; this works because its performClick calls only
        // reach the invoice type branches of onClick, which touch no LoadData.
        initView()
        initRequest()
    }

    private fun initRequest() {
        uploadData = LoadData<UploadEntity>(Api.UploadFile, this).also {
            it._setOnLoadingListener(object : SimpleRequestListener<UploadEntity>() {
                override fun onLoadComplete(
                    api: Api,
                    request: HttpRequest,
                    result: IHttpResult<UploadEntity>
                ) {
                    // A result without a fileUrl is dropped silently, leaving the slot unchanged.
                    val url = result.data?.fileUrl ?: return
                    // The slot travels with the upload (its second argument), so an image lands in
                    // the slot tapped when it was picked. Only the licence slot (10) triggers OCR,
                    // and every other value goes to the authorisation slot.
                    if (request.args[1] == 10) {
                        findViewById<UploadImageView>(R.id.iv_invoiceLicenseImg).loadUrlImage(url)
                        // ocrData is a lateinit assigned below; this only works because
                        // initRequest assigns it before any upload can complete.
                        ocrData._refreshData("shopLicenseImg" to url)
                    } else {
                        findViewById<UploadImageView>(R.id.iv_invoiceSpeciallyAuth).loadUrlImage(url)
                    }
                }
            })
        }
        ocrData = LoadData<OCREntity>(Api.RegisterOCR, this).also {
            it._setOnLoadingListener(object : SimpleRequestListener<OCREntity>() {
                override fun onLoadComplete(
                    api: Api,
                    request: HttpRequest,
                    result: IHttpResult<OCREntity>
                ) {
                    // Missing OCR data leaves the fields alone; otherwise the recognised values
                    // replace whatever the user typed.
                    result.data?.apply {
                        findViewById<EditText>(R.id.edit_invoiceLicenseName).setText(this.shopLicenseName)
                        findViewById<EditText>(R.id.edit_invoiceLicenseCode).setText(this.shopLicenseNumber)
                    }
                }
            })
        }
        submitData = LoadData<Void>(Api.InvoiceAdd, this).also {
            it._setOnLoadingListener(object : SimpleRequestListener<Void>() {
                override fun onLoadComplete(
                    api: Api,
                    request: HttpRequest,
                    result: IHttpResult<Void>
                ) {
                    // Tells the caller the invoice data changed, then closes the screen.
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            })
        }
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_invoiceAddress).setOnClickListener(this)
        findViewById<UploadImageView>(R.id.iv_invoiceLicenseImg).setOnClickListener(this)
        findViewById<UploadImageView>(R.id.iv_invoiceSpeciallyAuth).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_invoiceAddress).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_invoiceType1).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_invoiceType2).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_authDemo).setOnClickListener(this)
        // The callback delivers all three levels together, so codes and names are always replaced
        // as a set; picking province A, city B and district C shows "A-B-C".
        areaDialog = AddressSelectDialog(this).also {
            it.setListener(object : AddressSelectDialog.CallbackListener {
                override fun callback(
                    provinceId: String,
                    provinceName: String,
                    cityId: String,
                    cityName: String,
                    areaId: String,
                    areaName: String
                ) {
                    invoiceAreaCode1 = provinceId
                    invoiceAreaCode2 = cityId
                    invoiceAreaCode3 = areaId
                    invoiceAreaName1 = provinceName
                    invoiceAreaName2 = cityName
                    invoiceAreaName3 = areaName
                    findViewById<TextView>(R.id.tv_invoiceAddress).text =
                        "${provinceName}-${cityName}-${areaName}"
                }
            })
        }
        // Selects type 1 by default, so layout_32 and layout_33 start hidden even when no entity
        // was passed.
        findViewById<TextView>(R.id.tv_invoiceType1).performClick()
        data?.apply {
            // Compared as a string; any value other than "1", including null, selects type 2.
            if (this.invoiceType == "1") {
                findViewById<TextView>(R.id.tv_invoiceType1).performClick()
            } else {
                findViewById<TextView>(R.id.tv_invoiceType2).performClick()
            }
            // Copied into the activity fields, so a prefilled region passes the area check on
            // submit without reopening the dialog.
            this@InvoiceAddActivity.invoiceAreaCode1 = this.areaCode1
            this@InvoiceAddActivity.invoiceAreaCode2 = this.areaCode2
            this@InvoiceAddActivity.invoiceAreaCode3 = this.areaCode3
            this@InvoiceAddActivity.invoiceAreaName1 = this.areaName1
            this@InvoiceAddActivity.invoiceAreaName2 = this.areaName2
            this@InvoiceAddActivity.invoiceAreaName3 = this.areaName3
            findViewById<UploadImageView>(R.id.iv_invoiceLicenseImg).loadUrlImage(this.licenseImg)
            findViewById<UploadImageView>(R.id.iv_invoiceSpeciallyAuth).loadUrlImage(this.speciallyAuth)
            findViewById<EditText>(R.id.edit_invoiceLicenseName).setText(this.licenseName)
            findViewById<EditText>(R.id.edit_invoiceCompanyAddress).setText(this.companyAddress)
            findViewById<EditText>(R.id.edit_invoiceCompanyContacts).setText(this.companyContacts)
            findViewById<EditText>(R.id.edit_invoiceAccountName).setText(this.accountName)
            findViewById<EditText>(R.id.edit_invoiceAccountCode).setText(this.accountCode)
            findViewById<EditText>(R.id.edit_invoiceContacts).setText(this.contacts)
            findViewById<EditText>(R.id.edit_invoiceLicenseCode).setText(this.licenseNumber)
            findViewById<EditText>(R.id.edit_invoicePhone).setText(this.phone)
            findViewById<TextView>(R.id.tv_invoiceAddress).text =
                "${this.areaName1}-${this.areaName2}-${this.areaName3}"
            findViewById<EditText>(R.id.edit_invoiceAddress).setText(this.address)
        }
    }

    /**
     * Routes clicks for the views registered in initView; the type branches also run from the
     * performClick calls made there.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_invoiceLicenseImg -> {
                // index keeps the last tapped slot until another slot is tapped, and
                // onSelectPhotoForResult reads it when the picker returns.
                index = 10
                selectPhoto()
            }
            R.id.iv_invoiceSpeciallyAuth -> {
                index = 11
                selectPhoto()
            }
            R.id.tv_invoiceAddress -> {
                areaDialog.showSelect()
            }
            R.id.tv_invoiceType1 -> {
                // These two flags are the only record of the chosen type; the confirm branch reads
                // tv_invoiceType2.isSelected to decide which fields to validate and send.
                findViewById<TextView>(R.id.tv_invoiceType1).isSelected = true
                findViewById<TextView>(R.id.tv_invoiceType2).isSelected = false
                // Type 1 hides layout_32 and layout_33 and type 2 shows them, matching the submit
                // path, which only reads the extra fields for type 2.
                findViewById<LinearLayout>(R.id.layout_32).visibility = View.GONE
                findViewById<LinearLayout>(R.id.layout_33).visibility = View.GONE
            }
            R.id.tv_invoiceType2 -> {
                findViewById<TextView>(R.id.tv_invoiceType1).isSelected = false
                findViewById<TextView>(R.id.tv_invoiceType2).isSelected = true
                findViewById<LinearLayout>(R.id.layout_32).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.layout_33).visibility = View.VISIBLE
            }
            R.id.tv_confirm -> {
                // Checks run top to bottom, and the first empty value shows a toast and returns
                // from onClick, because apply is inline and return leaves the enclosing function;
                // nothing is sent until every check passes.
                JSONObject().apply {
                    // The licence URL is read back from the view, so it is set only once an image
                    // has been uploaded into the slot or loaded from the prefill.
                    val licenseImg = findViewById<UploadImageView>(R.id.iv_invoiceLicenseImg).imageUrl
                    if (licenseImg.isNullOrEmpty()) {
                        showToast("请上传开票主体营业执照")
                        return
                    }
                    val licenseName = findViewById<EditText>(R.id.edit_invoiceLicenseName).text.toString()
                    if (licenseName.isEmpty()) {
                        showToast("请输入营业执照名称")
                        return
                    }
                    val licenseNumber = findViewById<EditText>(R.id.edit_invoiceLicenseCode).text.toString()
                    if (licenseNumber.isEmpty()) {
                        showToast("请输入营业执照编号")
                        return
                    }
                    // For type 1 these stay null and go out as null values in the submit.
                    var speciallyAuth: String? = null
                    var companyAddress: String? = null
                    var companyContacts: String? = null
                    var accountName: String? = null
                    var accountCode: String? = null
                    val invoiceType: String
                    // Type 2 also requires the authorisation image and the four company and
                    // account fields, checked in that order.
                    if (findViewById<TextView>(R.id.tv_invoiceType2).isSelected) {
                        invoiceType = "2"
                        speciallyAuth = findViewById<UploadImageView>(R.id.iv_invoiceSpeciallyAuth).imageUrl
                        if (speciallyAuth.isNullOrEmpty()) {
                            showToast("请上专票传授权文件")
                            return
                        }
                        companyAddress = findViewById<EditText>(R.id.edit_invoiceCompanyAddress).text.toString()
                        if (companyAddress.isEmpty()) {
                            showToast("请输入单位地址")
                            return
                        }
                        companyContacts = findViewById<EditText>(R.id.edit_invoiceCompanyContacts).text.toString()
                        if (companyContacts.isEmpty()) {
                            showToast("请输入单位联系电话")
                            return
                        }
                        accountName = findViewById<EditText>(R.id.edit_invoiceAccountName).text.toString()
                        if (accountName.isEmpty()) {
                            showToast("请输入开户账户名")
                            return
                        }
                        accountCode = findViewById<EditText>(R.id.edit_invoiceAccountCode).text.toString()
                        if (accountCode.isEmpty()) {
                            showToast("请输入账号")
                            return
                        }
                    } else {
                        invoiceType = "1"
                    }
                    val contacts = findViewById<EditText>(R.id.edit_invoiceContacts).text.toString()
                    if (contacts.isEmpty()) {
                        showToast("请输入发票收件人")
                        return
                    }
                    val phone = findViewById<EditText>(R.id.edit_invoicePhone).text.toString()
                    if (phone.isEmpty()) {
                        showToast("请输入联系电话")
                        return
                    }
                    // Only the province code is tested; the city and district codes are sent as
                    // stored.
                    if (invoiceAreaCode1.isNullOrEmpty()) {
                        showToast("请选择区域")
                        return
                    }
                    val address = findViewById<EditText>(R.id.edit_invoiceAddress).text.toString()
                    if (address.isEmpty()) {
                        showToast("请输入详细地址")
                        return
                    }
                    put("licenseImg", licenseImg)
                    put("licenseName", licenseName)
                    put("licenseNumber", licenseNumber)
                    put("invoiceType", invoiceType)
                    put("contacts", contacts)
                    put("address", address)
                    put("phone", phone)
                    put("areaCode1", invoiceAreaCode1)
                    put("areaCode2", invoiceAreaCode2)
                    put("areaCode3", invoiceAreaCode3)
                    put("areaName1", invoiceAreaName1)
                    put("areaName2", invoiceAreaName2)
                    put("areaName3", invoiceAreaName3)
                    // id comes from the prefilled entity and shopId from the current store in
                    // UserInfoManager, so either may be null; updateType is always the fixed
                    // string "2".
                    submitData._refreshData(
                        "id" to data?.id,
                        "shopId" to UserInfoManager.store?.id,
                        "accountCode" to accountCode,
                        "accountName" to accountName,
                        "address" to address,
                        "areaCode1" to invoiceAreaCode1,
                        "areaCode2" to invoiceAreaCode2,
                        "areaCode3" to invoiceAreaCode3,
                        "areaName1" to invoiceAreaName1,
                        "areaName2" to invoiceAreaName2,
                        "areaName3" to invoiceAreaName3,
                        "companyAddress" to companyAddress,
                        "companyContacts" to companyContacts,
                        "contacts" to contacts,
                        "invoiceType" to invoiceType,
                        "licenseImg" to licenseImg,
                        "licenseName" to licenseName,
                        "licenseNumber" to licenseNumber,
                        "phone" to phone,
                        "speciallyAuth" to speciallyAuth,
                        "updateType" to "2"
                    )
                }
            }
            R.id.iv_authDemo -> {
                // Opens PhotoViewActivity with a one-item list holding the resource URI of the
                // bundled demo image, passed under the same "SFSAFAFS" key this activity reads.
                Intents.internalStartActivity(this, PhotoViewActivity::class.java,
                    "SFSAFAFS" to mutableListOf(_Uris.fromResource(this, R.drawable.ic_auth_demo).toString()))
            }
        }
    }

    override fun onSelectPhotoForResult(filePath: List<String>) {
        // Only the first picked path is uploaded, with its slot. An empty list would throw here.
        uploadData._refreshData(filePath.first(), index)
    }
}
