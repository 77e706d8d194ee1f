/*
 * Shows one article: it reads the article id from the intent and requests Api.ArticleMsgInfo with
 * that id. When the request completes, it fills the title, date and an HTML body in a WebView. The
 * WebView is set up with JavaScript and a client before the request is sent, and LoadingHelper is
 * bound to the content scroll view.
 */
package com.syrazo.nestle.ui.common

import android.os.Bundle
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import com.syrazo.nestle.Constant
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.ArticleMsgEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.LoadingHelper
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.zhusx.core.widget.view._WebView

class WebInfoActivity : BaseActivity() {

    private var articleId:String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_info)
        // The id may be null; it is still sent as the "id" parameter.
        articleId = intent?.getStringExtra(Constant.EXTRA_ID)
        initView()
        initRequest()
    }

    private fun initView(){
        findViewById<_WebView>(R.id.webView).settings.javaScriptEnabled = true
        findViewById<_WebView>(R.id.webView).webViewClient = _WebView._WebViewClient()
    }

    private fun initRequest(){
        val data = LoadData<ArticleMsgEntity>(Api.ArticleMsgInfo,this)
        data._setOnLoadingListener(object : LoadingHelper<ArticleMsgEntity>(findViewById<NestedScrollView>(R.id.layout_context),data){
            override fun __onComplete(request: HttpRequest, result: IHttpResult<ArticleMsgEntity>) {
                val entity = result.data
                // If the result has no data, the title, date and web content stay empty.
                if (entity != null) {
                    findViewById<TextView>(R.id.tv_title).text = entity.msgTitle
                    findViewById<TextView>(R.id.tv_date).text = entity.showTime
                    // The content is placed raw inside a body with zero margin and padding. The
                    // viewport fixes the width to the device and locks the scale at 1.0, so pinch
                    // zoom is off. The base URL is null.
                    findViewById<_WebView>(R.id.webView).loadDataWithBaseURL(null,"<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0\"/></head><body style=\"margin:0;padding:0\">${entity.msgContent}</body></html>", "text/html", "UTF-8", null);
                }
            }
        })
        // The listener is registered before this call, so the completion of the request triggered
        // here reaches __onComplete.
        data._refreshData("id" to articleId)
    }

}
