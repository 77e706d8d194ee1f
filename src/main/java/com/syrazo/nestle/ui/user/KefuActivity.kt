package com.syrazo.nestle.ui.user

import android.os.Bundle
import com.syrazo.nestle.Constant
import com.syrazo.nestle.base.BaseActivity
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

/**
 * Online customer service: the chat page Constant.SERVICE_LINK, with the caller's "SFSAFAFS" query
 * (TAG=…[&card_info=…][&custom_field_1=…]) appended, in the X5 (TBS) web view.
 */
class KefuActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val query = intent?.getStringExtra("SFSAFAFS")
        val url = if (query.isNullOrEmpty()) Constant.SERVICE_LINK else Constant.SERVICE_LINK + "&" + query
        val webView = WebView(this).apply {
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            webViewClient = WebViewClient()
            loadUrl(url)
        }
        setContentView(webView)
    }
}
