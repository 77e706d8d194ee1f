/*
 * The when in onCreate handles only the "article" mode, so any other or missing mode leaves the
 * web view empty. For an article, loadArticle requests it by id through LoadData. The loading
 * helper over layout_context then calls back with the entity, which is wrapped in a minimal HTML
 * page.
 */
package com.syrazo.nestle.ui.common

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.syrazo.nestle.Constant
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.ArticleEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.LoadingHelper
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

/**
 * A page of text: with mode "article" (Constant.EXTRA_MODE) it loads the article Constant.EXTRA_ID (Api.ArticleInfo)
 * and shows its title and HTML content in the X5 (TBS) web view; Intent.EXTRA_TITLE is the screen's title.
 */
class WebActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
        findViewById<TextView>(R.id.tv_title).text = intent.getStringExtra(Intent.EXTRA_TITLE)
        findViewById<WebView>(R.id.webView).webViewClient = WebViewClient()
        when (intent.getStringExtra(Constant.EXTRA_MODE)) {
            "article" -> loadArticle(intent.getStringExtra(Constant.EXTRA_ID))
        }
    }

    private fun loadArticle(id: String?) {
        val data = LoadData<ArticleEntity>(Api.ArticleInfo, this)
        data._setOnLoadingListener(object : LoadingHelper<ArticleEntity>(findViewById<View>(R.id.layout_context), data) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<ArticleEntity>) {
                // A result without data leaves the page blank.
                val entity = result.data ?: return
                // Title and content are inserted as raw HTML with a null base URL. The viewport
                // meta sizes the page to the device width, and a null title or content becomes
                // empty text.
                findViewById<WebView>(R.id.webView).loadDataWithBaseURL(null,
                    "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\"/></head>" +
                            "<body style=\"margin:12px\"><h3>${entity.title.orEmpty()}</h3>${entity.content.orEmpty()}</body></html>",
                    "text/html", "UTF-8", null)
            }
        })
        // The request starts only here, after the listener is set. The id goes out as the "id"
        // parameter as given, null included.
        data._refreshData("id" to id)
    }
}
