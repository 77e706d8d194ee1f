/*
 * Shows a service phone number on a help screen. The cached UserInfoManager.serviceTel appears at
 * once. A system-config request then overwrites both the label and the cache with serviceTelShop.
 * Tapping the number dials whatever text is shown at that moment.
 */
package com.syrazo.nestle.ui.user

import android.os.Bundle
import android.view.View

import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.SystemConfigEntity
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleRequestListener
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.utils._Intents
import kotlinx.android.synthetic.main.activity_help.*

class HelpActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help)
        initView()
        initRequest()
    }

    private fun initRequest() {
        // The loader is local and fired once per creation, so the number is refreshed every time
        // the screen opens.
        val loadData = LoadData<SystemConfigEntity>(Api.SystemConfig, this)
        loadData._setOnLoadingListener(object : SimpleRequestListener<SystemConfigEntity>() {
            override fun onLoadComplete(
                api: Api,
                request: HttpRequest,
                result: IHttpResult<SystemConfigEntity>
            ) {
                tv_phone.text = result.data.serviceTelShop
                // Writing the cache lets the next visit show this number before its own request
                // finishes.
                UserInfoManager.serviceTel = result.data.serviceTelShop
            }
        })
        loadData._refreshData()
    }

    private fun initView() {
        tv_phone.setOnClickListener(this)
        // Shows the cached value until the config response replaces it.
        tv_phone.text = UserInfoManager.serviceTel
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_phone -> {
                // Dials the label text, which is the cached or the fetched number depending on
                // whether the request has finished.
                _Intents.dialPhone(this, tv_phone.text.toString())
            }
        }
    }
}
