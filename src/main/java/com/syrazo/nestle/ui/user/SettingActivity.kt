/*
 * Settings screen with a version check and logout, each backed by its own LoadData request started
 * from onClick. CheckVersion's completion shows an upgrade dialog built from the returned entity.
 * Logout's completion calls logout(). Both requests are sent without parameters.
 */
package com.syrazo.nestle.ui.user

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.VersionEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleProgressRequestListener
import com.syrazo.nestle.tools.DialogUtils
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest

class SettingActivity : BaseActivity() {
    private lateinit var versionData: LoadData<VersionEntity>
    private lateinit var exitData: LoadData<Void>
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initFullScreen()
        setContentView(R.layout.activity_setting)
        initView()
        initRequest()
    }

    private fun initRequest() {
        exitData = LoadData(Api.Logout, this)
        exitData._setOnLoadingListener(object : SimpleProgressRequestListener<Void>(this@SettingActivity) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<Void>) {
                // logout() is called only from this completion callback, not directly from the
                // confirm dialog.
                logout()
            }
        })
        versionData = LoadData(Api.CheckVersion, this)
        versionData._setOnLoadingListener(object : SimpleProgressRequestListener<VersionEntity>(this@SettingActivity) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<VersionEntity>) {
                // A reply without data shows no dialog at all.
                if(result.data == null) return
                // The first line is "V" plus the version. An empty remark falls back to the fixed
                // changelog text.
                DialogUtils.showAlertDialog2(this@SettingActivity,"是否升级到 ${"V"+result.data.getVersion()}\n"+if(result.data.getRemark().isNotEmpty() == true) result.data.getRemark()
                else "以下为升级日志:\n1.新增APP升级功能\n2.提升APP稳定性\n3.体验更加流畅丝滑"
                    ,"确定"){
                    // Only the confirm button opens the file URL. Cancel only closes the dialog.
                    browser(result.data.getFileUrl(), true)
                }

            }
        })
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_logout).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_check).setOnClickListener(this)
        // This is fixed text and is not read from the installed package, so it changes only when
        // this string is edited.
        findViewById<TextView>(R.id.tv_version).text = "当前版本V1.0.9"
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_check -> versionData._refreshData()
            // Logout needs a confirm in the dialog, and the request is sent only from its confirm
            // callback.
            R.id.tv_logout -> DialogUtils.showAlertDialog2(this,"确认退出登录吗?"){
                exitData._refreshData()
            }
        }
    }
}
