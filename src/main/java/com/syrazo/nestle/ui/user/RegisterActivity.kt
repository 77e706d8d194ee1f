/*
 * Collects a store registration form (contact, password, store details and photos, business
 * licence and ID, optional invoice details) and submits it to the server. Each photo slot sets the
 * shared index field and calls selectPhoto. The picked file is uploaded through uploadData, and
 * the upload callback uses index to load the returned URL into the matching image view. Licence
 * uploads also run OCR to prefill text fields. When the intent carries a RegisterInfoEntity, or
 * the user is logged in, initData refills the form and, depending on status, shows a message or
 * locks the inputs. The submit branch of onClick validates fields in a fixed order and sends
 * everything through submitData.
 */
package com.syrazo.nestle.ui.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.core.widget.NestedScrollView
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.OCREntity
import com.syrazo.nestle.entity.RegisterInfoEntity
import com.syrazo.nestle.entity.UploadEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.network.SimpleRequestListener
import com.syrazo.nestle.tools.Utils
import com.syrazo.nestle.ui.common.PhotoViewActivity
import com.syrazo.nestle.ui.common.WebActivity
import com.syrazo.nestle.widget.dialog.AddressSelectDialog
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._EditTexts
import com.zhusx.core.utils._Uris
import com.zhusx.kotlin.Intents
import com.zhusx.kotlin.dp
import kotlinx.android.synthetic.main.activity_register.*
import org.json.JSONObject

class RegisterActivity : BaseActivity() {

    /**
     * OCR request for licence photos. The upload callback fires it after slots 3 and 10, and its
     * result is routed by selectOcrIndex.
     */
    lateinit var ocrData: LoadData<OCREntity>
    private lateinit var checkCodeData: LoadData<Void>
    private lateinit var uploadData: LoadData<UploadEntity>
    private lateinit var submitData: LoadData<Void>

    /**
     * SMS code and user name arrive through intent extras or initData and are sent back unchanged
     * on submit; userName is also shown in tv_phone.
     */
    private var smsCode: String? = null
    var userName: String? = null

    /**
     * Store area picked in AddressSelectDialog. A null or empty areaCode1 blocks submit.
     */
    private var areaName1: String? = null
    private var areaName2: String? = null
    private var areaName3: String? = null
    private var areaCode1: String? = null
    private var areaCode2: String? = null
    private var areaCode3: String? = null

    /**
     * Invoice area, filled by the same dialog when selectAddressIndex is 1, or copied over in
     * initData. A null or empty invoiceAreaCode1 blocks submit only while invoicing is open.
     */
    private var invoiceAreaName1: String? = null
    private var invoiceAreaName2: String? = null
    private var invoiceAreaName3: String? = null
    private var invoiceAreaCode1: String? = null
    private var invoiceAreaCode2: String? = null
    private var invoiceAreaCode3: String? = null

    /**
     * Sent as "id" on submit. It stays null unless initData ran with existing registration info.
     */
    private var registerId: String? = null
    private lateinit var areaDialog: AddressSelectDialog
    /**
     * Tells the shared areaDialog listener which address the pick is for: 0 is the store address
     * (tv_address), 1 is the invoice address (tv_invoiceAddress).
     */
    private var selectAddressIndex = 0

    /**
     * The setup order matters. initView must register click listeners before initData calls
     * performClick. initRequest must create ocrData and the other loaders before any upload or
     * submit can fire.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        userName = intent?.getStringExtra("userName")
        smsCode = intent?.getStringExtra("smsCode")
        // Registration info handed over by the caller; a missing extra or a wrong type gives null,
        // and the form stays blank.
        val info = intent?.getSerializableExtra("SFSAFAFS") as? RegisterInfoEntity
        initView()
        initRequest()
        if (info != null) initData(info)
    }

    /**
     * Photo slot waiting for an upload result. onClick sets it (1–6, 8–11), and uploadData's
     * callback reads it when the upload completes, so it must still hold the slot's value at that
     * time.
     */
    var index = 0
    private fun initRequest() {
        uploadData = LoadData(Api.UploadFile, this)
        uploadData._setOnLoadingListener(object : SimpleProgressRequestListener<UploadEntity>(this) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<UploadEntity>) {
                // Routes the uploaded URL by slot. For example, index 5 (set by iv_back) loads the
                // URL into iv_back. Values with no branch here, such as 8 and 9, leave every view
                // unchanged.
                when (index) {
                    1 -> iv_storeHeader.loadUrlImage(result.data.fileUrl)
                    2 -> iv_store.loadUrlImage(result.data.fileUrl)
                    // Business licence slot: selectOcrIndex is set to 0 before OCR starts, so the
                    // OCR result fills the business name, number and legal-person fields.
                    3 -> {
                        selectOcrIndex = 0
                        iv_business.loadUrlImage(result.data.fileUrl)
                        ocrData._refreshData("shopLicenseImg" to result.data.fileUrl, "userName" to userName)
                    }
                    4 -> iv_front.loadUrlImage(result.data.fileUrl)
                    5 -> iv_back.loadUrlImage(result.data.fileUrl)
                    6 -> iv_foodLicenseImage.loadUrlImage(result.data.fileUrl)
                    // Invoice licence slot: selectOcrIndex 1 sends the OCR name and number to the
                    // invoice licence fields instead.
                    10 -> {
                        selectOcrIndex = 1
                        iv_invoiceLicenseImg.loadUrlImage(result.data.fileUrl)
                        ocrData._refreshData("shopLicenseImg" to result.data.fileUrl, "userName" to userName)
                    }
                    11 -> iv_invoiceSpeciallyAuth.loadUrlImage(result.data.fileUrl)
                }
            }
        })
        checkCodeData = LoadData(Api.CheckRegisterCode, this)
        checkCodeData._setOnLoadingListener(object : SimpleRequestListener<Void>() {
            // Shows the server's rejection message as an error on the invite-code field; an empty
            // message leaves the field as it is.
            override fun onLoadError(api: Api, request: HttpRequest, result: IHttpResult<Void>?, net: Boolean, message: String) {
                if (message.isNotEmpty()) {
                    edit_registerCode.error = message
                }
            }
        })
        ocrData = LoadData(Api.RegisterOCR, this)
        ocrData._setOnLoadingListener(object : SimpleRequestListener<OCREntity>() {
            override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<OCREntity>) {
                result.data?.apply {
                    // selectOcrIndex is read when the OCR response arrives, not when the request
                    // was made. A null result.data skips both branches.
                    if (selectOcrIndex == 0) {
                        edit_businessName.setText(this.shopLicenseName)
                        edit_businessCode.setText(this.shopLicenseNumber)
                        edit_legalName.setText(this.legalPersonName)
                    }else{
                        edit_invoiceLicenseName.setText(this.shopLicenseName)
                        edit_invoiceLicenseCode.setText(this.shopLicenseNumber)
                    }
                }
            }
        })
        submitData = LoadData(Api.Register, this)
        submitData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this) {
            // On success, opens the status screen, reports RESULT_OK to the caller and closes this
            // form.
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                Intents.internalStartActivity(this@RegisterActivity, RegisterStatusActivity::class.java, emptyArray())
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
        // A logged-in user's existing registration is fetched and applied through initData, which
        // can override values taken from the intent in onCreate.
        if (UserInfoManager.isLogin()) {
            val registerInfoData = LoadData<RegisterInfoEntity>(Api.RegisterInfo, this)
            // The listener is given layout_context, and super.onLoadComplete runs before the form
            // is filled.
            registerInfoData._setOnLoadingListener(object : SimpleProgressRequestListener<RegisterInfoEntity>(this, layout_context) {
                override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<RegisterInfoEntity>) {
                    super.onLoadComplete(api, request, result)
                    result.data?.apply {
                        initData(this)
                    }
                }
            })
            registerInfoData._refreshData()
        }
    }

    /**
     * Every control routes to this activity's onClick, so the behaviour of each view lives in one
     * when block.
     */
    private fun initView() {
        iv_show.setOnClickListener(this)
        iv_show2.setOnClickListener(this)
        tv_open.setOnClickListener(this)
        tv_close.setOnClickListener(this)
        tv_address.setOnClickListener(this)
        iv_storeHeader.setOnClickListener(this)
        iv_store.setOnClickListener(this)
        iv_business.setOnClickListener(this)
        iv_front.setOnClickListener(this)
        iv_back.setOnClickListener(this)
        iv_foodLicenseImage.setOnClickListener(this)
        tv_invoiceType1.setOnClickListener(this)
        tv_invoiceType2.setOnClickListener(this)
        tv_invoiceAddress.setOnClickListener(this)
        iv_invoiceLicenseImg.setOnClickListener(this)
        iv_invoiceSpeciallyAuth.setOnClickListener(this)
        tv_submit.setOnClickListener(this)
        tv_agree_1.setOnClickListener(this)
        tv_agree_2.setOnClickListener(this)
        tv_agree_3.setOnClickListener(this)
        tv_agree_4.setOnClickListener(this)
        tv_protocol_1.setOnClickListener(this)
        tv_protocol_2.setOnClickListener(this)
        tv_protocol_3.setOnClickListener(this)
        tv_protocol_4.setOnClickListener(this)
        iv_authDemo.setOnClickListener(this)
        tv_public.setOnClickListener(this)
        tv_private.setOnClickListener(this)
        areaDialog = AddressSelectDialog(this)
        // A single dialog serves both address fields. The values go to the store or invoice fields
        // depending on selectAddressIndex at the moment of selection, and the label joins the
        // three names with spaces.
        areaDialog.setListener { id1, name1, id2, name2, id3, name3 ->
            if (selectAddressIndex == 0) {
                areaCode1 = id1
                areaCode2 = id2
                areaCode3 = id3
                areaName1 = name1
                areaName2 = name2
                areaName3 = name3
                tv_address.text = "$name1 $name2 $name3"
            } else {
                invoiceAreaCode1 = id1
                invoiceAreaCode2 = id2
                invoiceAreaCode3 = id3
                invoiceAreaName1 = name1
                invoiceAreaName2 = name2
                invoiceAreaName3 = name3
                tv_invoiceAddress.text = "$name1 $name2 $name3"
            }
        }
        // Shows the intent's user name first; initData may later replace it with the server's
        // value.
        tv_phone.text = userName
        initScroll()
        // Links each password field to its show/hide toggle icon.
        Utils.checkEditCleanEye(edit_pwd, null, iv_show)
        Utils.checkEditCleanEye(edit_pwd2, null, iv_show2)
        // These clicks set the defaults: public account type, invoicing open with layout_31
        // visible, and invoice type 1 with layouts 32 and 33 hidden. They work only because the
        // listeners were registered above.
        tv_public.performClick()
        tv_open.performClick()
        tv_invoiceType1.performClick()
    }

    /**
     * Fills every form field from a saved registration, then applies the status rules. It can run
     * from onCreate with the intent data, or later from the RegisterInfo response, so it may run
     * twice.
     */
    fun initData(info: RegisterInfoEntity) {
        // registerId, userName, smsCode and the area fields are kept in properties because submit
        // reads them from there, not from the views.
        registerId = info.id
        userName = info.userName
        smsCode = info.smsCode
        areaName1 = info.areaName1
        areaName2 = info.areaName2
        areaName3 = info.areaName3
        areaCode1 = info.areaCode1
        areaCode2 = info.areaCode2
        areaCode3 = info.areaCode3
        edit_name.setText(info.contacts)
        tv_phone.text = info.userName
        edit_pwd.setText(info.password)
        edit_pwd2.setText(info.confirmPassword)
        edit_registerCode.setText(info.inviteCode)
        edit_storeName.setText(info.shopName)
        // Area names are joined with spaces, so null names appear as the text "null".
        tv_address.text = "${info.areaName1} ${info.areaName2} ${info.areaName3}"
        edit_address.setText(info.address)
        iv_storeHeader.loadUrlImage(info.shopHeaderImg)
        iv_store.loadUrlImage(info.shopInsideImg)
        iv_business.loadUrlImage(info.shopLicenseImg)
        edit_businessName.setText(info.shopLicenseName)
        edit_businessCode.setText(info.shopLicenseNumber)
        edit_legalName.setText(info.legalPersonName)
        edit_legalNumber.setText(info.idCardNumber)
        iv_front.loadUrlImage(info.idCardFrontImage)
        iv_back.loadUrlImage(info.idCardBackImage)
        // Any isOpenVote other than "1", including null, selects the closed state and hides
        // layout_31.
        if (info.isOpenVote == "1") tv_open.performClick() else tv_close.performClick()
        iv_foodLicenseImage.loadUrlImage(info.foodLicenseImage)

        // With no invoice object, the invoice type and account type keep the defaults set in
        // initView.
        info.invoice?.apply {
            if (this.invoiceType == "1") {
                tv_invoiceType1.performClick()
            } else {
                tv_invoiceType2.performClick()
            }
            // The invoice details are restored only when the invoice has an id other than null or
            // "0"; the invoice type buttons above are applied either way.
            if (id != null && id != "0") {
                // Inside apply, these names resolve to the invoice's own properties if it has
                // them, otherwise to the activity's store area just set above.
                invoiceAreaName1 = areaName1
                invoiceAreaName2 = areaName2
                invoiceAreaName3 = areaName3
                invoiceAreaCode1 = areaCode1
                invoiceAreaCode2 = areaCode2
                invoiceAreaCode3 = areaCode3
                tv_invoiceAddress.text = "$areaName1 $areaName2 $areaName3"
                iv_invoiceLicenseImg.loadUrlImage(licenseImg)
                iv_invoiceSpeciallyAuth.loadUrlImage(speciallyAuth)
                edit_invoiceLicenseName.setText(licenseName)
                edit_invoiceCompanyAddress.setText(companyAddress)
                edit_invoiceCompanyContacts.setText(companyContacts)
                edit_invoiceAccountName.setText(accountName)
                edit_invoiceAccountCode.setText(accountCode)
                edit_invoiceContacts.setText(contacts)
                edit_invoiceLicenseCode.setText(licenseNumber)
                edit_invoicePhone.setText(phone)
                edit_invoiceAddress.setText(address)
                // The account-type buttons are restored only inside this branch, so a saved
                // bankType has no effect without a saved invoice id.
                if (info.bankType == "1") {
                    tv_public.performClick()
                } else {
                    tv_private.performClick()
                }
            }
        }

        // Status 3 and 5 show the server's message. Status 4 also locks the form. Other values,
        // including 1, show no message.
        when (info.status) {
            0 -> {//冻结
                tv_errorMessage.text = "账户已禁用"
                tv_errorMessage.visibility = View.VISIBLE
            }
            2 -> {//审核中
                tv_errorMessage.text = "平台审核中，请耐心等待"
                tv_errorMessage.visibility = View.VISIBLE
            }
            3 -> {
                tv_errorMessage.text = info.message
                tv_errorMessage.visibility = View.VISIBLE
            }
            4 -> {//待开通
                tv_errorMessage.text = "待开通，请耐心等待"
                tv_errorMessage.visibility = View.VISIBLE

                // Disabling the views stops both editing and clicks, so no photo, address or
                // toggle change, and no submit, is possible while the account waits.
                edit_name.isEnabled = false
                tv_phone.isEnabled = false
                edit_pwd.isEnabled = false
                edit_pwd2.isEnabled = false
                edit_registerCode.isEnabled = false
                edit_storeName.isEnabled = false
                tv_address.isEnabled = false
                edit_address.isEnabled = false
                iv_storeHeader.isEnabled = false
                iv_store.isEnabled = false
                iv_business.isEnabled = false
                edit_businessName.isEnabled = false
                edit_businessCode.isEnabled = false
                edit_legalName.isEnabled = false
                edit_legalNumber.isEnabled = false
                iv_front.isEnabled = false
                iv_back.isEnabled = false
                iv_foodLicenseImage.isEnabled = false
                tv_open.isEnabled = false
                tv_close.isEnabled = false
                tv_invoiceType1.isEnabled = false
                tv_invoiceType2.isEnabled = false
                iv_invoiceLicenseImg.isEnabled = false
                iv_invoiceSpeciallyAuth.isEnabled = false
                edit_invoiceLicenseName.isEnabled = false
                edit_invoiceCompanyAddress.isEnabled = false
                edit_invoiceCompanyContacts.isEnabled = false
                edit_invoiceAccountName.isEnabled = false
                edit_invoiceAccountCode.isEnabled = false
                edit_invoiceContacts.isEnabled = false
                edit_invoiceLicenseCode.isEnabled = false
                edit_invoicePhone.isEnabled = false
                edit_invoiceAddress.isEnabled = false
                tv_submit.isEnabled = false
            }
            5 -> {
                tv_errorMessage.text = info.message
                tv_errorMessage.visibility = View.VISIBLE
            }
        }
    }

    /**
     * 0 sends OCR results to the business licence fields, 1 to the invoice licence fields. It is
     * set by the upload callback.
     */
    var selectOcrIndex = 0
    /**
     * Photo slots, toggles and protocol links each act at once. Submit runs a chain of checks that
     * returns at the first failure with a toast.
     */
    override fun onClick(v: View) {
        when (v.id) {
            //表单点击
            R.id.iv_storeHeader -> {
                // Records which slot the next upload result belongs to. selectPhoto later leads to
                // onSelectPhotoForResult.
                index = 1
                selectPhoto()
            }
            R.id.iv_store -> {
                index = 2
                selectPhoto()
            }
            R.id.iv_business -> {
                index = 3
                selectPhoto()
            }
            R.id.iv_front -> {
                index = 4
                selectPhoto()
            }
            R.id.iv_back -> {
                index = 5
                selectPhoto()
            }
            R.id.iv_foodLicenseImage -> {
                index = 6
                selectPhoto()
            }
            R.id.iv_upload8 -> {
                index = 8
                selectPhoto()
            }
            R.id.iv_upload9 -> {
                index = 9
                selectPhoto()
            }
            // Invoice type 1 hides layouts 32 and 33. Type 2 shows them and makes submit require
            // the extra authorisation and account fields.
            R.id.tv_invoiceType1 -> {
                tv_invoiceType1.isSelected = true
                tv_invoiceType2.isSelected = false
                layout_32.visibility = View.GONE
                layout_33.visibility = View.GONE
            }
            R.id.tv_invoiceType2 -> {
                tv_invoiceType1.isSelected = false
                tv_invoiceType2.isSelected = true
                layout_32.visibility = View.VISIBLE
                layout_33.visibility = View.VISIBLE
            }
            // Opens the shared area dialog for the store address.
            R.id.tv_address -> {
                selectAddressIndex = 0
                areaDialog.showSelect()
            }
            // Open and close act as a two-way toggle. Only tv_open.isSelected decides whether
            // submit checks and sends invoice data.
            R.id.tv_open -> {
                tv_open.isSelected = true
                tv_close.isSelected = false
                layout_31.visibility = View.VISIBLE
            }
            R.id.tv_close -> {
                tv_open.isSelected = false
                tv_close.isSelected = true
                layout_31.visibility = View.GONE
            }
            R.id.tv_invoiceAddress -> {
                selectAddressIndex = 1
                areaDialog.showSelect()
            }
            R.id.iv_invoiceLicenseImg -> {
                index = 10
                selectPhoto()
            }
            R.id.iv_invoiceSpeciallyAuth -> {
                index = 11
                selectPhoto()
            }
            // Public and private account types are exclusive. Submit maps private to "2" and
            // public to "1".
            R.id.tv_public -> {
                tv_public.isSelected = true
                tv_private.isSelected = false
            }
            R.id.tv_private -> {
                tv_public.isSelected = false
                tv_private.isSelected = true
            }

            //显示密码
            R.id.iv_show -> {
                // Each tap flips the icon's selected state and shows or hides the matching
                // password field.
                iv_show.isSelected = !iv_show.isSelected
                if (iv_show.isSelected) _EditTexts.showPassword(edit_pwd)
                else _EditTexts.hidePassword(edit_pwd)
            }
            R.id.iv_show2 -> {
                iv_show2.isSelected = !iv_show2.isSelected
                if (iv_show2.isSelected) _EditTexts.showPassword(edit_pwd2)
                else _EditTexts.hidePassword(edit_pwd2)
            }
            // Opens the bundled sample authorisation image in the photo viewer, passed as a
            // one-item list of resource URI strings.
            R.id.iv_authDemo -> {
                Intents.internalStartActivity(this, PhotoViewActivity::class.java, arrayOf(
                        "SFSAFAFS" to mutableListOf(_Uris.fromResource(this, R.drawable.ic_auth_demo).toString())))
            }

            //同意协议
            R.id.tv_agree_1 -> tv_agree_1.isSelected = !tv_agree_1.isSelected
            // Each agreement is a toggle, and all four must be selected before submit sends
            // anything.
            R.id.tv_agree_2 -> tv_agree_2.isSelected = !tv_agree_2.isSelected
            R.id.tv_agree_3 -> tv_agree_3.isSelected = !tv_agree_3.isSelected
            R.id.tv_agree_4 -> tv_agree_4.isSelected = !tv_agree_4.isSelected

            //阅读协议
            R.id.tv_protocol_1 -> Intents.internalStartActivity(this, WebActivity::class.java, arrayOf(
                    "ASDA" to "article",
                    Intent.EXTRA_TITLE to "个人信息保护政策", "EXTRA-ID" to "2"))
            R.id.tv_protocol_2 -> Intents.internalStartActivity(this, WebActivity::class.java, arrayOf(
                    "ASDA" to "article",
                    Intent.EXTRA_TITLE to "平台服务协议", "EXTRA-ID" to "1"))
            R.id.tv_protocol_3 -> Intents.internalStartActivity(this, WebActivity::class.java, arrayOf(
                    "ASDA" to "article",
                    Intent.EXTRA_TITLE to "客户信息保护承诺书", "EXTRA-ID" to "16"))
            R.id.tv_protocol_4 -> Intents.internalStartActivity(this, WebActivity::class.java, arrayOf(
                    "ASDA" to "article",
                    Intent.EXTRA_TITLE to "年度销售合同", "EXTRA-ID" to "17"))

            //提交
            R.id.tv_submit -> {
                // The contact name is rejected only when blank, while most later fields are
                // rejected only when empty, so spaces alone pass those checks.
                val contacts = edit_name.text.toString()
                if(contacts.isBlank()){
                    showToast("请输入联系人")
                    return
                }
                val password = edit_pwd.text.toString()
                if (password.isBlank()) {
                    showToast("请输入密码")
                    return
                }
                val confirmPassword = edit_pwd2.text.toString()
                // The comparison is exact, so passwords that differ only by whitespace are
                // rejected.
                if (password != confirmPassword) {
                    showToast("输入的两次密码不一致")
                    return
                }
                // The invite code is optional and sent as typed, even when empty.
                val inviteCode = edit_registerCode.text.toString()

                //门店信息
                val shopName = edit_storeName.text.toString()
                if (shopName.isEmpty()) {
                    showToast("请输入门店名称")
                    return
                }
                // The store area must come from the dialog; the text in tv_address itself is never
                // checked.
                if (areaCode1.isNullOrEmpty()) {
                    showToast("请选择门店区域")
                    return
                }
                val address = edit_address.text.toString()
                // The detailed address needs more than five characters and must not be digits
                // only. For example, "Road1" (5) fails the length check, "123456" fails the digit
                // check, and "No.12 Road" passes.
                if (address.isEmpty()) {
                    showToast("请输入详细地址")
                    return
                } else if(address.length <= 5) {
                    showToast("请输入完整详细地址")
                    return
                }else if(TextUtils.isDigitsOnly(address)){
                    showToast("详细地址输入有误")
                    return
                }
                // Uploaded images are read back from each view's imageUrl, so a slot counts as
                // filled only if that property is non-empty.
                val shopHeaderImg = iv_storeHeader.imageUrl
                if (shopHeaderImg.isNullOrEmpty()) {
                    showToast("请上传门店正面照")
                    return
                }
                val shopInsideImg = iv_store.imageUrl
                if (shopInsideImg.isNullOrEmpty()) {
                    showToast("请上传门店内部照")
                    return
                }
                val foodLicenseImage = iv_foodLicenseImage.imageUrl
                if (foodLicenseImage.isNullOrEmpty()) {
                    showToast("请上传食品许可证")
                    return
                }
                // 基本信息
                val shopLicenseImg = iv_business.imageUrl
                if (shopLicenseImg.isNullOrEmpty()) {
                    showToast("请上传主体营业执照")
                    return
                }
                val shopLicenseName = edit_businessName.text.toString()
                if (shopLicenseName.isEmpty()) {
                    showToast("请输入营业执照")
                    return
                }
                val shopLicenseNumber = edit_businessCode.text.toString()
                if (shopLicenseNumber.isEmpty()) {
                    showToast("请输入营业执照编号")
                    return
                }
                val legalPersonName = edit_legalName.text.toString()
                if (legalPersonName.isEmpty()) {
                    showToast("请输入法人姓名")
                    return
                }
                val idCardNumber = edit_legalNumber.text.toString()
                if (idCardNumber.isEmpty()) {
                    showToast("请输入法人身份证号")
                    return
                }
                val idCardFrontImage = iv_front.imageUrl
                if (idCardFrontImage.isNullOrEmpty()) {
                    showToast("请输入身份证人像面")
                    return
                }
                val idCardBackImage = iv_back.imageUrl
                if (idCardBackImage.isNullOrEmpty()) {
                    showToast("请输入身份证国徽面")
                    return
                }

                // bankType is required even when invoicing is closed.
                val bankType: String
                if (tv_private.isSelected) {
                    bankType = "2"
                } else if (tv_public.isSelected) {
                    bankType = "1"
                } else {
                    showToast("请选择账户类型")
                    return
                }

                // 是否开启发票
                val jsonObject = JSONObject()
                // invoiceStatus becomes "1" when invoicing is open, after all invoice checks pass,
                // and "0" otherwise. When closed, the JSON object is sent empty.
                val invoiceStatus = if (tv_open.isSelected) {
                    val licenseImg = iv_invoiceLicenseImg.imageUrl
                    if (licenseImg.isNullOrEmpty()) {
                        showToast("请上传开票主体营业执照")
                        return
                    }
                    val licenseName = edit_invoiceLicenseName.text.toString()
                    if (licenseName.isEmpty()) {
                        showToast("请输入营业执照名称")
                        return
                    }
                    val licenseNumber = edit_invoiceLicenseCode.text.toString()
                    if (licenseNumber.isEmpty()) {
                        showToast("请输入营业执照编号")
                        return
                    }
                    // Type 2 adds the authorisation file and the company and account fields to the
                    // JSON and yields "2"; type 1 skips them and yields "1".
                    val invoiceType = if (tv_invoiceType2.isSelected) {
                        val speciallyAuth = iv_invoiceSpeciallyAuth.imageUrl
                        if (speciallyAuth.isNullOrEmpty()) {
                            showToast("请上传授权文件")
                            return
                        }
                        val companyAddress = edit_invoiceCompanyAddress.text.toString()
                        if (companyAddress.isEmpty()) {
                            showToast("请输入单位地址")
                            return
                        }
                        val companyContacts = edit_invoiceCompanyContacts.text.toString()
                        if (companyContacts.isEmpty()) {
                            showToast("请输入单位联系电话")
                            return
                        }
                        val accountName = edit_invoiceAccountName.text.toString()
                        if (accountName.isEmpty()) {
                            showToast("请输入开户账户名")
                            return
                        }
                        val accountCode = edit_invoiceAccountCode.text.toString()
                        if (accountCode.isEmpty()) {
                            showToast("请输入账号")
                            return
                        }
                        // These keys are written only for invoice type 2, so the server sees them
                        // only then.
                        jsonObject.put("accountCode", accountCode)
                        jsonObject.put("accountName", accountName)
                        jsonObject.put("companyAddress", companyAddress)
                        jsonObject.put("companyContacts", companyContacts)
                        jsonObject.put("speciallyAuth", speciallyAuth)
                        "2"
                    } else {
                        "1"
                    }
                    val contacts = edit_invoiceContacts.text.toString()
                    if (contacts.isEmpty()) {
                        showToast("请输入发票收件人")
                        return
                    }
                    val phone = edit_invoicePhone.text.toString()
                    if (phone.isEmpty()) {
                        showToast("请输入联系电话")
                        return
                    }
                    // The invoice area must come from the dialog, using the values saved when
                    // selectAddressIndex was 1.
                    if (invoiceAreaCode1.isNullOrEmpty()) {
                        showToast("请选择区域")
                        return
                    }
                    val invoiceAddress = edit_invoiceAddress.text.toString()
                    if (invoiceAddress.isEmpty()) {
                        showToast("请输入详细地址")
                        return
                    }
                    // Common invoice fields are written for both types, after the type-specific
                    // keys.
                    jsonObject.put("licenseImg", licenseImg)
                    jsonObject.put("licenseName", licenseName)
                    jsonObject.put("licenseNumber", licenseNumber)
                    jsonObject.put("invoiceType", invoiceType)
                    jsonObject.put("contacts", contacts)
                    jsonObject.put("address", invoiceAddress)
                    jsonObject.put("phone", phone)
                    jsonObject.put("areaCode1", invoiceAreaCode1)
                    jsonObject.put("areaCode2", invoiceAreaCode2)
                    jsonObject.put("areaCode3", invoiceAreaCode3)
                    jsonObject.put("areaName1", invoiceAreaName1)
                    jsonObject.put("areaName2", invoiceAreaName2)
                    jsonObject.put("areaName3", invoiceAreaName3)
                    "1"
                } else {
                    "0"
                }
                when {
                    // The agreements are checked in order 1 to 4, and the first one unchecked
                    // names its protocol in the toast. This runs only after every form field is
                    // valid.
                    !tv_agree_1.isSelected -> {
                        showToast("请阅读并同意${tv_protocol_1.text}")
                        return
                    }
                    !tv_agree_2.isSelected -> {
                        showToast("请阅读并同意${tv_protocol_2.text}")
                        return
                    }
                    !tv_agree_3.isSelected -> {
                        showToast("请阅读并同意${tv_protocol_3.text}")
                        return
                    }
                    !tv_agree_4.isSelected -> {
                        showToast("请阅读并同意${tv_protocol_4.text}")
                        return
                    }
                }
                // Values kept in properties (id, userName, smsCode and the area codes and names)
                // are sent next to the field values, with the invoice JSON nested under "invoice".
                submitData._refreshData(
                        "id" to registerId,
                        "contacts" to contacts,
                        "userName" to userName,
                        "confirmPassword" to password,
                        "password" to password,
                        "smsCode" to smsCode,
                        "inviteCode" to inviteCode,
                        "shopName" to shopName,
                        "areaCode1" to areaCode1,
                        "areaCode2" to areaCode2,
                        "areaCode3" to areaCode3,
                        "areaName1" to areaName1,
                        "areaName2" to areaName2,
                        "areaName3" to areaName3,
                        "address" to address,
                        "bankType" to bankType,
                        "foodLicenseImage" to foodLicenseImage,
                        "shopHeaderImg" to shopHeaderImg,
                        "shopInsideImg" to shopInsideImg,
                        "shopLicenseImg" to shopLicenseImg,
                        "shopLicenseName" to shopLicenseName,
                        "shopLicenseNumber" to shopLicenseNumber,
                        "legalPersonName" to legalPersonName,
                        "idCardNumber" to idCardNumber,
                        "idCardFrontImage" to idCardFrontImage,
                        "idCardBackImage" to idCardBackImage,
                        "isOpenVote" to invoiceStatus,
                        "invoice" to jsonObject
                )
            }
        }
    }

    /**
     * Highlights the section tabs as the form scrolls. tab_1 stays selected, tab_2 turns on once
     * section 2 is reached, and tab_3 only from section 3.
     */
    private fun initScroll() {
        // The offset switches a tab slightly before its section's top reaches the top of the view.
        val dp = dp(15)
        // For example, with tops of 800 and 1600 and an offset of 45: scrollY 760 selects tab_2
        // only, 1560 selects both, and 700 clears both.
        scrollView.setOnScrollChangeListener { _: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int ->
            if (scrollY >= layout_3.top - dp) {
                // tab_2 is set together with tab_3, so a fast jump straight into section 3 still
                // highlights both.
                if(!tab_3.isSelected) {
                    tab_2.isSelected = true
                    tab_3.isSelected = true
                }
            } else if (scrollY >= layout_2.top - dp) {
                // In section 2 the state becomes tab_2 on and tab_3 off. The guards change only
                // what differs.
                if(!tab_2.isSelected) {
                    tab_2.isSelected = true
                    tab_3.isSelected = false
                }else if(tab_3.isSelected) {
                    tab_3.isSelected = false
                }
            } else {
                // Above section 2, both later tabs are cleared; tab_1 is never touched here.
                if(tab_2.isSelected){
                    tab_2.isSelected = false
                    tab_3.isSelected = false
                }
            }
        }
        // tab_1 is set once and never cleared, so the first section always appears active.
        tab_1.isSelected = true
    }

    /**
     * Only the first picked path is uploaded; the result reaches the slot that index holds when
     * the upload completes.
     */
    override fun onSelectPhotoForResult(filePath: MutableList<String>) {
        // first() throws NoSuchElementException on an empty list, so this expects at least one
        // path.
        uploadData._refreshData(filePath.first())
    }
}
