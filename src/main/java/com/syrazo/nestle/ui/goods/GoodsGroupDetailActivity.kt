/*
 * Shows details of a bundle offer. It loads Api.Test through a LoadingHelper bound to
 * layout_context. When the request completes it calls initData, which renders a fixed HTML page
 * into the WebView. initView registers the activity as the click handler for the service, more and
 * buy views, which are routed through onClick.
 */
package com.syrazo.nestle.ui.goods

import android.os.Bundle
import android.view.View

import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.TestEntity
import com.syrazo.nestle.network.Api
import com.syrazo.nestle.network.LoadData
import com.syrazo.nestle.network.LoadingHelper
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest
import kotlinx.android.synthetic.main.activity_goods_group_info.*

class GoodsGroupDetailActivity : BaseActivity() {

    private lateinit var loadData: LoadData<TestEntity>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_goods_group_info)

        initView()
        initRequest()
    }

    private fun initRequest() {
        loadData = LoadData(Api.Test, this)
        // LoadingHelper handles the loading state of layout_context; only the completion hook is
        // overridden here.
        loadData._setOnLoadingListener(object : LoadingHelper<TestEntity>(layout_context, loadData) {
            override fun __onComplete(request: HttpRequest, result: IHttpResult<TestEntity>) {
                initData(result.data)
            }
        })
        loadData._refreshData()
    }

    fun initData(data: TestEntity) {
        // The page is a fixed string with an empty body. The viewport meta pins the scale at 1.0,
        // and the style stretches images to full width.
        webView.loadDataWithBaseURL(null,
            "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0\"/><style>img { height: auto; width: auto; width:100%;}</style></head><body  style=\"margin:0;padding:0\"></body></html>",
            "text/html", "UTF-8", null)
    }

    private fun initView() {
        // The activity itself is the listener, so each tap arrives in onClick and is dispatched by
        // view id.
        tv_service.setOnClickListener(this)
        tv_more.setOnClickListener(this)
        tv_buy.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_service -> {

            }
            R.id.tv_more -> {

            }
            R.id.tv_buy -> {

            }
        }
    }

}
