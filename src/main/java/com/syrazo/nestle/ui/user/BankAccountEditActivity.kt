/*
 * Shows a form for one bank account and sends it to Api.AccountEdit in one of two modes. check()
 * switches the modes by showing one group of layouts and hiding the other: private (bankType 2,
 * with ID number, mobile and two ID card images) or public (bankType 1, with paymentBankNumber).
 * When the intent carries an EXTRA-ID, Api.AccountInfo fills the form; otherwise the mode comes
 * from the store's main-account status and bankType. Tapping an ID card slot sets index and picks
 * a photo, and uploadData sends that photo and puts the returned URL into the slot that index
 * names. A successful save or delete sets RESULT_OK and closes the screen.
 */
package com.syrazo.nestle.ui.user

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.AccountInfoEntity
import com.syrazo.nestle.entity.UploadEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.tools.DialogUtils
import com.syrazo.nestle.widget.UploadImageView
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.widget.view._TextView

class BankAccountEditActivity : BaseActivity() {
    /**
     * Null or empty means a new account. This decides the title, whether details are fetched,
     * whether delete is shown and which id the save request carries.
     */
    var id: String? = null
    // Image slot the picked photo is uploaded for: 1 = ID card front, 2 = ID card back
    var index = 0
    /**
     * Each LoadData is built once in initRequest together with its listener, so onClick and
     * onSelectPhotoForResult only trigger requests that already exist; initRequest must therefore
     * run before any click.
     */
    private lateinit var saveData: LoadData<Void>
    private lateinit var uploadData: LoadData<UploadEntity>
    /**
     * Assigned only when id is non-empty, and nothing else in this class reads it, so the lateinit
     * is never touched for a new account.
     */
    private lateinit var infoData: LoadData<AccountInfoEntity>
    lateinit var deleteData: LoadData<Void>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_bank_edit)

        id = intent?.getStringExtra("EXTRA-ID")

        // initView runs first and calls check(true) for a new account; initRequest may then
        // override that mode, so swapping these two calls changes the starting mode.
        initView()
        initRequest()
    }

    private fun initRequest() {
        uploadData = LoadData<UploadEntity>(Api.UploadFile, this).apply {
            _setOnLoadingListener(object : SimpleProgressRequestListener<UploadEntity>(this@BankAccountEditActivity) {
                override fun __onComplete(request: HttpRequest, result: IHttpResult<UploadEntity>) {
                    // index is read when the upload finishes, not when it starts; a value of 0
                    // matches neither branch, so the returned URL is dropped.
                    when (index) {
                        1 -> findViewById<UploadImageView>(R.id.iv_faceFront).loadUrlImage(result.data.fileUrl)
                        2 -> findViewById<UploadImageView>(R.id.iv_faceBack).loadUrlImage(result.data.fileUrl)
                    }
                }
            })
        }
        saveData = LoadData<Void>(Api.AccountEdit, this).apply {
            _setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this@BankAccountEditActivity) {
                override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                    // The screen closes only on a successful save. The same holds for delete
                    // below. The account list reloads.
                    setResult(RESULT_OK)
                    finish()
                }
            })
        }
        deleteData = LoadData<Void>(Api.AccountDel, this).apply {
            _setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this@BankAccountEditActivity) {
                override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                    setResult(RESULT_OK)
                    finish()
                }
            })
        }
        if (!id.isNullOrEmpty()) {
            infoData = LoadData<AccountInfoEntity>(Api.AccountInfo, this).apply {
                _setOnLoadingListener(object : SimpleProgressRequestListener<AccountInfoEntity>(this@BankAccountEditActivity) {
                    override fun __onComplete(request: HttpRequest, result: IHttpResult<AccountInfoEntity>) {
                        // Server bankType "1" selects the public layout and "2" the private one,
                        // the same codes the save requests send. Any other value keeps the mode
                        // check() last set and fills only the shared fields below.
                        result.data?.let {
                            if (it.bankType == "1") {
                                check(false)
                                findViewById<EditText>(R.id.edit_bankCode).setText(it.paymentBankNumber)
                            } else if (it.bankType == "2") {
                                check(true)
                                findViewById<EditText>(R.id.edit_idCard).setText(it.idCardNumber)
                                findViewById<EditText>(R.id.edit_phone).setText(it.mobile)
                                findViewById<UploadImageView>(R.id.iv_faceFront).loadUrlImage(it.idCardFrontImage)
                                findViewById<UploadImageView>(R.id.iv_faceBack).loadUrlImage(it.idCardBackImage)
                            }
                            findViewById<EditText>(R.id.edit_bankNo).setText(it.bankAccountCode)
                            findViewById<EditText>(R.id.edit_bank).setText(it.bankAccountName)
                            // Both name fields get the same value because, on save, private mode
                            // reads edit_bank and public mode reads edit_bank2.
                            findViewById<EditText>(R.id.edit_bank2).setText(it.bankAccountName)
                            findViewById<EditText>(R.id.edit_bankName).setText(it.bankName)
                            // Only "1" counts as default here, and on save the selected state is
                            // sent back as 1 or 0.
                            findViewById<_TextView>(R.id.tv_default).isSelected = it.isDefault == "1"
                        }
                    }
                })
                _refreshData("id" to id)
            }
        } else {
            // For a new account, a store main account follows the store's bankType: "1" gives
            // public, and anything else, including a null store, gives private. Every other
            // account is private.
            if (UserInfoManager.isStoreMainAccount()) {
                if (UserInfoManager.store?.bankType == "1") {
                    check(false)
                } else {
                    check(true)
                }
            } else {
                check(true)
            }

        }
    }

    private fun initView() {
        findViewById<ImageView>(R.id.iv_check).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this)
        findViewById<UploadImageView>(R.id.iv_faceFront).setOnClickListener(this)
        findViewById<UploadImageView>(R.id.iv_faceBack).setOnClickListener(this)
        findViewById<_TextView>(R.id.tv_default).setOnClickListener(this)

        findViewById<TextView>(R.id.tv_private).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_public).setOnClickListener(this)

        if (id.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tv_titleBar_title).text = "添加账户"
            check(true)
        } else {
            findViewById<TextView>(R.id.tv_titleBar_title).text = "账户信息"
        }


        // Delete (of an account that exists) and the default toggle are shown only for non-main
        // accounts.
        if (!UserInfoManager.isStoreMainAccount()) {
            findViewById<TextView>(R.id.tv_titleBar_right).visibility = if (id.isNullOrEmpty()) View.GONE else View.VISIBLE
            findViewById<TextView>(R.id.tv_titleBar_right).text = "删除"
            findViewById<TextView>(R.id.tv_titleBar_right).setOnClickListener(this)
            findViewById<_TextView>(R.id.tv_default).visibility = View.VISIBLE
        }
    }

    /**
     * Besides swapping layout visibility, this sets tv_private.isSelected, which is the only thing
     * onClick reads to choose which fields to validate and send.
     */
    fun check(isPrivate: Boolean) {
        if (isPrivate) {
            findViewById<TextView>(R.id.tv_public).isSelected = false
            findViewById<TextView>(R.id.tv_private).isSelected = true

            findViewById<LinearLayout>(R.id.layout_1).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.layout_11).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_hint_2).visibility = View.GONE
            findViewById<LinearLayout>(R.id.layout_2).visibility = View.GONE
            findViewById<LinearLayout>(R.id.layout_22).visibility = View.GONE
        } else {

            findViewById<TextView>(R.id.tv_public).isSelected = true
            findViewById<TextView>(R.id.tv_private).isSelected = false

            findViewById<LinearLayout>(R.id.layout_1).visibility = View.GONE
            findViewById<LinearLayout>(R.id.layout_11).visibility = View.GONE
            findViewById<TextView>(R.id.tv_hint_2).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.layout_2).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.layout_22).visibility = View.VISIBLE
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_faceFront -> {
                index = 1
                selectPhoto()
            }
            R.id.iv_faceBack -> {
                index = 2
                selectPhoto()
            }
            R.id.iv_face -> {
                index = 0
                selectPhoto()
            }
            R.id.iv_check -> {
                // The agreement state lives only in the view's selected flag, which the confirm
                // branch checks before anything else.
                findViewById<ImageView>(R.id.iv_check).isSelected = !findViewById<ImageView>(R.id.iv_check).isSelected
            }
            R.id.tv_default -> {
                findViewById<_TextView>(R.id.tv_default).isSelected = !findViewById<_TextView>(R.id.tv_default).isSelected
            }
            R.id.tv_confirm -> {
                // Checks run in order and stop at the first failure with a toast: agreement, card
                // number, bank name, then the fields of the current mode.
                if (!findViewById<ImageView>(R.id.iv_check).isSelected) {
                    showToast("请勾选同意相关隐私政策说明后提交")
                    return
                }
                val bankAccountCode = findViewById<EditText>(R.id.edit_bankNo).text.toString()
                if (bankAccountCode.isNullOrEmpty()) {
                    showToast("请输入银行卡号")
                    return
                }
                val bankName = findViewById<EditText>(R.id.edit_bankName).text.toString()
                if (bankName.isNullOrEmpty()) {
                    showToast("请输入开户行")
                    return
                }
                if (findViewById<TextView>(R.id.tv_private).isSelected) {
                    val bankAccountName = findViewById<EditText>(R.id.edit_bank).text.toString()
                    if (bankAccountName.isNullOrEmpty()) {
                        showToast("请输入开户名")
                        return
                    }
                    val idCardNumber = findViewById<EditText>(R.id.edit_idCard).text.toString()
                    if (idCardNumber.isNullOrEmpty()) {
                        showToast("请输入银行卡开卡身份证号")
                        return
                    }
                    val idCardFrontImage = findViewById<UploadImageView>(R.id.iv_faceFront).imageUrl
                    if (idCardFrontImage.isNullOrEmpty()) {
                        showToast("请上传身份证人像面")
                        return
                    }
                    val idCardBackImage = findViewById<UploadImageView>(R.id.iv_faceBack).imageUrl
                    if (idCardBackImage.isNullOrEmpty()) {
                        showToast("请上传身份证国徽面")
                        return
                    }
                    val mobile = findViewById<EditText>(R.id.edit_phone).text.toString()
                    if (mobile.isNullOrEmpty()) {
                        showToast("请输入预留手机号")
                        return
                    }
                    // Private save with bankType 2. id is sent as it is, so for a new account it
                    // is null or empty.
                    saveData._refreshData(
                            "id" to id,
                            "bankAccountName" to bankAccountName,
                            "bankAccountCode" to bankAccountCode,
                            "mobile" to mobile,
                            "idCardFrontImage" to idCardFrontImage,
                            "idCardBackImage" to idCardBackImage,
                            "bankName" to bankName,
                            "bankType" to 2,
                            "idCardNumber" to idCardNumber,
                            "isDefault" to if (findViewById<_TextView>(R.id.tv_default).isSelected) 1 else 0
                    )
                } else {
                    val bankAccountName = findViewById<EditText>(R.id.edit_bank2).text.toString()
                    if (bankAccountName.isNullOrEmpty()) {
                        showToast("请输入开户名")
                        return
                    }
                    val paymentBankNumber = findViewById<EditText>(R.id.edit_bankCode).text.toString()
                    if (paymentBankNumber.isNullOrEmpty()) {
                        showToast("请输入联行号")
                        return
                    }
                    // Public save with bankType 1; it sends none of the ID card, image or mobile
                    // fields.
                    saveData._refreshData("id" to id,
                            "bankAccountName" to bankAccountName,
                            "bankAccountCode" to bankAccountCode,
                            "bankName" to bankName,
                            "bankType" to 1,
                            "isDefault" to if (findViewById<_TextView>(R.id.tv_default).isSelected) 1 else 0,
                            "paymentBankNumber" to paymentBankNumber)
                }
            }

            R.id.tv_titleBar_right -> {
                // The delete request is issued only from the dialog's callback, and its completion
                // handler in initRequest closes the screen.
                DialogUtils.showAlertDialog2(this, "确认删除该账户吗？") {
                    deleteData._refreshData("id" to id)
                }
            }

            R.id.tv_private, R.id.tv_public -> {
                // The tap only shows a toast and never calls check(), so the user cannot change
                // the mode; it is set only from loaded data or the new-account rule.
                showToast("不支持修改")
            }


        }
    }

    override fun onSelectPhotoForResult(filePath: MutableList<String>) {
        // Only the first picked path is uploaded, and uploadData's completion then places the URL
        // by index.
        uploadData._refreshData(filePath.first())
    }
}
