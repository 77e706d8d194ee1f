/*
 * Shows a withdrawal preview and submits the withdrawal. onCreate runs initView before
 * initRequest, and initRequest creates both loaders and starts the preview fetch, whose listener
 * is handed this activity; initData then stores the preview in account and renders it. On confirm,
 * onClick checks that the agreement is ticked, a preview is loaded, a card is present and the
 * balance is nonzero, then sends the amounts and card fields through submitData. A card picked in
 * BankAccountActivity comes back through onActivityResult, which swaps the card in and fetches the
 * preview again for that card.
 */
package com.syrazo.nestle.ui.store

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.AccountListEntity
import com.syrazo.nestle.entity.WithdrawPreviewEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.ui.common.WebActivity
import com.syrazo.nestle.ui.user.BankAccountActivity
import com.syrazo.nestle.widget.TTFTextView
import com.zhusx.core.utils._Activitys
import com.zhusx.core.utils._Span
import com.zhusx.core.utils._Strings
import com.zhusx.kotlin.Intents
import org.json.JSONObject

class WithdrawActivity : BaseActivity(), View.OnClickListener {

    /**
     * Latest preview shown by initData; onClick reads null here as "nothing loaded yet" and
     * reloads instead of submitting.
     */
    private var account: WithdrawPreviewEntity? = null
    /**
     * Both loaders are assigned in initRequest during onCreate, so onClick and onActivityResult
     * can use them without checks.
     */
    private lateinit var submitData: LoadData<Void>
    private lateinit var loadData: LoadData<WithdrawPreviewEntity>
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initFullScreen()
        setContentView(R.layout.activity_withdraw)
        initView()
        initRequest()
    }

    private fun initRequest() {
        submitData = LoadData<Void>(Api.WithdrawSubmit, this)
        submitData._setOnLoadingListener(WithdrawSubmitListener(this))
        loadData = LoadData<WithdrawPreviewEntity>(Api.WithPreview, this)
        loadData._setOnLoadingListener(WithdrawPreviewListener(this))
        // 自动加载
        loadData._refreshData()
    }

    /**
     * Keeps the preview for the confirm and result handlers, then fills the screen. If the preview
     * has no card, tv_account keeps its current text, such as a card picked in onActivityResult.
     */
    internal fun initData(data: WithdrawPreviewEntity) {
        account = data
        // 账户余额
        findViewById<TTFTextView>(R.id.tv_withdraw).text = data.balanceUsable
        // 银行账号
        data.bankCard?.apply {
            // 收款账户
            findViewById<TextView>(R.id.tv_account).text = bankAccountCode?.let { _Strings.hideMiddleText(it, 3, 4) } ?: ""
        }
        // 所得税
        findViewById<TextView>(R.id.tv_tax).text = "¥${data.taxAmount}"
        // 实际
        findViewById<TextView>(R.id.tv_get).text = "¥${data.incomeAmount}"

    }

    private fun initView() {
        _Activitys.setStatusBarTextColor(this, false)
        findViewById<TextView>(R.id.tv_account).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_detail).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_select).setOnClickListener(this)
        // Only the two bracketed titles get the theme color and a tap handler. The first opens
        // WithdrawDetailActivity with no extras, so that screen loads with a null id.
        findViewById<TextView>(R.id.tv_protocol).text = _Span.newSpan("勾选即代表您已阅读并同意")
                .append("《提现订单明细》")
                .setTextColor(resources.getColor(R.color.font_themeBlack))
                .setOnClickListener(findViewById<TextView>(R.id.tv_protocol)) {
                    Intents.internalStartActivity(this, WithdrawDetailActivity::class.java, arrayOf())
                }
                .append("和")
                .append("《自由职业者协议》")
                .setTextColor(resources.getColor(R.color.font_themeBlack))
                .setOnClickListener(findViewById<TextView>(R.id.tv_protocol)) {
                    Intents.internalStartActivity(this, WebActivity::class.java, arrayOf(
                            "ASDA" to "article",
                            Intent.EXTRA_TITLE to "自由职业者协议",
                            "EXTRA-ID" to "3"))
                }
                .build()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_detail -> {
                Intents.internalStartActivity(this, WithdrawDetailActivity::class.java, arrayOf())
            }
            R.id.tv_confirm -> {
                // The checks run in this order so that only the first failing one shows its
                // message. The ticked state lives only in iv_select's selected flag, which is
                // flipped at the iv_select branch below.
                if (!findViewById<ImageView>(R.id.iv_select).isSelected) {
                    showToast("请阅读并勾选同意提现订单明细和提现规则")
                    return
                }
                // A local copy lets the null checks below smart-cast the mutable property.
                val account = account
                if (account == null) {
                    // With no preview yet, confirm shows no message and only triggers a reload, so
                    // the user must tap again once it arrives.
                    loadData._reLoadData()
                    return
                }
                if (account.bankCard == null) {
                    showToast("请选择提现账户")
                    return
                }
                // A balance that is null or doesn't parse counts as 0.0, so null, "abc" and "0.00"
                // all stop here, while "12.5" passes.
                if ((account.balanceUsable?.toDoubleOrNull() ?: 0.0) == 0.0) {
                    showToast("提现金额必须大于0")
                    return
                }
                // 银行卡信息
                val bankCard = JSONObject()
                // The card is already known to be non-null here, so every card field is copied,
                // each under the same name as the entity property.
                account.bankCard?.apply {
                    bankCard.put("bankAccountCode", bankAccountCode)
                    bankCard.put("bankAccountName", bankAccountName)
                    bankCard.put("bankName", bankName)
                    bankCard.put("bankType", bankType)
                    bankCard.put("id", id)
                    bankCard.put("idCardNumber", idCardNumber)
                    bankCard.put("isDefault", isDefault)
                    bankCard.put("paymentBankNumber", paymentBankNumber)
                    bankCard.put("personCardImage", personCardImage)
                }
                // The amounts are sent as the preview gave them and aren't recalculated here.
                submitData._refreshData("balanceUsable" to account.balanceUsable,
                        "incomeAmount" to account.incomeAmount,
                        "remark" to account.remark,
                        "taxAmount" to account.taxAmount,
                        "bankCard" to bankCard
                )
            }
            R.id.iv_select -> {
                findViewById<ImageView>(R.id.iv_select).isSelected = !findViewById<ImageView>(R.id.iv_select).isSelected
            }
            R.id.tv_account -> {
                // 33 is the request code that onActivityResult checks for.
                Intents.internalStartActivityForResult(this, BankAccountActivity::class.java, 33,
                        arrayOf("ASDA" to 1))
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled picks and other request codes are ignored.
        if (resultCode == RESULT_OK && requestCode == 33) {
            // The picked card replaces the preview's card, and shows even if no preview has
            // loaded yet.
            val card = data?.getSerializableExtra("SFSAFAFS") as AccountListEntity
            account?.bankCard = card
            findViewById<TextView>(R.id.tv_account).text = "${card.bankAccountName} ${card.bankAccountCode}"
            // Fetches the preview again for the chosen card so that the tax and net amounts match
            // it. When it arrives, initData replaces account and overwrites the name-and-number
            // text with the masked number.
            loadData._refreshData("id" to card.id)
        }
    }

}
