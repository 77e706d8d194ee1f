/*
 * Sets up app-wide services when the process starts. It keeps a static reference to the
 * application, configures the core manager with network monitoring and logging off, and installs
 * the default pull-to-refresh header and footer. It then starts the X5 web core only if the
 * privacy agreement has already been accepted. Last, it sends a statistics request at most once
 * per user name, until that request completes.
 */
package com.syrazo.nestle

import android.app.Application
import android.content.Context
import androidx.multidex.MultiDex
import com.syrazo.MultiManager
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.SimpleRequestListener
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tencent.smtt.sdk.QbSdk
import com.zhusx.core.ZsxApplicationManager
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import java.util.HashMap

class AppApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // Assigned before any other setup so code run during init can reach the instance; reading
        // the lateinit field before this line throws.
        app = this

        ZsxApplicationManager.builder(this)
            .setLogDebug(false)
            .setMonitorNet(true)
            .build()

        SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, layout ->
            layout.setPrimaryColorsId(R.color.bg_gray, R.color.font_gray)
            ClassicsHeader(context)
        }
        SmartRefreshLayout.setDefaultRefreshFooterCreator { context, layout ->
            ClassicsFooter(context).setDrawableSize(16f)
        }

        MultiManager.init(this)

        // Without stored consent the X5 web core is skipped here; initAgreePrivate is public so it
        // can be called once consent is given.
        if (Constant.isAgreePrivate) initAgreePrivate()
        initStatistics()
    }

    fun initAgreePrivate() {
        initTencentX5()
    }

    private fun initStatistics() {
        // Runs only for a logged-in user whose stored marker differs from "<userName>_1.0.9". For
        // example, user amy with marker "amy_1.0.9" skips the request, while a different logged-in
        // user sends it again.
        if (UserInfoManager.isLogin() && Constant.statisticsVersionName != "${UserInfoManager.userName}_1.0.9") {
            LoadData<Void>(Api.Statistics).also {
                it._setOnLoadingListener(object : SimpleRequestListener<Void>() {
                    override fun onLoadComplete(api: Api, request: HttpRequest, result: IHttpResult<Void>) {
                        // The marker is written only on completion, so a request that does not
                        // complete is sent again on the next launch.
                        Constant.statisticsVersionName = "${UserInfoManager.userName}_1.0.9"
                    }
                })
            }._refreshData()
        }
    }


    private fun initTencentX5() {
        QbSdk.initX5Environment(applicationContext, object : QbSdk.PreInitCallback {
            override fun onCoreInitFinished() {
            }

            override fun onViewInitFinished(isX5: Boolean) {
            }
        })
        val map: HashMap<String, Any?> = HashMap()
        map["use_speedy_classloader"] = true
        map["use_dexloader_service"] = true
        QbSdk.initTbsSettings(map)
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Runs in attachBaseContext, before onCreate, so classes in secondary dex files can load
        // during startup.
        MultiDex.install(this)
    }

    companion object {
        lateinit var app: AppApplication
    }
}
