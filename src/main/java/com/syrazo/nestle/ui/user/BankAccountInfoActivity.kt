/*
 * Reads an account id from the intent and requests that account's details from Api.AccountInfo
 * once in onCreate. The completion handler is empty, so this code does not display the returned
 * data.
 */
package com.syrazo.nestle.ui.user

import android.os.Bundle

import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.AccountInfoEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest

class BankAccountInfoActivity : BaseActivity() {
    private var id: String? = null
    private lateinit var infoData: LoadData<AccountInfoEntity>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_bank_info)
        // The account's id, under the key the edit screen reads it with.
        id = intent?.getStringExtra("EXTRA-ID")

        initRequest()
    }

    private fun initRequest() {
        infoData = LoadData<AccountInfoEntity>(Api.AccountInfo, this).apply {
            _setOnLoadingListener(object : SimpleProgressRequestListener<AccountInfoEntity>(this@BankAccountInfoActivity) {
                override fun __onComplete(request: HttpRequest, result: IHttpResult<AccountInfoEntity>) {
                }
            })
        }

        // Sent even when id is null, since nothing checks id before this call.
        infoData._refreshData("id" to id)
    }
}
