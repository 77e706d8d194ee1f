/*
 * Connects a LoadData, a SmartRefreshLayout and an adapter for a paged list, with both gestures
 * wired to _reLoadData in the constructor. Each completed page's rows replace the adapter's rows
 * on a refresh and are appended otherwise. Rows come from a BasePageEntity's page list or a plain
 * List; any other data gives null.
 */
package com.syrazo.nestle.network;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.syrazo.nestle.entity.BasePageEntity;
import com.zhusx.core.adapter._BaseRecyclerAdapter;
import com.zhusx.core.interfaces.IHttpResult;
import com.zhusx.core.network.HttpRequest;

import java.util.List;

/**
 * Binds a paged list to its pull-to-refresh layout and adapter: a pull reloads the first page, a
 * push loads the next, and each page's rows replace or extend the adapter's rows.
 */
public class SimpleListRequestListener<T> extends SimpleRequestListener<T> {
    private final SmartRefreshLayout refreshLayout;
    @SuppressWarnings("rawtypes")
    private final _BaseRecyclerAdapter adapter;

    public SimpleListRequestListener(SmartRefreshLayout refreshLayout, final LoadData<T> loadData, _BaseRecyclerAdapter<?> adapter) {
        this.refreshLayout = refreshLayout;
        this.adapter = adapter;
        refreshLayout.setOnRefreshListener(layout -> {
            // _reLoadData refuses while a load runs, so the pull ends at once.
            if (!loadData._reLoadData(true)) layout.finishRefresh(0);
        });
        refreshLayout.setOnLoadMoreListener(layout -> {
            // _reLoadData refuses both while a load runs and after the last page; either way the
            // footer shows that there is no more data.
            if (!loadData._reLoadData(false)) layout.finishLoadMoreWithNoMoreData();
        });
    }

    @Override
    public void onLoadError(Api api, HttpRequest request, IHttpResult<T> result, boolean isAPIError, String message) {
        super.onLoadError(api, request, result, isAPIError, message);
        // Whichever gesture is open is ended at once, with delay 0.
        refreshLayout.finishRefresh(0);
        refreshLayout.finishLoadMore(0);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onLoadComplete(Api api, HttpRequest request, IHttpResult<T> result) {
        Object data = result.getData();
        List<?> rows = data instanceof BasePageEntity ? ((BasePageEntity<?>) data).getPageList()
                : data instanceof List ? (List<?>) data : null;
        if (request.isRefresh()) {
            adapter._setItemToUpdate(rows);
            refreshLayout.finishRefresh();
            // A new first page lifts an earlier no-more-data state.
            refreshLayout.resetNoMoreData();
        } else {
            adapter._addItemToUpdate(rows);
            refreshLayout.finishLoadMore();
        }
        // onSuccess then runs after the adapter already holds the rows.
        super.onLoadComplete(api, request, result);
    }
}
