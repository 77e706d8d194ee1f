/*
 * Inflates layout_helper and hands its loading and error sections to the base helper. Tapping
 * tv_reload calls loadData._reLoadData(). On error, the message is written into tv_error.
 */
package com.syrazo.nestle.network

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.syrazo.nestle.R
import com.zhusx.core.helper._BaseLoadingHelper
import com.zhusx.core.interfaces.IHttpResult
import com.zhusx.core.network.HttpRequest

/**
 * 请求加载及错误视图
 */
open class LoadingHelper<T> constructor(resView: View, loadData: LoadData<T>)
    : _BaseLoadingHelper<Api, T>(resView) {

    init {
        val rootView = LayoutInflater.from(resView.context)
                .inflate(R.layout.layout_helper, null, false)
        _setLoadingView(rootView.findViewById(R.id.layout_loading))
        val viewGroup = rootView.findViewById<View>(R.id.layout_error)
        //绑定重新加载操作
        viewGroup.findViewById<View>(R.id.tv_reload)
                .setOnClickListener { loadData._reLoadData() }
        _setErrorView(viewGroup)
    }

    override fun __onError(errorView: View?, request: HttpRequest?,
                           data: IHttpResult<T>?, isAPIError: Boolean, error_message: String?) {
        //显示错误提示
        if (!TextUtils.isEmpty(error_message)) {
            // If the message is empty, tv_error keeps whatever text it showed before.
            val tvError = errorView!!.findViewById<TextView>(R.id.tv_error)
            tvError.text = error_message
        }
    }

    /**
     * Completion needs no extra work here.
     */
    override fun __onComplete(request: HttpRequest, result: IHttpResult<T>) {}
}
