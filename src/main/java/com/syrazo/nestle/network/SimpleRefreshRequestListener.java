/*
 * Ties a single, non-paged request to a SmartRefreshLayout: load-more is switched off and each
 * pull reloads the first page. Any end of the request stops the animation. Completion goes to
 * __onComplete instead of the superclass, so onSuccess is not called.
 */
package com.syrazo.nestle.network;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.zhusx.core.interfaces.IHttpResult;
import com.zhusx.core.network.HttpRequest;

/**
 * Reloads its request on each pull of the refresh layout; a completed load goes to __onComplete.
 */
public class SimpleRefreshRequestListener<T> extends SimpleRequestListener<T> {
    private final SmartRefreshLayout refreshLayout;

    public SimpleRefreshRequestListener(SmartRefreshLayout refreshLayout, final LoadData<T> loadData) {
        this.refreshLayout = refreshLayout;
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(layout -> {
            // Refused while a load runs; the pull then ends at once.
            if (!loadData._reLoadData(true)) layout.finishRefresh(0);
        });
    }

    @Override
    public void onLoadError(Api api, HttpRequest request, IHttpResult<T> result, boolean isAPIError, String message) {
        super.onLoadError(api, request, result, isAPIError, message);
        // The superclass shows the message before the animation stops.
        refreshLayout.finishRefresh(0);
    }

    @Override
    public void onLoadComplete(Api api, HttpRequest request, IHttpResult<T> result) {
        refreshLayout.finishRefresh();
        __onComplete(request, result);
    }

    public void __onComplete(HttpRequest request, IHttpResult<T> result) {
    }
}
